/*
 * Hides the controls of the mode not being shown once a mode-switch animation ends, reading
 * MainActivity's mode at that moment.
 */
package com.calrevel.LEDFlashLightforGirls;

import android.view.View;
import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
	final MainActivity activity;
	AnimationEndListener(MainActivity mainActivity) {
		activity = mainActivity;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// In blink mode the color seek bar and the outer switcher half are hidden; any other mode
		// value hides the blink seek bar and the inner half.
		if (activity.mode == MainActivity.blinkMode) {
			activity.findViewById(R.id.seekbartypecolor).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.mode_switcher_outlight).setVisibility(View.INVISIBLE);
		} else {
			activity.findViewById(R.id.seekbartypeblink).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.mode_switcher_inlight).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {	
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
