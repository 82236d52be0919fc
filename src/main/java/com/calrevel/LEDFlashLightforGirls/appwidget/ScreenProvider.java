/*
 * Sets up the screen-light widget so a tap on its screen view opens ScreenLightActivity.
 */
package com.calrevel.LEDFlashLightforGirls.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.calrevel.LEDFlashLightforGirls.R;

public class ScreenProvider extends AppWidgetProvider{
    public ScreenProvider() {
        super();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            // Every instance gets an activity PendingIntent with request code 0 and the same
            // intent, so all of them open the one color screen.
            PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context, ScreenLightActivity.class), 0);

            RemoteViews appWidgetView = new RemoteViews(context.getPackageName(), R.layout.appwidget_screen);
            appWidgetView.setOnClickPendingIntent(R.id.screen, intent);
            appWidgetManager.updateAppWidget(widgetId, appWidgetView);
        }
    }
}
