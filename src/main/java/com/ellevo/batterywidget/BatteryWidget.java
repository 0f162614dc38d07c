package com.ellevo.batterywidget;

import android.content.Context;
import android.os.Bundle;

import analytics.Analytics;

/**
 * The survey's globals: the application context and the event tracker. The Application sets them
 * through init as soon as it is attached, before any survey class runs.
 */
public final class BatteryWidget
{
    public static Context appContext;
    public static Tracker tracker;

    private BatteryWidget()
    {
    }

    /** Sets the globals; application: the app, once attached to its context. */
    public static void init(Context application)
    {
        appContext = application;
        tracker = new Tracker(application);
    }

    /** Sends the survey's events to the app's analytics. */
    public static final class Tracker
    {
        private final Context context;

        Tracker(Context context)
        {
            this.context = context;
        }

        /** keyValues: parameter names and their values, in pairs. */
        public void trackEvent(String event, String... keyValues)
        {
            Bundle params = new Bundle();
            for (int i = 0; i + 1 < keyValues.length; i += 2)
            {
                params.putString(keyValues[i], keyValues[i + 1]);
            }
            Analytics.AnalyticsFactory.getInstance(context).logEvent(event, params);
        }
    }
}
