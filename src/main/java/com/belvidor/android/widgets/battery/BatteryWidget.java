/*
 * Home-screen widget provider whose enable and update callbacks both call
 * BatteryWidgetUpdater.update with only the context, so the widget IDs given to onUpdate are not
 * used and the updater decides what to redraw.
 */
package com.belvidor.android.widgets.battery;

import core.BatteryWidgetUpdater;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class BatteryWidget extends AppWidgetProvider {
    public static String PREFS_NAME = "BATWIDG_PREFS";

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        BatteryWidgetUpdater.update(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        BatteryWidgetUpdater.update(context);
    }
}
