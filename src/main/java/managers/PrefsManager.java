/*
 * Checks alert rules loaded from AlertDatabase against every battery reading once enabled.
 * setEnabled(true) loads the rules and hooks a listener into BatteryMonitor, whose onBatteryUpdate
 * runs check with the reading just published. setEnabled(false) unhooks it and forgets which rules
 * were firing. The firing map remembers, per rule id, the percent at the reading where the rule's
 * condition last held, and that decides whether a holding rule alerts again. All rule state is
 * touched under this object's lock.
 */
package managers;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listeners.BatteryStateListener;
import model.BatteryInfo;
import notification.BatteryNotifier;
import resources.StringIds;

/**
 * Runs the user's alert rules (AlertDatabase) against every battery reading and raises an alert
 * when a rule's condition starts to hold; a rule with renotify raises it again at each new
 * reading while it holds. refresh() re-reads the rules after they were edited.
 */
public class PrefsManager {
    private static PrefsManager instance;

    public static synchronized PrefsManager getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new PrefsManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Re-reads the alert rules, if the scheduler runs. */
    public static void refresh() {
        // Reads the static instance without taking the class lock. Nothing happens before the
        // first getInstance or while the checker is off.
        PrefsManager manager = instance;
        if (manager != null && manager.enabled) manager.reload();
    }

    static class Rule {
        final int id;
        final String type;
        final int threshold;
        final boolean renotify;

        Rule(int id, String type, int threshold, boolean renotify) {
            this.id = id;
            this.type = type;
            this.threshold = threshold;
            this.renotify = renotify;
        }
    }

    private final Context appContext;
    private final List<Rule> rules = new ArrayList<>();
    /** Rules whose condition held at the last reading, with the percent then. */
    private final Map<Integer, Integer> firing = new HashMap<>();
    private boolean enabled = false;

    private final BatteryStateListener batteryListener = new BatteryStateListener() {
        // Only the every-broadcast callback is used. It re-reads the monitor's reading, which the
        // monitor publishes before calling listeners.
        @Override public void onBatteryUpdate() { check(BatteryMonitor.getInstance(appContext).getBatteryInfo()); }
        @Override public void onLevelUpdated() {}
        @Override public void onVoltageUpdated() {}
        @Override public void onStatusUpdated() {}
        @Override public void onPluggedChanged() {}
        @Override public void onHealthUpdated() {}
        @Override public void onWriteSettingsRequested() {}
        @Override public void onNotificationPolicyRequested() {}
    };

    private PrefsManager(Context appContext) {
        this.appContext = appContext;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        BatteryMonitor monitor = BatteryMonitor.getInstance(appContext);
        if (enabled) {
            // Rules are loaded before the listener is attached, so the first reading it sees is
            // checked against them. No check runs until the next broadcast.
            reload();
            monitor.register(batteryListener);
        } else {
            monitor.unregister(batteryListener);
            // After clearing, a condition that still holds when the checker is re-enabled alerts
            // again as if it were new.
            firing.clear();
        }
    }

    synchronized void reload() {
        // The list is emptied first, so rules removed or disabled in the database disappear.
        rules.clear();
        AlertDatabase db = new AlertDatabase(appContext);
        try (Cursor cursor = db.queryEnabledAlerts()) {
            while (cursor.moveToNext()) {
                try {
                    // Columns by position: 0 is the id, 2 the type, 3 the threshold as text, and 5
                    // the renotify flag, where 1 means on.
                    rules.add(new Rule(cursor.getInt(0), cursor.getString(2), Integer.parseInt(cursor.getString(3).trim()), cursor.getInt(5) == 1));
                } catch (NumberFormatException e) {
                    // a rule without a numeric threshold can never hold
                }
            }
        } finally {
            db.close();
        }
    }

    synchronized void check(BatteryInfo info) {
        // With the alert switch off, the method returns before touching firing, so the map keeps
        // what it held at the last checked reading.
        if (!enabled || !IconSettings.getInstance(appContext).isAlertsEnabled()) return;
        for (Rule rule : rules) {
            if (!holds(rule, info)) {
                // Removing the entry re-arms the rule: the next time it holds, it alerts again.
                firing.remove(rule.id);
                continue;
            }
            Integer lastPercent = firing.put(rule.id, info.getPercent());
            // put returns the previous percent, or null when the rule was not firing. Example,
            // level_drop at 20 while discharging: 21% clears the rule and 20% alerts. Then 19%
            // alerts again only with renotify, and a second 19% reading never does.
            if (lastPercent == null || (rule.renotify && lastPercent != info.getPercent())) {
                BatteryNotifier.getInstance(appContext).showRuleAlert(rule.id, text(rule, info));
            }
        }
    }

    /**
     * temp_rise compares against tenths of a degree Celsius, so a threshold of 450 means 45.0 °C.
     * Since a full battery counts as charging, level_drop never holds while full. A type not
     * listed never holds and so never enters firing.
     */
    static boolean holds(Rule rule, BatteryInfo info) {
        switch (rule.type) {
            case "level_drop": return !info.isCharging() && info.getPercent() <= rule.threshold;
            case "level_rise": return info.isCharging() && info.getPercent() >= rule.threshold;
            case "temp_rise": return info.getTemperature() >= rule.threshold;
            default: return false;
        }
    }

    private String text(Rule rule, BatteryInfo info) {
        switch (rule.type) {
            case "level_drop": return appContext.getString(StringIds.battery_alert_low, info.getPercent());
            case "level_rise": return appContext.getString(StringIds.battery_alert_high, info.getPercent());
            default:
                // Every type other than the two level ones uses the temperature text, in the unit
                // chosen by the use_fahrenheit preference.
                boolean useFahrenheit = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("use_fahrenheit", false);
                return appContext.getString(StringIds.battery_alert_temperature, BatteryInfo.formatTemperature(info.getTemperature(), useFahrenheit));
        }
    }
}
