/*
 * Keeps the three battery indicator bands as public fields. The constructor loads them once from
 * preferences, callers change the fields directly, and save() writes all six values back.
 * getInstance hands out one shared instance per application context, so every screen edits the
 * same object.
 */
package managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The battery indicator bands: low, mid and high thresholds in percent (multiples of 5; a negative
 * value switches a band off) and whether each band is enabled. The fields are edited in place and
 * kept in the "BatteryWidgetSettings" preferences by save().
 */
public class AppSettings {

    /**
     * The same file that ProcessInit uses; the keys here differ from its history_option.
     */
    private static final String PREFS_NAME = "BatteryWidgetSettings";

    private static AppSettings instance;

    public int lowThreshold;
    public int midThreshold;
    public int highThreshold;
    public boolean lowChecked;
    public boolean midChecked;
    public boolean highChecked;

    private final Context appContext;
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS_NAME, 0);
        // Defaults when nothing is stored: bands at 20, 50 and 80 percent, all enabled.
        lowThreshold = prefs.getInt("indicator_low_threshold", 20);
        midThreshold = prefs.getInt("indicator_mid_threshold", 50);
        highThreshold = prefs.getInt("indicator_high_threshold", 80);
        lowChecked = prefs.getBoolean("indicator_low_checked", true);
        midChecked = prefs.getBoolean("indicator_mid_checked", true);
        highChecked = prefs.getBoolean("indicator_high_checked", true);
    }

    public static synchronized AppSettings getInstance(Context context) {
        // A replacement instance rereads the stored values, so field edits not yet saved on the
        // old one are lost.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    public void save() {
        // apply() writes to disk asynchronously, but the preferences object already holds the new
        // values when it returns.
        prefs.edit()
                .putInt("indicator_low_threshold", lowThreshold)
                .putInt("indicator_mid_threshold", midThreshold)
                .putInt("indicator_high_threshold", highThreshold)
                .putBoolean("indicator_low_checked", lowChecked)
                .putBoolean("indicator_mid_checked", midChecked)
                .putBoolean("indicator_high_checked", highChecked)
                .apply();
    }
}
