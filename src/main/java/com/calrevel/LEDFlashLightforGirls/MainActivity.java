/*
 * Runs a light screen with two modes kept in the mode field. Blink mode starts or cancels the
 * FlashBlinkTask returned by getInstance. Color mode shows two full-screen image layers tinted
 * from a color seek bar and sets window brightness to full. Whether the light is on lives in the
 * preference light_enabled, which toggleLight flips and updateLight, applyMode, onStart and
 * onDestroy read back. switchMode applies the current mode and cross-fades the two seek bars and
 * switcher images. Four digit images show the time via updateClock, and onStart registers
 * timeReceiver for TIME_TICK while onStop unregisters it.
 */
package com.calrevel.LEDFlashLightforGirls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.feedback.FeedbackDialog;

import com.menue.adlibs.openxad.OpenXAdView;

import java.util.Calendar;

public class MainActivity extends Activity {

	static final int colorMode = 1;
	static final int blinkMode = 0;

	/**
	 * Either blinkMode or colorMode. As an int field it starts at 0, so a new activity is in blink
	 * mode until something assigns it.
	 */
	int mode;

	private SeekBar blinkBar;
	private SeekBar colorBar;
	private boolean barsInitialized; // SeekBar内のDrawableが二重でセットされるのを防ぐフラグ
	private com.menue.adlibs.openxad.f adLoader;

	public static ImageView screenFilter;
	public static ImageView overlayScreen;
	/**
	 * Holds the TIME_TICK action. It is built in onCreate and registered for timeReceiver in
	 * onStart, which the lifecycle always runs after onCreate.
	 */
	public static IntentFilter filter;

	private BroadcastReceiver flipReceiver = new StatusReceiver(this);
	private BroadcastReceiver timeReceiver = new RefreshReceiver(this);

	/**
	 * Maps a position 0..1020 onto a color ramp of four 255-wide segments: white to blue, blue to
	 * green, green to red, then red to blue. Example: 300 lands in the second segment, i becomes
	 * 45, and the parts 00, 2d, d2 give 0x002dd2. The string is always 0x00RRGGBB, so alpha stays
	 * 0 for the caller to add. Values above 1020 match no branch, every part becomes "0", and the
	 * result is 0.
	 */
	public static int toColor(int i)
	{
		String color_hex_r="";
		String color_hex_g="";
		String color_hex_b="";
		if(i<=255)
		{
			color_hex_r = Integer.toHexString(255-i);
			color_hex_g = Integer.toHexString(255-i);
			color_hex_b = Integer.toHexString(255);
		}
		else if(i<=510)
		{
			i=i-255;
			color_hex_r = Integer.toHexString(0);
			color_hex_g = Integer.toHexString(i);
			color_hex_b = Integer.toHexString(255-i);
		}
		else if(i<=765)
		{
			i=i-510;
			color_hex_r = Integer.toHexString(i);
			color_hex_g = Integer.toHexString(255-i);
			color_hex_b = Integer.toHexString(0);
		}
		else if(i<=1020)
		{
			i=i-765;
			color_hex_r = Integer.toHexString(255-i);
			color_hex_g = Integer.toHexString(0);
			color_hex_b = Integer.toHexString(i);
		}
		// toHexString gives one digit below 16 (10 becomes "a"), so padding keeps each component
		// in its own two-digit slot.
		if(color_hex_r.length()<2) color_hex_r="0"+color_hex_r;
		if(color_hex_g.length()<2) color_hex_g="0"+color_hex_g;
		if(color_hex_b.length()<2) color_hex_b="0"+color_hex_b;
		return Integer.decode("0x"+"00"+color_hex_r+color_hex_g+color_hex_b).intValue();
	}

	/**
	 * Gives the color bar a rounded gradient whose width is the saved seekbar_length, that is, the
	 * blink bar width stored by switchMode just before this call. If no width was ever saved, the
	 * default 0 gives a zero-length gradient. The four color stops sit at 0, 1/3, 2/3 and the full
	 * width. With max set to 765, they line up with toColor at 0, 255, 510 and 765, so only the
	 * first three segments are reachable. Setting barsInitialized lets switchMode style the bar
	 * once.
	 */
	private SeekBar styleSeekBar(SeekBar seekBar, Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        float seekbar_length = pref.getInt("seekbar_length", 0);

		// シークバー作成
		Shader shader = new LinearGradient(0,0,seekbar_length,0,
        		new int[] {
        		Color.WHITE, Color.BLUE, Color.GREEN, Color.RED },
        		null,
        		Shader.TileMode.CLAMP);
		// Eight radii of 20 give each corner an x and y radius. With no inner rectangle, the shape
		// is filled solid.
		ShapeDrawable shape = new ShapeDrawable(
        		new RoundRectShape(
        				new float[]{20,20,20,20,20,20,20,20},
        				null,
        				null)
		);
		shape.getPaint().setShader(shader); //このシェーダーを描画に適用します

		shape.setIntrinsicHeight(5); //高さを設定します

		//上で作ったドローワブルをセットします
		if (seekBar.getProgressDrawable() == null)
			seekBar.setProgressDrawable(shape);

		seekBar.setMax(765);

		seekBar.refreshDrawableState();

		refreshProgress(seekBar);

		barsInitialized = true;

		return seekBar;
	}

	/**
	 * The new value is committed before updateLight runs, because updateLight re-reads
	 * light_enabled from preferences instead of taking it as an argument. Reversing the steps
	 * would apply the old state.
	 */
	final void toggleLight() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		boolean enabled		   = pref.getBoolean("light_enabled", false);

		pref.edit().putBoolean("light_enabled", !enabled).commit();

		updateLight();
	}

	/**
	 * Shows one clock digit by swapping the view's background to the matching numeral drawable.
	 * Values outside 0..9 leave the current image unchanged.
	 */
	private void setDigit(int digit, int viewId){
		switch(digit){
		 case 0 :
			 findViewById(viewId).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.num0));
			 break;
		 case 1 :
			 findViewById(viewId).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.num1));
			 break;
		 case 2 :
			 findViewById(viewId).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.num2));
			 break;
		 case 3 :
			 findViewById(viewId).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.num3));
			 break;
		 case 4 :
			 findViewById(viewId).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.num4));
			 break;
		 case 5 :
			 findViewById(viewId).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.num5));
			 break;
		 case 6 :
			 findViewById(viewId).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.num6));
			 break;
		 case 7 :
			 findViewById(viewId).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.num7));
			 break;
		 case 8 :
			 findViewById(viewId).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.num8));
			 break;
		 case 9 :
			 findViewById(viewId).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.num9));
			 break;
		 default :
			 break;
		}
	}

	/**
	 * Fades fadeIn from transparent to opaque and fadeOut the other way over duration
	 * milliseconds. setFillAfter keeps each view at its end alpha. A null view is simply skipped.
	 * Whatever the views, it then makes the current mode's bar container and switcher image
	 * visible, since onCreate starts the other mode's pair invisible.
	 */
	private void crossFade(int duration, View fadeIn, View fadeOut)
	{
		if (fadeIn != null)
		{
			AlphaAnimation alpIn = new AlphaAnimation(0,1);
			alpIn.setDuration(duration);
			alpIn.setFillAfter(true);

			fadeIn.startAnimation(alpIn);
		}

		if (fadeOut != null)
		{
			AlphaAnimation alphaOut = new AlphaAnimation(1,0);
			alphaOut.setDuration(duration);
			alphaOut.setFillAfter(true);

			fadeOut.startAnimation(alphaOut);

			alphaOut.setAnimationListener(new AnimationEndListener(this));
		}

		if (mode == blinkMode)
		{
			findViewById(R.id.mode_switcher_inlight).setVisibility(View.VISIBLE);
			findViewById(R.id.seekbartypeblink).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.seekbartypecolor).setVisibility(View.VISIBLE);
			findViewById(R.id.mode_switcher_outlight).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Forces a redraw with the value unchanged. Progress goes to 0 and back, because setting the
	 * same value again would not count as a change. The view is then laid out one pixel wider and
	 * restored, making it lay out its drawables again. Progress and bounds end as they were.
	 */
	private static void refreshProgress(SeekBar seekBar) {
		int backup = seekBar.getProgress();
		seekBar.setProgress(0);
        seekBar.setProgress(backup);

        seekBar.layout(seekBar.getLeft()-1,  seekBar.getTop(),
        		       seekBar.getRight(),   seekBar.getBottom());
        seekBar.layout(seekBar.getLeft()+1,  seekBar.getTop(),
	       seekBar.getRight(),   seekBar.getBottom());

	}

	/**
	 * Shows or hides both color layers together. It also sets the brightness override: 1.0 is full
	 * brightness, and -1.0 returns control to the system setting. Nothing takes effect until the
	 * attributes are passed back through setAttributes at the end.
	 */
	private void setScreenFilter(boolean enabled) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		if (enabled) {
			// show light layer
			findViewById(R.id.screen_filter).setVisibility(View.VISIBLE);
			findViewById(R.id.overlay_sreen).setVisibility(View.VISIBLE);

			// set brightness max
			lp.screenBrightness = 1.0f;
		}
		else {
			// set invisible light layer
			findViewById(R.id.screen_filter).setVisibility(View.INVISIBLE);
			findViewById(R.id.overlay_sreen).setVisibility(View.INVISIBLE);

			// reset brightness
			lp.screenBrightness = -1.0f;
		}

		getWindow().setAttributes(lp);
	}

	/**
	 * Brings the screen in line with light_enabled for the current mode. In blink mode the task is
	 * started when the light is on and the task idle, and cancelled when the light is off and the
	 * task running. When state and task already agree, the light button is only redrawn and its
	 * selection set. In color mode, the blink bar width is saved before the layers are shown, so a
	 * later styleSeekBar can size its gradient.
	 */
	private void updateLight() {

		SharedPreferences pref  = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		boolean enabled		    = pref.getBoolean("light_enabled", false);
		FlashBlinkTask flashTask = FlashBlinkTask.getInstance(this.getApplicationContext());

		if (mode == blinkMode)
		{
			if (enabled && flashTask.getStatus() != AsyncTask.Status.RUNNING) {
				flashTask.execute();	// Change FlashLight state
			}
			else if (!enabled && flashTask.getStatus() == AsyncTask.Status.RUNNING) {
				flashTask.cancel(true);	// cancel blink task
			}
			else {
				// 変化無し
				findViewById(R.id.light).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.light));
				findViewById(R.id.light).setSelected(enabled);
			}
		}
		else {
			if (enabled) {
				PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit()
				.putInt("seekbar_length", findViewById(R.id.blink).getWidth())
				.commit();

				// show light layer
				setScreenFilter(true);
			}
			else {
				// set invisible light layer
				setScreenFilter(false);
			}
		}
	}	// end updateLight()

	/**
	 * Changes output only while the light is on; when it is off, this returns at once. Blink mode
	 * hides the layers, starts the task if idle and broadcasts the flip action. Color mode cancels
	 * a running task, stores the blink bar width only while seekbar_length is still 0, and shows
	 * the layers.
	 */
	private void applyMode(int mode) {

		SharedPreferences pref  = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		boolean enabled		    = pref.getBoolean("light_enabled", false);
		FlashBlinkTask flashTask = FlashBlinkTask.getInstance(this.getApplicationContext());

		if (enabled == false)
		{
			return;
		}

		switch(mode) {
		case blinkMode:
			setScreenFilter(false);

			if (enabled && flashTask.getStatus() != AsyncTask.Status.RUNNING) {
				flashTask.execute();
			}

			// Widget update notify
			Intent widgetIntent = new Intent("com.calrevel.LEDFlashLightforGirls.APPWIDGET_FLIP_IMAGE");
			sendBroadcast(widgetIntent);

			break;
		case colorMode:
			if (enabled && flashTask.getStatus() == AsyncTask.Status.RUNNING) {
				flashTask.cancel(true);
			}

			if (pref.getInt("seekbar_length", 0) == 0) {
				// this is first time play color mode
				pref.edit().putInt("seekbar_length", findViewById(R.id.blink).getWidth()).commit();
			}

			// show light layer
			setScreenFilter(true);

			break;
		}

	}

	/**
	 * Builds a 24-hour "HH:MM" string from Calendar.HOUR, which runs 0 to 11, by zero-padding and
	 * adding 12 after noon. Example: 3:07 PM gives "03" plus 12, so "15:07". 12:30 PM has HOUR 0
	 * and becomes "12:30". The result is always five characters, which updateClock relies on.
	 */
	private String currentTime() {
		Calendar c	   = Calendar.getInstance();
		String hour_s  = String.valueOf(c.get(Calendar.HOUR));
		String min_s   = String.valueOf(c.get(Calendar.MINUTE));
		if(Integer.valueOf(hour_s)<10){
			hour_s = "0" + hour_s;
		}
		if(Integer.valueOf(min_s)<10){
			min_s = "0" + min_s;
		}
		int AM_PM = c.get(Calendar.AM_PM);
		if(AM_PM!=Calendar.AM){
			hour_s=String.valueOf(Integer.valueOf(hour_s)+12);
		}
		String time = hour_s + ":" + min_s;

		return time;
	}

	/**
	 * Acts on whatever mode holds, so a caller changing modes must assign mode first. It saves the
	 * blink bar width, runs applyMode, then cross-fades bars, frames and switcher images toward
	 * the current mode over 400 ms. The color bar is styled the first time color mode appears.
	 */
	final void switchMode () {
		// 状態保存
		PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit()
			.putInt("seekbar_length", findViewById(R.id.blink).getWidth())
			.commit();

		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout sbt = (LinearLayout)li.inflate(R.layout.seekbarblink,null,false);
        LinearLayout sct = (LinearLayout)li.inflate(R.layout.seekbarcolor,null,false);
        SeekBar sb = (SeekBar)sbt.findViewById(R.id.blink);
        SeekBar sc = (SeekBar)sct.findViewById(R.id.colorpicker);

        refreshProgress(sb);
        refreshProgress(sc);

		applyMode(mode);

		if (mode == blinkMode)
		{
			crossFade(400, blinkBar, colorBar);
			crossFade(400, findViewById(R.id.frame_blink), findViewById(R.id.frame_colorpicker));

			crossFade(400, findViewById(R.id.mode_switcher_inlight), findViewById(R.id.mode_switcher_outlight));
		}
		else
		{
			if (! barsInitialized)
				colorBar = styleSeekBar(colorBar, this.getApplicationContext());

			crossFade(400, colorBar, blinkBar);
			crossFade(400, findViewById(R.id.frame_colorpicker), findViewById(R.id.frame_blink));

			crossFade(400, findViewById(R.id.mode_switcher_outlight), findViewById(R.id.mode_switcher_inlight));
		}
	}	// end switchMode()

	/**
	 * Reads the fixed positions of "HH:MM": characters 0 and 1 are hour digits, 3 and 4 are
	 * minutes, and the colon at 2 is skipped.
	 */
	final void updateClock(){
		String time = currentTime();
		setDigit(Integer.valueOf(time.substring(0,1)).intValue(), R.id.hour1);
		setDigit(Integer.valueOf(time.substring(1,2)).intValue(), R.id.hour2);
		setDigit(Integer.valueOf(time.substring(3,4)).intValue(), R.id.minute1);
		setDigit(Integer.valueOf(time.substring(4,5)).intValue(), R.id.minute2);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset so the first switch into color mode styles the color bar.
        barsInitialized = false;

        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        SharedPreferences pref   = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

		// このアプリケーションを有効にする
		pref.edit().putBoolean("pref_activation_check", true).commit();

		filter = new IntentFilter();
		filter.addAction("android.intent.action.TIME_TICK");

		// Drawn now, because TIME_TICK arrives only at the next minute boundary.
		updateClock();

        Button light;
        light          	 = ((Button)findViewById(R.id.light));
        screenFilter   	 = (ImageView)findViewById(R.id.screen_filter);
        overlayScreen  	 = (ImageView)findViewById(R.id.overlay_sreen);

        // Light button touch handling
        light.setOnTouchListener(new LightPressListener(this));

        blinkBar			   = ((SeekBar) findViewById(R.id.blink));
        // Bar positions come back from the "blink" and "color_picker" preferences, defaulting to
        // 0.
        blinkBar.setProgress(pref.getInt("blink", 0));
        blinkBar.setOnSeekBarChangeListener(new BlinkSeekListener(this));

        colorBar      = ((SeekBar)findViewById(R.id.colorpicker));
        colorBar.setProgress(pref.getInt("color_picker", 0));
		// 0xff000000 is opaque alpha. toColor leaves the top byte at 0, so adding
		// it acts as OR.
		findViewById(R.id.screen_filter).setBackgroundColor(MainActivity.toColor(colorBar.getProgress()) + 0xff000000);
		// Same tint as the filter, but alpha 0x99 (153 of 255, about 60 percent) leaves the
		// overlay partly see-through.
		findViewById(R.id.overlay_sreen).setBackgroundColor(MainActivity.toColor(colorBar.getProgress()) + 0x99000000);


        colorBar.setOnSeekBarChangeListener(new ColorSeekListener(this));
        findViewById(R.id.mode_switcher)
        	.setOnTouchListener(new ModeSwitchListener(this));

        adLoader = new com.menue.adlibs.openxad.f(this);
		adLoader.a("com.calrevel.LEDFlashLightforGirls", this, 33, false);
        LinearLayout layout = new LinearLayout(this);
        layout.addView(new OpenXAdView(this, null));
        ((ViewGroup)findViewById(R.id.openxad)).addView(layout);
	    
        // Hardware volume keys control STREAM_MUSIC while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SoundPlayer.loadSounds(this.getApplicationContext());

		// Only the current mode's bar container and switcher image start visible; crossFade shows
		// them again on later switches.
		if(mode==blinkMode){
			findViewById(R.id.seekbartypecolor).setVisibility(View.INVISIBLE);
			findViewById(R.id.mode_switcher_outlight).setVisibility(View.INVISIBLE);
		}
		else {
			findViewById(R.id.seekbartypeblink).setVisibility(View.INVISIBLE);
			findViewById(R.id.mode_switcher_inlight).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    getMenuInflater().inflate(R.menu.main, menu);
	    return true;
	}

	/**
	 * Stores widget_light_blink_available as true only when the light was left on in color mode,
	 * and false in every other case.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		SharedPreferences pref  = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		boolean enabled		    = pref.getBoolean("light_enabled", false);
        // Widget availability switch

		if (enabled && mode == colorMode)
		{
			pref.edit().putBoolean("widget_light_blink_available", true).commit();
		}
		else
		{
			pref.edit().putBoolean("widget_light_blink_available", false).commit();
		}

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = -1.0f;
	}

    /**
     * Both handled items still fall through, and super's result is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	    	case R.id.menu_more_apps:
	    		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
	    				Uri.parse(this.getString(R.string.more_apps_url)));
	    		startActivity(Intent.createChooser(intent, getString(R.string.dialog_pick_operation)));
				break;
			case R.id.menu_feedback:
				new FeedbackDialog(this).show();
				break;
    	}
    	return super.onOptionsItemSelected(item);
    }

    /**
     * Each time the activity becomes visible, it resyncs the light button and output with the
     * saved state. It then registers receivers that onStop removes. flipReceiver is registered
     * with two filters, and one unregisterReceiver call drops both. ACTION_BATTERY_CHANGED is
     * sticky, so flipReceiver also gets the current battery state right away.
     */
    @Override
	protected void onStart() {
		super.onStart();

		SharedPreferences pref  = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		boolean enabled		    = pref.getBoolean("light_enabled", false);

		findViewById(R.id.light).setSelected(enabled);

		updateLight();

        registerReceiver(flipReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(flipReceiver, new IntentFilter("com.calrevel.LEDFlashLightforGirls.ACTION_FLIP_IMAGE"));
        registerReceiver(timeReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();

        unregisterReceiver(flipReceiver);
        unregisterReceiver(timeReceiver);
	}
}
