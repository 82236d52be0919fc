/*
 * Saves the blink seek bar's position under the "blink" preference on every change.
 */
package com.calrevel.LEDFlashLightforGirls;

import android.preference.PreferenceManager;
import android.widget.SeekBar;

class BlinkSeekListener implements SeekBar.OnSeekBarChangeListener {
	final MainActivity activity;
	BlinkSeekListener(MainActivity mainActivity) {
		activity = mainActivity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// FlashBlinkTask rereads "blink" on each pass of its loop, so a change applies to a
		// running blink at once; commit writes before returning.
		PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putInt("blink", progress).commit();	
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {	
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {	
	}
}
