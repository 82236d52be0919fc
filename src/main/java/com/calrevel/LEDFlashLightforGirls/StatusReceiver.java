package com.calrevel.LEDFlashLightforGirls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

/**
 * Updates MainActivity's light button and battery icon from broadcasts: the flip action redraws
 * the button from the stored "light_enabled" state, and battery changes pick one of three battery
 * images.
 */
class StatusReceiver extends BroadcastReceiver {
	final MainActivity activity;
	StatusReceiver(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.calrevel.LEDFlashLightforGirls.ACTION_FLIP_IMAGE".equals(intent.getAction())) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			boolean onOff = pref.getBoolean("light_enabled", false); // true if flash-on
			
			// Resetting to the plain light drawable undoes the pressed image LightPressListener
			// sets on touch down.
			activity.findViewById(R.id.light).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.light));
			activity.findViewById(R.id.light).setSelected(onOff);
			
			pref.edit().putBoolean("light_enabled", onOff).commit();
			
		} else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			ImageView battImageView = (ImageView)activity.findViewById(R.id.battery);
			
			int level = 0;
			level = intent.getIntExtra("level", 0);
			
			// Levels split as below 30, 30 to 69, and 70 up; a level of 45 shows battery_bg_02,
			// and a missing extra counts as 0.
			if (level < 30) {
				battImageView.setBackgroundResource(R.drawable.battery_bg_01);
			} else if (level < 70) {
				battImageView.setBackgroundResource(R.drawable.battery_bg_02);
			} else {
				battImageView.setBackgroundResource(R.drawable.battery_bg_03);
			}
			
		}

	}

}
