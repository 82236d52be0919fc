/*
 * Handles presses on the light button: a press shows the pressed image and plays a click, and a
 * release plays the second sound and toggles the light.
 */
package com.calrevel.LEDFlashLightforGirls;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

class LightPressListener implements View.OnTouchListener {
	final MainActivity activity;
	LightPressListener(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.findViewById(R.id.light).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.light_pressed));
			SoundPlayer.playSound(SoundPlayer.pressSoundId, 1.0f, 1.0f);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			SoundPlayer.playSound(SoundPlayer.releaseSoundId, 1.0f, 1.0f); 
			activity.toggleLight();
			
			// In color mode the flip broadcast makes StatusReceiver restore the normal image and
			// selected state.
			if (activity.mode == MainActivity.colorMode) {
				activity.sendBroadcast(new Intent("com.calrevel.LEDFlashLightforGirls.ACTION_FLIP_IMAGE"));
			}
		}
	    // Returning false lets the view's own touch handling run too.
	    return false;
	}

}
