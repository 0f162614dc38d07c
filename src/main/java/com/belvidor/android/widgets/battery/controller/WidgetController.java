package com.belvidor.android.widgets.battery.controller;

import android.content.Context;

import listeners.SettingsCallback;
import managers.AppUtils;
import managers.BatteryMonitor;

/** Keeps the home-screen widgets in step with the battery: they are redrawn when the level or charging changes. */
public class WidgetController {
    private static WidgetController instance;

    public static synchronized WidgetController getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new WidgetController(context.getApplicationContext());
        }
        return instance;
    }

    private final Context appContext;

    private WidgetController(Context appContext) {
        this.appContext = appContext;
        BatteryMonitor.getInstance(appContext).addCallback(new SettingsCallback() {
            @Override
            public void onLevelChanged() {
                refresh();
            }

            @Override
            public void onChargingStarted() {
                refresh();
            }

            @Override
            public void onChargingStopped() {
                refresh();
            }
        });
    }

    void refresh() {
        if (AppUtils.isWidgetInstalled(appContext)) AppUtils.getInstance(appContext).refreshWidgets();
    }
}
