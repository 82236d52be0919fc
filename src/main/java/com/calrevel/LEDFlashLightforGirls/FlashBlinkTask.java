/*
 * Drives the flash for the light and its blink: onPreExecute picks a flash path and turns the
 * flash on, doInBackground toggles it on a timer read from preferences, and onCancelled turns it
 * off, releases the camera and tells the screen and widget to redraw. The vendor FlashLight class
 * is used when it loads, and a NoClassDefFoundError switches to the camera's flash mode instead.
 * getInstance hands out one shared task, and onCancelled clears it so the next call builds a fresh
 * one.
 */
package com.calrevel.LEDFlashLightforGirls;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import jp.co.sharp.android.hardware.FlashLight;

public class FlashBlinkTask extends AsyncTask<Object, Integer, Object> {
	private final String tag = this.getClass().getSimpleName();
	private Context context;
	/**
	 * Volatile so the null check outside the lock in getInstance sees a task built by another
	 * thread.
	 */
	private static volatile FlashBlinkTask instance;
	private boolean lightOn;
	private Camera camera;

	public static FlashBlinkTask getInstance(Context context) {
		if (instance == null) {
			synchronized(FlashBlinkTask.class) {
				if (instance == null) {
					instance = new FlashBlinkTask(context);
				}
			}
		}
		
		return instance;
	}
	
	private FlashBlinkTask(Context context) {
		this.context = context;
		lightOn = false;
	}
	
	private void turnFlashOn() {
		try {
			FlashLight light = new FlashLight();
			light.setFlashLightOn(1);
		} catch (NoClassDefFoundError e) {
			if (camera != null) {
				Camera.Parameters param = camera.getParameters();
				
				try {
					// Torch mode keeps the flash lit; a device that rejects it with a
					// RuntimeException gets FLASH_MODE_ON instead.
					param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(param);					
				} catch (RuntimeException e2) {
					param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					camera.setParameters(param);
				}
			}
		}
	}

	private void turnFlashOff() {
		try {
			FlashLight light = new FlashLight();
			light.setFlashLightOff();
		} catch (NoClassDefFoundError e) {
			if (camera != null) {
				Camera.Parameters param = camera.getParameters();
				param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(param);
			}
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int intervalMax = context.getResources().getInteger(R.integer.blink_interval_max);
		long lastMoment = System.currentTimeMillis();

		while (!isCancelled()) {			
			int interval = preferences.getInt("blink", 0);
			
			// With "blink" at zero or below nothing toggles, so the flash onPreExecute turned on
			// stays lit until the task is cancelled.
			if (interval <= 0) {
				continue;
			}
			
			// The pause shrinks as "blink" grows: if blink_interval_max were 1000 and "blink" 700,
			// the flash would flip after more than 300 ms.
			if (System.currentTimeMillis() - lastMoment > intervalMax - interval) {
				lastMoment = System.currentTimeMillis();
				
				if (lightOn) {
					turnFlashOff();
				} else {
					turnFlashOn();
				}
				
				lightOn = !lightOn;
			}
		}
		
		return null;
	}

	@Override
	protected void onCancelled() {
		turnFlashOff();
		
		context.sendBroadcast(new Intent("com.calrevel.LEDFlashLightforGirls.ACTION_FLIP_IMAGE"));
		context.sendBroadcast(new Intent("com.calrevel.LEDFlashLightforGirls.APPWIDGET_FLIP_IMAGE"));
		context.sendBroadcast(new Intent("com.calrevel.LEDFlashLightforGirls.APPWIDGET_LIGHT_OFF_ICON"));

		if (camera != null) {
			camera.release();
			camera = null;
		}
		
		instance = null;
	}

	@Override
	protected void onPreExecute() {
		try {
			if (camera != null) {
				camera.stopPreview();
			}

			// Probe for the vendor flash API; fall back to the camera when it is missing
			try {
				FlashLight light = new FlashLight();
			} catch (NoClassDefFoundError e) {
				camera = Camera.open();
				
				if (camera != null) {
					camera.startPreview();
				}
			}
			
			context.sendBroadcast(new Intent("com.calrevel.LEDFlashLightforGirls.ACTION_FLIP_IMAGE"));
			context.sendBroadcast(new Intent("com.calrevel.LEDFlashLightforGirls.APPWIDGET_FLIP_IMAGE"));
			
			turnFlashOn();
		} catch (RuntimeException e) {
			// cancel(true) marks the task cancelled, so onCancelled runs to turn the flash off and
			// release any opened camera.
			cancel(true);
		}
	}
}
