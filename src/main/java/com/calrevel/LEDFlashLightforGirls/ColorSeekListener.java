/*
 * Saves the color seek bar's position as "color_picker" and repaints the screen filter and overlay
 * with the color MainActivity.toColor derives from it.
 */
package com.calrevel.LEDFlashLightforGirls;

import android.preference.PreferenceManager;
import android.widget.SeekBar;

class ColorSeekListener implements SeekBar.OnSeekBarChangeListener {
	final MainActivity activity;
	ColorSeekListener(MainActivity mainActivity) {
		activity = mainActivity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putInt("color_picker", progress).commit();
		
		int c = MainActivity.toColor(progress);
		
		// The added top byte is the alpha: 0xff paints the filter opaque, while 0x99 (153 of 255)
		// leaves the overlay about 60% opaque.
		activity.findViewById(R.id.screen_filter).setBackgroundColor(c + 0xff000000);
		activity.findViewById(R.id.overlay_sreen).setBackgroundColor(c + 0x99000000);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {	
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {	
	}
}
