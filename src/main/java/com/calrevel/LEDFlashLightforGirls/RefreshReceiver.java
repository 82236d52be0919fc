package com.calrevel.LEDFlashLightforGirls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver {
	final MainActivity activity;
	
	RefreshReceiver(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast this receiver gets redraws the clock, because the action is not checked.
		activity.updateClock();
	}
}
