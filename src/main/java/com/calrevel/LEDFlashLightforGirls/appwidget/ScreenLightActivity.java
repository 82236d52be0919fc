/*
 * Shows a full screen of the color saved as "color_picker" at full brightness, and closes on the
 * first touch.
 */
package com.calrevel.LEDFlashLightforGirls.appwidget;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Window;

import com.calrevel.LEDFlashLightforGirls.MainActivity;
import com.calrevel.LEDFlashLightforGirls.R;

public class ScreenLightActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.appwidget_screenview);

		// Apply color light
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int color = MainActivity.toColor(preferences.getInt("color_picker", 0));
		
		// Adding 0xff000000 makes the color opaque, as ColorSeekListener does for the screen
		// filter.
		findViewById(R.id.appwidget_screen).setBackgroundColor(color + 0xff000000);
		getWindow().getAttributes().screenBrightness = 1.0f;
    }
    
    @Override
    public void onDestroy(){
        // A negative value hands brightness back to the user's own setting.
        getWindow().getAttributes().screenBrightness = -1.0f;
        super.onDestroy();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Any touch closes the screen light, and returning true consumes the event.
        finish();
        return true;
    }
}
