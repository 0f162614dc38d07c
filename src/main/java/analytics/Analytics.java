/*
 * Writes events and errors to logcat behind two in-memory switches, both on at start, and tags
 * every line with an install id kept in the "analytics" preferences. Instances come only from
 * AnalyticsFactory, which keeps one per application context. A replacement instance starts with
 * both switches on again, because the switches are never saved.
 */
package analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

/**
 * The app's analytics and crash reporting: events and errors are written to the log, under the
 * user id of this install, as long as the matching switch is on.
 */
public class Analytics {
    static final String TAG = "Analytics";

    /** The one instance of the application. */
    public static final class AnalyticsFactory {
        private static Analytics instance;

        private AnalyticsFactory() {
        }

        public static synchronized Analytics getInstance(Context context) {
            // Application contexts are compared by identity, so a call with a different
            // application context drops the old instance together with its switch states.
            if (instance == null || instance.appContext != context.getApplicationContext()) {
                instance = new Analytics(context.getApplicationContext());
            }
            return instance;
        }
    }

    private final Context appContext;
    private final SharedPreferences prefs;
    private boolean analyticsEnabled = true;
    private boolean crashEnabled = true;

    private Analytics(Context appContext) {
        this.appContext = appContext;
        this.prefs = appContext.getSharedPreferences("analytics", Context.MODE_PRIVATE);
    }

    public void logEvent(String name, Bundle params) {
        if (!analyticsEnabled) return;
        // Calling getUserId here creates and stores the id on the first logged event if none
        // exists yet.
        Log.i(TAG, "event " + name + (params == null ? "" : " " + params) + " user=" + getUserId());
    }

    public void logException(Throwable error, Bundle params) {
        if (!crashEnabled) return;
        Log.e(TAG, "error" + (params == null ? "" : " " + params) + " user=" + getUserId(), error);
    }

    public void setAnalyticsEnabled(boolean enabled) {
        analyticsEnabled = enabled;
    }

    public void setCrashEnabled(boolean enabled) {
        crashEnabled = enabled;
    }

    /** Whether events may be used for ad personalisation; recorded as an event. */
    public void setAdsEnabled(boolean enabled) {
        // This goes through logEvent, so nothing is written while analytics is switched off.
        logEvent("ads_personalization", bundleOf("enabled", String.valueOf(enabled)));
    }

    /** The id of this install; made once and kept. */
    public String getUserId() {
        String id = prefs.getString("user_id", null);
        // On first use a random UUID is saved with apply(), which updates the in-memory
        // preferences at once and writes to disk in the background, so later calls return the same
        // id.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", id).apply();
        }
        return id;
    }

    /**
     * Overwrites the stored id, and every later log line carries the new one.
     */
    public void setUserId(String userId) {
        prefs.edit().putString("user_id", userId).apply();
    }

    private static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
