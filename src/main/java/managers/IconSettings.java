/*
 * Holds two user choices, whether battery alerts are allowed and which small icon the
 * notifications use. Both are kept in memory and in the default SharedPreferences. The constructor
 * reads both once, so afterwards the in-memory values are what callers see. The alert switch only
 * gates checks made elsewhere; startAlerts and cancelAlerts separately turn the rule checker on or
 * off, and cancelling also clears posted alerts. Icon changes go through the notifier, which asks
 * back here for the drawable on every redraw.
 */
package managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Random;

import resources.NotificationIcons;
import notification.BatteryNotifier;

/**
 * The status-bar notification's icon and the battery alerts' on/off switch. Starting or
 * cancelling the alerts starts or stops the alert rules; refresh and sync redraw the notification.
 */
public class IconSettings {
    static final String PREF_ALERTS = "alerts_enabled";
    static final String PREF_ICON_TYPE = "notification_icon_type";
    /** Icon type to be picked anew at every redraw. */
    static final int ICON_RANDOM = 1;

    private static IconSettings instance;

    public static synchronized IconSettings getInstance(Context context) {
        // A different application context yields a fresh instance that re-reads both preferences.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new IconSettings(context.getApplicationContext());
        }
        return instance;
    }

    private final Context appContext;
    private final SharedPreferences prefs;
    private final Random random = new Random();
    private boolean alertsEnabled;
    private int iconType;

    private IconSettings(Context appContext) {
        this.appContext = appContext;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Alerts default to on and the icon type to 0 when nothing is stored yet.
        alertsEnabled = prefs.getBoolean(PREF_ALERTS, true);
        iconType = prefs.getInt(PREF_ICON_TYPE, 0);
    }

    public boolean isAlertsEnabled() {
        return alertsEnabled;
    }

    public void setAlertsEnabled(boolean enabled) {
        // Stores the flag only. The rule checker and the notifier read it at their next check;
        // nothing is redrawn or cancelled here.
        alertsEnabled = enabled;
        prefs.edit().putBoolean(PREF_ALERTS, enabled).apply();
    }

    /** The alert rules are checked again from now on. */
    public void startAlerts() {
        PrefsManager.getInstance(appContext).setEnabled(true);
    }

    /** The alert rules stop, and the alerts on screen are removed. */
    public void cancelAlerts() {
        PrefsManager.getInstance(appContext).setEnabled(false);
        BatteryNotifier.getInstance(appContext).cancelAlerts();
    }

    /** The icon type: 0 default, 1 random, 2, 3 and 101 to 106 the picker's icons. */
    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
        prefs.edit().putInt(PREF_ICON_TYPE, iconType).apply();
        // Redraws right away so the status notification shows the new icon.
        refresh();
    }

    /** Stores the settings and brings the notification in line with every setting. */
    public void save() {
        prefs.edit().putBoolean(PREF_ALERTS, alertsEnabled).putInt(PREF_ICON_TYPE, iconType).apply();
        sync();
    }

    /** Redraws the status notification. */
    public void refresh() {
        BatteryNotifier.getInstance(appContext).refreshNotification();
    }

    /** Re-reads the notification settings into the notifier. */
    public void sync() {
        BatteryNotifier.getInstance(appContext).sync();
    }

    /** The small icon for the chosen type. */
    public int getIconDrawable() {
        // For the random type, one of the eight listed types is drawn with nextInt(8), which
        // matches the array length; for example, a draw of 4 picks 103. Every status redraw and
        // every alert may therefore get a different icon.
        int type = iconType == ICON_RANDOM ? new int[]{2, 3, 101, 102, 103, 104, 105, 106}[random.nextInt(8)] : iconType;
        switch (type) {
            case 2: return NotificationIcons.ic_faces;
            case 3: return NotificationIcons.ic_facepat;
            case 101: return NotificationIcons.ic_smile;
            case 102: return NotificationIcons.ic_truck;
            case 103: return NotificationIcons.ic_droid_app;
            case 104: return NotificationIcons.ic_star;
            case 105: return NotificationIcons.ic_heart;
            case 106: return NotificationIcons.ic_notification;
            // Type 0 and any value not listed, such as 4 or 107, fall back to the default icon.
            default: return NotificationIcons.ic_default;
        }
    }
}
