/*
 * Runs the mode switcher: a press shows the switcher images for the coming mode, and a release
 * swaps MainActivity.mode between blink and color and calls switchMode to redraw.
 */
package com.calrevel.LEDFlashLightforGirls;

import android.view.MotionEvent;
import android.view.View;

class ModeSwitchListener implements View.OnTouchListener{
	final MainActivity activity;
	
	ModeSwitchListener(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Plays the press sound at volume 0.6 on both channels and playback rate 0.75, quieter
			// and slower than the light button's 1.0 and 1.0.
			SoundPlayer.playSound(SoundPlayer.pressSoundId, 0.6f, 0.75f);
			
			// In blink mode the outer switcher gets button_out and the inner button_off_in; color
			// mode sets the opposite pair, before the mode itself changes on release.
			if (activity.mode == MainActivity.blinkMode) {
				activity.findViewById(R.id.mode_switcher_outlight).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_out));
				activity.findViewById(R.id.mode_switcher_inlight).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_off_in));
			} else if (activity.mode == MainActivity.colorMode) {
				activity.findViewById(R.id.mode_switcher_inlight).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_in));
				activity.findViewById(R.id.mode_switcher_outlight).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_off_out));
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			SoundPlayer.playSound(SoundPlayer.releaseSoundId, 0.6f, 0.75f);
			
			// Only 0 and 1 swap. Any other value stays as it is, but switchMode still runs.
			if (activity.mode == MainActivity.blinkMode) {
				activity.mode = MainActivity.colorMode;
			} else if (activity.mode == MainActivity.colorMode) {
				activity.mode = MainActivity.blinkMode;
			}
			
			activity.switchMode();
		}
		
		return false;
	}
}
