/*
 * Runs the light widget: a tap sends APPWIDGET_LIGHT, which flips the "light_enabled" preference,
 * starts or cancels the shared FlashBlinkTask, and redraws every instance of the widget. The other
 * actions only redraw: FLIP_IMAGE from the stored state, and the two ICON actions with a fixed off
 * or on image. Every redraw sets the click again through lightClick.
 */
package com.calrevel.LEDFlashLightforGirls.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.calrevel.LEDFlashLightforGirls.FlashBlinkTask;
import com.calrevel.LEDFlashLightforGirls.R;
import com.calrevel.LEDFlashLightforGirls.SoundPlayer;

public class LightProvider extends AppWidgetProvider{
    private final String tag = this.getClass().getSimpleName();

	   @Override
	    public void onReceive(Context context, Intent intent) {

	        // The base class handles the standard widget actions such as update, so onUpdate still
	        // runs for them.
	        super.onReceive(context, intent);

	        if ("com.calrevel.LEDFlashLightforGirls.APPWIDGET_LIGHT".equals(intent.getAction())) {
	    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

	            // The tap asks for the opposite of the stored state: stored false means turn on.
	            boolean needForTurnOn = settings.getBoolean("light_enabled", false) ? false : true;
	            
	             boolean isLightBlinkAvaiable = settings.getBoolean("widget_light_blink_available", false);
	            FlashBlinkTask flashLightTask = FlashBlinkTask.getInstance(context);
	            
				// should I play click sound?
				if (settings.getBoolean("pref_activation_check", false)) {
					SoundPlayer.loadSounds(context.getApplicationContext());
					SoundPlayer.playSound(SoundPlayer.pressSoundId, 1.0f, 1.0f); 
				}
				
				// A tap while the light is on and "widget_light_blink_available" is set starts the
				// task and leaves "light_enabled" true, then clears the flag so the next tap takes
				// the normal path.
				if (!needForTurnOn && isLightBlinkAvaiable) {
					context.sendBroadcast(new Intent("com.calrevel.LEDFlashLightforGirls.APPWIDGET_FLIP_IMAGE"));
					flashLightTask.execute();
	                
	    			// needForTurnOn is false on this path, so this always stores true.
	    			settings.edit().putBoolean("light_enabled", needForTurnOn ? false : true).commit();
	    			settings.edit().putBoolean("widget_light_blink_available", false).commit();
				} else {				
					// The flipped state is stored first, so the icon drawn after the branch
					// reflects it.
					settings.edit().putBoolean("light_enabled", needForTurnOn).commit();
					
					// Example: stored false gives needForTurnOn true; with the task idle it
					// starts, and onPreExecute lights the flash. Stored true with the task running
					// cancels it; any other pair only sends a flip to redraw the icon.
					if (needForTurnOn && flashLightTask.getStatus() != AsyncTask.Status.RUNNING) {
						context.sendBroadcast(new Intent("com.calrevel.LEDFlashLightforGirls.APPWIDGET_FLIP_IMAGE"));
						flashLightTask.execute();
					} else if (!needForTurnOn && flashLightTask.getStatus() == AsyncTask.Status.RUNNING ) {
		            	flashLightTask.cancel(true);
					} else {
							context.sendBroadcast(new Intent("com.calrevel.LEDFlashLightforGirls.APPWIDGET_FLIP_IMAGE"));
					}
				}
	            	            
				// trigger widget update
	            AppWidgetManager gm = AppWidgetManager.getInstance(context);
	            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_light);
	            // A host may rebuild the widget from these views alone, so they carry the icon and the click.
	            views.setImageViewResource(R.id.light, settings.getBoolean("light_enabled", false) ? R.drawable.widget_light_out : R.drawable.widget_light_out_off);
	            views.setOnClickPendingIntent(R.id.light, lightClick(context));
	            ComponentName widget = new ComponentName(context, LightProvider.class);

	            int[] appWidgetIds = gm.getAppWidgetIds(widget);
	            // The same views go to every LightProvider instance, found by component name.
	            for (int appWidgetId : appWidgetIds) {
	                gm.updateAppWidget(appWidgetId, views);
	            }
	            
            
            // Flip Widget Icon
        } else if ("com.calrevel.LEDFlashLightforGirls.APPWIDGET_FLIP_IMAGE".equals(intent.getAction())) {
    		// Redraws every instance from the stored "light_enabled" value without changing it;
    		// FlashBlinkTask sends this on start and on cancel.
    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);            
            boolean onOff = settings.getBoolean("light_enabled", false);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_light);
            views.setImageViewResource(R.id.light, onOff ? R.drawable.widget_light_out : R.drawable.widget_light_out_off);
            views.setOnClickPendingIntent(R.id.light, lightClick(context));
            
            AppWidgetManager gm = AppWidgetManager.getInstance(context);
            ComponentName widget = new ComponentName(context, LightProvider.class);

            int[] appWidgetIds = gm.getAppWidgetIds(widget);
            for (int appWidgetId : appWidgetIds) {
                gm.updateAppWidget(appWidgetId, views);
            }
        } else if ("com.calrevel.LEDFlashLightforGirls.APPWIDGET_LIGHT_OFF_ICON".equals(intent.getAction())) {
        	// Shows the off icon whatever "light_enabled" holds; FlashBlinkTask.onCancelled sends
        	// this.
        	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_light);
            views.setImageViewResource(R.id.light, R.drawable.widget_light_out_off);
            views.setOnClickPendingIntent(R.id.light, lightClick(context));
            
            AppWidgetManager gm = AppWidgetManager.getInstance(context);
            ComponentName widget = new ComponentName(context, LightProvider.class);

            int[] appWidgetIds = gm.getAppWidgetIds(widget);
            for (int appWidgetId : appWidgetIds) {
                gm.updateAppWidget(appWidgetId, views);
            }
        } else if ("com.calrevel.LEDFlashLightforGirls.APPWIDGET_LIGHT_ON_ICON".equals(intent.getAction())) {
        	// Shows the on icon whatever "light_enabled" holds, leaving preferences alone.
        	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_light);
            views.setImageViewResource(R.id.light, R.drawable.widget_light_out);
            views.setOnClickPendingIntent(R.id.light, lightClick(context));
            
            AppWidgetManager gm = AppWidgetManager.getInstance(context);
            ComponentName widget = new ComponentName(context, LightProvider.class);

            int[] appWidgetIds = gm.getAppWidgetIds(widget);
            for (int appWidgetId : appWidgetIds) {
                gm.updateAppWidget(appWidgetId, views);
            }
        } 
	   }

    /** The click that every update of the widget carries: it sends APPWIDGET_LIGHT to onReceive. */
    private static PendingIntent lightClick(Context context) {
        // Request code 0, flags 0 and the same intent make each call match one PendingIntent, so
        // every instance sends the identical broadcast.
        return PendingIntent.getBroadcast(context, 0, new Intent("com.calrevel.LEDFlashLightforGirls.APPWIDGET_LIGHT"), 0);
    }

	   @Override
	    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	        // Only the click is set here, so a new instance shows the layout's own icon until the
	        // next tap or flip redraw.
	        for (int widgetId : appWidgetIds) {

	            PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent("com.calrevel.LEDFlashLightforGirls.APPWIDGET_LIGHT"), 0);

	            RemoteViews appWidgetView = new RemoteViews(context.getPackageName(), R.layout.appwidget_light);
	            appWidgetView.setOnClickPendingIntent(R.id.light, intent);
	            appWidgetManager.updateAppWidget(widgetId, appWidgetView);
	        }
	    }
}
