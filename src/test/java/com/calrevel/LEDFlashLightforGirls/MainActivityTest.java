/*
 * Drives MainActivity through Robolectric. Each test builds the activity with open(), sends
 * touches, slider changes, menu clicks or broadcasts, idles the main looper, and checks views,
 * preferences, broadcasts and the camera's flash mode. The flash is driven by FlashBlinkTask, an
 * AsyncTask whose work runs off the main thread, so tests poll its status with waitUntil. Its
 * instance is static and outlives a test, and setClock changes the JVM default time zone, so
 * tearDown undoes both. The static helpers are shared with WidgetTest.
 */
package com.calrevel.LEDFlashLightforGirls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String PACKAGE = "com.calrevel.LEDFlashLightforGirls.";
	/**
	 * Taken when the test object is built, before any setClock, so tearDown can put the real zone
	 * back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private Application app;
	private SharedPreferences prefs;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	@After
	public void tearDown() {
		stopFlash();
		TimeZone.setDefault(zone);
	}

	/** Ends a blink task that a test left running, so that the next test starts without one. */
	public static void stopFlash() {
		// Read by reflection, so the private static field in FlashBlinkTask must keep the name
		// "instance".
		FlashBlinkTask task = ReflectionHelpers.getStaticField(FlashBlinkTask.class, "instance");
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			// cancel(true) only asks the task to stop; waiting for FINISHED keeps its background
			// work out of the next test.
			waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		}
		// Cleared whatever state the task was in, so no test starts with an earlier test's task.
		ReflectionHelpers.setStaticField(FlashBlinkTask.class, "instance", null);
	}

	/** Moves the local clock to hour:minute:30 by the default time zone, as Calendar reads it. */
	static void setClock(int hour, int minute) {
		long day = 24 * 3600 * 1000L;
		long target = ((hour * 60L + minute) * 60 + 30) * 1000;
		// target is milliseconds past local midnight and currentTimeMillis % day is milliseconds
		// past UTC midnight, so their difference modulo a day is the zone offset that makes them
		// meet. That offset is then folded into half a day either way. For 9:05, target is
		// 32,730,000; at 20:00 UTC (72,000,000), floorMod gives 47,130,000, which is over half a
		// day, so the offset becomes -39,270,000. 20:00 minus 10:54:30 reads 9:05:30, and the
		// extra 30 seconds leave half a minute before the minute rolls over.
		long offset = Math.floorMod(target - System.currentTimeMillis() % day, day);
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
	}

	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			// Each round idles the main looper so that callbacks the background task posts there
			// can run, then sleeps briefly. The test fails with "timed out" once five seconds have
			// passed by System.currentTimeMillis.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(5);
		}
	}

	static void touch(View view, int action) {
		// The event has down time, event time, x, y and meta state all 0. The looper is idled so
		// that anything the touch posts runs before the caller checks.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void press(View view) {
		touch(view, MotionEvent.ACTION_DOWN);
		touch(view, MotionEvent.ACTION_UP);
	}

	public static int drawableId(View view) {
		// The shadow records which resource the background was created from, so tests compare
		// R.drawable ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	public static int color(View view) {
		// Works only for a plain-colour background; any other drawable throws ClassCastException.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** Visible, and not left faded out by crossFade. */
	static boolean shown(View view) {
		Animation fade = view.getAnimation();
		// A view whose animation ends at alpha 1 counts as shown; one fading towards 0 does not,
		// although its visibility stays VISIBLE. The field read assumes the animation is an
		// AlphaAnimation.
		return view.getVisibility() == View.VISIBLE
				&& (fade == null || (float) ReflectionHelpers.getField(fade, "mToAlpha") == 1f);
	}

	public static String flashMode() {
		return Camera.open().getParameters().getFlashMode();
	}

	private void open() {
		// setup() takes the activity through create, start and resume, so its views can be found
		// and touched.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private boolean sent(String action) {
		// Searches every broadcast the application has sent so far in the test, in any order.
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	private FlashBlinkTask task() {
		return FlashBlinkTask.getInstance(app);
	}

	@Test
	public void openRestoresSavedSettingsAndShowsTime() {
		// commit() writes synchronously, so onCreate reads these values.
		prefs.edit().putInt("blink", 30).putInt("color_picker", 300).commit();
		setClock(9, 5);
		open();

		// 9:05 is drawn as four digit images: 0, 9, 0, 5.
		assertEquals(R.drawable.num0, drawableId(view(R.id.hour1)));
		assertEquals(R.drawable.num9, drawableId(view(R.id.hour2)));
		assertEquals(R.drawable.num0, drawableId(view(R.id.minute1)));
		assertEquals(R.drawable.num5, drawableId(view(R.id.minute2)));
		assertEquals(30, ((SeekBar) view(R.id.blink)).getProgress());
		assertEquals(300, ((SeekBar) view(R.id.colorpicker)).getProgress());
		// Progress 300 gives 0x002dd2 (see toColor); the filter gets it fully opaque and the
		// overlay with alpha 0x99.
		assertEquals(0xff002dd2, color(view(R.id.screen_filter)));
		assertEquals(0x99002dd2, color(view(R.id.overlay_sreen)));
		assertEquals(1, ((ViewGroup) view(R.id.openxad)).getChildCount());
		assertTrue(prefs.getBoolean("pref_activation_check", false));
		// A fresh open is in blink mode, so the colour slider, the colour-mode switch image and
		// the filter stay hidden.
		assertEquals(View.INVISIBLE, view(R.id.seekbartypecolor).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.mode_switcher_outlight).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.mode_switcher_inlight).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.screen_filter).getVisibility());
	}

	@Test
	public void toColorRunsWhiteBlueGreenRedBlue() {
		// The colour runs through white at 0, blue at 255, green at 510, red at 765 and blue again
		// at 1020, and past 1020 gives 0. At 300, which is 45 past 255, green is 0x2d (45) and
		// blue is 0xd2 (210 = 255 - 45).
		assertEquals(0xffffff, MainActivity.toColor(0));
		assertEquals(0x0000ff, MainActivity.toColor(255));
		assertEquals(0x002dd2, MainActivity.toColor(300));
		assertEquals(0x00ff00, MainActivity.toColor(510));
		assertEquals(0xff0000, MainActivity.toColor(765));
		assertEquals(0x0000ff, MainActivity.toColor(1020));
		assertEquals(0, MainActivity.toColor(1021));
	}

	@Test
	public void lightButtonStartsAndStopsTheFlashInBlinkMode() {
		open();
		View light = view(R.id.light);

		touch(light, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.light_pressed, drawableId(light));
		touch(light, MotionEvent.ACTION_UP);
		assertTrue(prefs.getBoolean("light_enabled", false));
		FlashBlinkTask task = task();
		assertEquals(AsyncTask.Status.RUNNING, task.getStatus());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		assertTrue(sent(PACKAGE + "APPWIDGET_FLIP_IMAGE"));
		// Kept before switching off so that its release can be checked once the task has finished.
		Camera camera = ReflectionHelpers.getField(task, "camera");

		press(light);
		waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(prefs.getBoolean("light_enabled", true));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(sent(PACKAGE + "APPWIDGET_LIGHT_OFF_ICON"));
		assertEquals(R.drawable.light, drawableId(light));
		assertFalse(light.isSelected());
		// A finished task is not handed out again: the next getInstance returns a different one.
		assertTrue(task() != task);
	}

	@Test
	public void blinkSliderMakesTheRunningFlashFlip() throws InterruptedException {
		open();
		press(view(R.id.light));
		// Gives the running task real time to act on blink 0, which must leave the torch on.
		Thread.sleep(150);
		assertEquals("0 leaves the flash steady", Camera.Parameters.FLASH_MODE_TORCH, flashMode());

		((SeekBar) view(R.id.blink)).setProgress(90);
		assertEquals(90, prefs.getInt("blink", 0));
		// With blink 90 the flash must go off and then on again, each within waitUntil's five
		// seconds.
		waitUntil(() -> Camera.Parameters.FLASH_MODE_OFF.equals(flashMode()));
		waitUntil(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode()));
	}

	@Test
	public void modeSwitchSwapsBlinkAndColourModes() {
		open();
		press(view(R.id.light));
		View switcher = view(R.id.mode_switcher);

		touch(switcher, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.button_out, drawableId(view(R.id.mode_switcher_outlight)));
		assertEquals(R.drawable.button_off_in, drawableId(view(R.id.mode_switcher_inlight)));
		// Taken before touch up, which switches the mode and ends this task.
		FlashBlinkTask blinking = task();
		touch(switcher, MotionEvent.ACTION_UP);
		assertEquals(MainActivity.colorMode, activity.mode);
		waitUntil(() -> blinking.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		// The light is still on, so colour mode shows the filter at once; the picker's maximum,
		// 765, is red in toColor.
		assertEquals(View.VISIBLE, view(R.id.screen_filter).getVisibility());
		assertEquals(765, ((SeekBar) view(R.id.colorpicker)).getMax());
		// idleFor moves the looper clock half a second so the cross-fade animations finish before
		// visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, view(R.id.seekbartypeblink).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.mode_switcher_inlight).getVisibility());
		assertTrue(shown(view(R.id.seekbartypecolor)) && shown(view(R.id.colorpicker)));
		assertTrue(shown(view(R.id.mode_switcher_outlight)));

		touch(switcher, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.button_in, drawableId(view(R.id.mode_switcher_inlight)));
		assertEquals(R.drawable.button_off_out, drawableId(view(R.id.mode_switcher_outlight)));
		touch(switcher, MotionEvent.ACTION_UP);
		assertEquals(MainActivity.blinkMode, activity.mode);
		assertEquals(View.INVISIBLE, view(R.id.screen_filter).getVisibility());
		// Back in blink mode with the light on, a blink task runs again.
		assertEquals(AsyncTask.Status.RUNNING, task().getStatus());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, view(R.id.seekbartypecolor).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.mode_switcher_outlight).getVisibility());
		assertTrue(shown(view(R.id.blink)) && shown(view(R.id.mode_switcher_inlight)));
	}

	@Test
	public void colourModeLightsTheScreenInTheChosenColour() {
		open();
		press(view(R.id.mode_switcher));
		assertEquals("with the light off a switch leaves the layer", View.INVISIBLE, view(R.id.screen_filter).getVisibility());

		((SeekBar) view(R.id.colorpicker)).setProgress(510);
		assertEquals(510, prefs.getInt("color_picker", 0));
		assertEquals(0xff00ff00, color(view(R.id.screen_filter)));
		assertEquals(0x9900ff00, color(view(R.id.overlay_sreen)));

		View light = view(R.id.light);
		press(light);
		assertEquals(View.VISIBLE, view(R.id.screen_filter).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.overlay_sreen).getVisibility());
		// 1.0 is full brightness while the colour light is on; the -1 below hands brightness back
		// to the system setting.
		assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
		// In colour mode the button keeps its normal image and is marked selected instead.
		assertEquals(R.drawable.light, drawableId(light));
		assertTrue(light.isSelected());
		assertEquals("no flash in colour mode", AsyncTask.Status.PENDING, task().getStatus());

		press(light);
		assertEquals(View.INVISIBLE, view(R.id.screen_filter).getVisibility());
		assertEquals(-1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
	}

	@Test
	public void timeTickRedrawsTheClock() {
		open();
		// The clock moves after open, so only the tick broadcast can bring 15:47 onto the digits.
		setClock(15, 47);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(R.drawable.num1, drawableId(view(R.id.hour1)));
		assertEquals(R.drawable.num5, drawableId(view(R.id.hour2)));
		assertEquals(R.drawable.num4, drawableId(view(R.id.minute1)));
		assertEquals(R.drawable.num7, drawableId(view(R.id.minute2)));
	}

	@Test
	public void batteryLevelPicksTheBatteryImage() {
		open();
		int[][] levels = {{10, R.drawable.battery_bg_01}, {50, R.drawable.battery_bg_02}, {90, R.drawable.battery_bg_03}};
		for (int[] level : levels) {
			// Each level goes in the "level" extra; 10, 50 and 90 each pick a different battery
			// image.
			app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level[0]));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(level[1], drawableId(view(R.id.battery)));
		}
	}

	@Test
	public void flipImageRestoresTheLightButton() {
		open();
		View light = view(R.id.light);
		touch(light, MotionEvent.ACTION_DOWN);
		// With light_enabled true and the pressed image left from touch down, the flip broadcast
		// alone must bring back the normal image, marked selected.
		prefs.edit().putBoolean("light_enabled", true).commit();

		app.sendBroadcast(new Intent(PACKAGE + "ACTION_FLIP_IMAGE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.light, drawableId(light));
		assertTrue(light.isSelected());
	}

	@Test
	public void moreAppsOpensTheUrlThroughAChooser() {
		open();
		// Clicking the menu item starts a chooser whose EXTRA_INTENT is the VIEW intent for the
		// URL.
		shadowOf(activity).clickMenuItem(R.id.menu_more_apps);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.more_apps_url)), view.getData());
	}

	@Test
	public void feedbackDialogSendsMailOrCloses() {
		open();
		String address = activity.getString(R.string.feedback_mailto);
		shadowOf(activity).clickMenuItem(R.id.menu_feedback);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains(address));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		String subject = activity.getString(R.string.feedback_subject, activity.getString(R.string.app_name));
		// The subject is URI-encoded into the mailto address and is also sent as EXTRA_SUBJECT.
		assertEquals("mailto:" + address + "?subject=" + Uri.encode(subject), mail.getData().toString());
		assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));

		shadowOf(activity).clickMenuItem(R.id.menu_feedback);
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(second.isShowing());
		// getNextStartedActivity consumes what it returns, so null here means the negative button
		// started nothing after the mail chooser was taken.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void leavingRecordsWhetherTheWidgetMayBlink() {
		open();
		// Colour mode with the light on; leaving then stores true.
		press(view(R.id.mode_switcher));
		press(view(R.id.light));
		controller.pause().stop().destroy();
		assertTrue(prefs.getBoolean("widget_light_blink_available", false));

		prefs.edit().putBoolean("light_enabled", false).commit();
		// light_enabled is false before this open, and leaving stores false.
		open();
		controller.pause().stop().destroy();
		assertFalse(prefs.getBoolean("widget_light_blink_available", true));
	}
}
