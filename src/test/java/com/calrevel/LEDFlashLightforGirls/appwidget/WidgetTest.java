/*
 * Drives the light and screen widgets through Robolectric's AppWidgetManager shadow. Widgets are
 * created from their providers, clicked through their views, and sent the app's own broadcast
 * actions. After each step the tests check preferences, the flash mode, the FlashBlinkTask and the
 * widget icon. MainActivityTest's helpers are reused, and tearDown stops any blink task, since its
 * instance is static and outlives a test.
 */
package com.calrevel.LEDFlashLightforGirls.appwidget;

import static com.calrevel.LEDFlashLightforGirls.MainActivityTest.color;
import static com.calrevel.LEDFlashLightforGirls.MainActivityTest.drawableId;
import static com.calrevel.LEDFlashLightforGirls.MainActivityTest.flashMode;
import static com.calrevel.LEDFlashLightforGirls.MainActivityTest.stopFlash;
import static com.calrevel.LEDFlashLightforGirls.MainActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.calrevel.LEDFlashLightforGirls.FlashBlinkTask;
import com.calrevel.LEDFlashLightforGirls.R;
import com.calrevel.LEDFlashLightforGirls.SoundPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private static final String PACKAGE = "com.calrevel.LEDFlashLightforGirls.";
	private Application app;
	private SharedPreferences prefs;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	@After
	public void tearDown() {
		stopFlash();
	}

	/**
	 * Actions carry the package prefix; the looper is idled so the receiver has run when this
	 * returns.
	 */
	private void send(String action) {
		app.sendBroadcast(new Intent(PACKAGE + action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int icon(int widgetId) {
		// Reads the ImageView's own drawable, not its background as drawableId does.
		ImageView light = widgets.getViewFor(widgetId).findViewById(R.id.light);
		return shadowOf(light.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void lightWidgetTogglesTheFlash() {
		int id = widgets.createWidget(LightProvider.class, R.layout.appwidget_light);
		// performClick fires the click action the provider set on the view, and idling delivers
		// it.
		widgets.getViewFor(id).findViewById(R.id.light).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("light_enabled", false));
		FlashBlinkTask task = FlashBlinkTask.getInstance(app);
		assertEquals(AsyncTask.Status.RUNNING, task.getStatus());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		// widget_light_out is the on icon; widget_light_out_off, below, is the off one.
		assertEquals(R.drawable.widget_light_out, icon(id));

		send("APPWIDGET_LIGHT");
		waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(prefs.getBoolean("light_enabled", true));
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		assertEquals(R.drawable.widget_light_out_off, icon(id));

		// LIGHT_ON_ICON swaps only the icon; FLIP_IMAGE then brings back the off icon, matching
		// light_enabled being false.
		send("APPWIDGET_LIGHT_ON_ICON");
		assertEquals(R.drawable.widget_light_out, icon(id));
		send("APPWIDGET_FLIP_IMAGE");
		assertEquals(R.drawable.widget_light_out_off, icon(id));
	}

	@Test
	public void reloadedWidgetKeepsItsIconAndClick() {
		int id = widgets.createWidget(LightProvider.class, R.layout.appwidget_light);
		widgets.getViewFor(id).findViewById(R.id.light).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Rebuilds the view as after a rotation, so the icon and the click must come back from
		// what the provider last set.
		widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
		assertEquals(R.drawable.widget_light_out, icon(id));

		widgets.getViewFor(id).findViewById(R.id.light).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("light_enabled", true));
	}

	@Test
	public void blinkFlagKeepsTheLightOnAndStartsTheTaskOnce() {
		// Both flags are committed before the broadcast. With the blink flag set, LIGHT keeps the
		// light on, starts the task and clears the flag.
		prefs.edit().putBoolean("light_enabled", true).putBoolean("widget_light_blink_available", true).commit();
		send("APPWIDGET_LIGHT");
		assertEquals(AsyncTask.Status.RUNNING, FlashBlinkTask.getInstance(app).getStatus());
		assertTrue(prefs.getBoolean("light_enabled", false));
		assertFalse(prefs.getBoolean("widget_light_blink_available", true));
	}

	@Test
	public void tapAfterARestartPlaysItsClick() {
		prefs.edit().putBoolean("pref_activation_check", true).commit();
		// With the sound pool cleared, the tap must create a new one and play button1 on it.
		ReflectionHelpers.setStaticField(SoundPlayer.class, "soundPool", null);
		send("APPWIDGET_LIGHT");
		assertTrue(prefs.getBoolean("light_enabled", false));
		SoundPool sounds = ReflectionHelpers.getStaticField(SoundPlayer.class, "soundPool");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.button1));
	}

	@Test
	public void screenWidgetOpensTheScreenLight() {
		int id = widgets.createWidget(ScreenProvider.class, R.layout.appwidget_screen);
		widgets.getViewFor(id).findViewById(R.id.screen).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The launch is read from the application's shadow, because the widget has no activity of
		// its own.
		assertEquals(ScreenLightActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void screenLightShowsTheSavedColourUntilTouched() {
		prefs.edit().putInt("color_picker", 510).commit();
		ScreenLightActivity activity = Robolectric.setupActivity(ScreenLightActivity.class);
		// Progress 510 is green in toColor, drawn fully opaque.
		assertEquals(0xff00ff00, color(activity.findViewById(R.id.appwidget_screen)));

		// A single touch down is enough to finish the activity.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(activity.isFinishing());
	}
}
