/*
 * Points every placed home-screen widget at the main activity, so tapping the widget image opens
 * LieActivity.
 */
package com.torneto.liedetectorprank;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class LieWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int n = appWidgetIds.length;
        for (int i=0; i<n; i++) {
            int appWidgetId = appWidgetIds[i];
            Intent intent = new Intent(context, LieActivity.class);
            // Every widget gets the same request code and intent, so they all share one
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            // Get the layout for the App Widget and attach an on-click listener to the widget image
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.lie_appwidget);
            views.setOnClickPendingIntent(R.id.iv_widget, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

    }

}
