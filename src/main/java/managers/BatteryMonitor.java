/*
 * Turns each ACTION_BATTERY_CHANGED broadcast into a fresh BatteryInfo, stamps it with a time-left
 * estimate and publishes it before sending out change events. start() must be called once for
 * readings to flow; until then getBatteryInfo() returns a default reading with 0 percent. Screens
 * register BatteryStateListeners for per-field changes. SettingsCallbacks hear about plug
 * transitions, percent changes and edits to the three notification preferences. The estimate
 * fields are touched only from onBatteryChanged, so they carry state from one broadcast to the
 * next.
 */
package managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listeners.BatteryStateListener;
import listeners.SettingsCallback;
import model.BatteryInfo;

/**
 * Follows ACTION_BATTERY_CHANGED: keeps the latest {@link BatteryInfo} (with an estimate of the
 * time left), tells the registered screens about each change and the settings callbacks about
 * charging, level and notification/alert setting changes.
 */
public class BatteryMonitor {
    /** Bits of {@link Settings#getAlertSetting()}. */
    public static final int ALERT_PERCENT = 1;
    public static final int ALERT_DRAIN = 2;
    public static final int ALERT_TEMPERATURE = 4;

    /**
     * The three boolean preferences behind the alert bits. A change to the first tells callbacks
     * the notification settings changed; a change to either of the others tells them the alert
     * settings changed.
     */
    static final String PREF_PERCENT = "BATTERY_PERCENT_NOTIFICATION";
    static final String PREF_DRAIN = "HIGH_BATTERY_DRAIN_NOTIFICATION";
    static final String PREF_TEMPERATURE = "BATTERY_TEMP_SPIKE_NOTIFICATION";
    /** The window in which a fast drain or a temperature spike is measured. */
    static final double ALERT_INTERVAL_MINUTES = 30;

    private static BatteryMonitor instance;

    public static synchronized BatteryMonitor getInstance(Context context) {
        // Replaced whenever a caller's application context differs from the stored one. The new
        // instance starts with no listeners, callbacks or estimate state, and start() has to be
        // called on it again.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new BatteryMonitor(context.getApplicationContext());
        }
        return instance;
    }

    /** What the battery notifier is set up with. */
    public static class Settings {
        private final int lowThreshold;
        private final int highThreshold;
        private final double intervalMinutes;
        private final int alertSetting;

        public Settings(int lowThreshold, int highThreshold, double intervalMinutes, int alertSetting) {
            this.lowThreshold = lowThreshold;
            this.highThreshold = highThreshold;
            this.intervalMinutes = intervalMinutes;
            this.alertSetting = alertSetting;
        }

        /** Percent below which the battery counts as low; -1 when that band is off. */
        public int getLowThreshold() {
            return lowThreshold;
        }

        /** Percent from which the battery counts as high; -1 when that band is off. */
        public int getHighThreshold() {
            return highThreshold;
        }

        /**
         * getSettings always fills this with ALERT_INTERVAL_MINUTES.
         */
        public double getIntervalMinutes() {
            return intervalMinutes;
        }

        /** ALERT_PERCENT, ALERT_DRAIN and ALERT_TEMPERATURE, as switched on in the settings. */
        public int getAlertSetting() {
            return alertSetting;
        }
    }

    private final Context appContext;
    private final SharedPreferences prefs;
    /**
     * Copy-on-write lists: dispatch iterates over a snapshot, so a listener may unregister itself
     * or others from inside a callback without breaking the loop.
     */
    private final List<BatteryStateListener> listeners = new CopyOnWriteArrayList<>();
    private final List<SettingsCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Volatile so readers on any thread see the newest reading; each broadcast swaps in a whole
     * new object rather than changing this one.
     */
    private volatile BatteryInfo info = new BatteryInfo();
    /**
     * Guards start() so the receiver and the preference listener are registered only once.
     */
    private boolean started = false;

    // time-left estimate: the last level change and the minutes one percent took
    private int rateLevel = -1;
    private boolean rateCharging;
    private long rateTime;
    private double minutesPerPercent = 0;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryChanged(intent);
        }
    };

    /**
     * Kept in a field because SharedPreferences holds its change listeners only weakly; a listener
     * that nothing else references could be collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = (sharedPreferences, key) -> {
        if (PREF_PERCENT.equals(key)) {
            for (SettingsCallback c : callbacks) c.onNotificationSettingsChanged();
        } else if (PREF_DRAIN.equals(key) || PREF_TEMPERATURE.equals(key)) {
            notifyAlertSettingsChanged();
        }
    };

    private BatteryMonitor(Context appContext) {
        this.appContext = appContext;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /** Starts following the battery; the sticky broadcast gives the first reading at once. */
    public synchronized void start() {
        if (started) return;
        started = true;
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        // registerReceiver returns the current sticky battery intent, or null if none exists. It
        // is processed right away so getBatteryInfo() is filled before start() returns.
        Intent sticky = appContext.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) onBatteryChanged(sticky);
    }

    public BatteryInfo getBatteryInfo() {
        return info;
    }

    public void register(BatteryStateListener listener) {
        // The contains check keeps a listener registered twice from being called twice per event.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregister(BatteryStateListener listener) {
        listeners.remove(listener);
    }

    public void addCallback(SettingsCallback callback) {
        // No duplicate check here: a callback added twice receives every event twice.
        callbacks.add(callback);
    }

    public void notifyAlertSettingsChanged() {
        for (SettingsCallback c : callbacks) c.onAlertSettingsChanged();
    }

    public Settings getSettings() {
        AppSettings bands = AppSettings.getInstance(appContext);
        // Each enabled preference sets its bit, and all three default to off. For example, percent
        // and temperature on with drain off gives 1 | 4 = 5.
        int alerts = (prefs.getBoolean(PREF_PERCENT, false) ? ALERT_PERCENT : 0)
                | (prefs.getBoolean(PREF_DRAIN, false) ? ALERT_DRAIN : 0)
                | (prefs.getBoolean(PREF_TEMPERATURE, false) ? ALERT_TEMPERATURE : 0);
        // A band not checked in AppSettings is reported as -1, which the notifier treats as
        // switched off.
        return new Settings(bands.lowChecked ? bands.lowThreshold : -1, bands.highChecked ? bands.highThreshold : -1,
                ALERT_INTERVAL_MINUTES, alerts);
    }

    void onBatteryChanged(Intent intent) {
        // The previous reading; every change event is decided by comparing it field by field with
        // the new one.
        BatteryInfo old = info;
        BatteryInfo now = BatteryInfo.fromIntent(intent);
        // The estimate is computed before publishing, so listeners never see a reading without its
        // time left.
        now.setTimeRemaining(estimateMinutesLeft(now, SystemClock.elapsedRealtime()));
        // Published before dispatch: listeners such as the alert-rule checker read
        // getBatteryInfo() inside their callbacks and must get this reading.
        info = now;

        boolean levelChanged = old.getPercent() != now.getPercent();
        // onBatteryUpdate fires on every broadcast, even when no field changed. The specific
        // callbacks follow only for fields that differ.
        for (BatteryStateListener l : listeners) {
            l.onBatteryUpdate();
            if (levelChanged) l.onLevelUpdated();
            if (old.getVoltage() != now.getVoltage()) l.onVoltageUpdated();
            if (old.getStatus() != now.getStatus()) l.onStatusUpdated();
            if (old.getPlugged() != now.getPlugged()) l.onPluggedChanged();
            if (old.getHealth() != now.getHealth()) l.onHealthUpdated();
        }
        for (SettingsCallback c : callbacks) {
            // Plug transitions use the raw plugged value, so any non-zero source counts as
            // plugged. Switching from USB to AC (2 to 1) raises neither event.
            if (old.getPlugged() == 0 && now.getPlugged() != 0) c.onChargingStarted();
            if (old.getPlugged() != 0 && now.getPlugged() == 0) c.onChargingStopped();
            if (levelChanged) c.onLevelChanged();
        }
    }

    /**
     * Minutes until empty (discharging) or full (charging), from how long the last percent took.
     * 0 while no full percent step has been seen in the current direction.
     */
    long estimateMinutesLeft(BatteryInfo now, long elapsedMillis) {
        boolean charging = now.isCharging();
        int level = now.getPercent();
        // A first call, or a switch between charging and discharging, discards the old rate and
        // sets a new reference point. The estimate then reads 0 until the next percent step in the
        // new direction.
        if (rateLevel < 0 || charging != rateCharging) {
            minutesPerPercent = 0;
            rateLevel = level;
            rateCharging = charging;
            rateTime = elapsedMillis;
        } else if (level != rateLevel) {
            // Minutes per percent over the last step, divided by the step size when several
            // percent pass at once. For example, 80% at 0 ms and 79% at 360000 ms gives 6.0. With
            // 79 left while discharging, the result is round(6.0 * 79) = 474 minutes.
            minutesPerPercent = (elapsedMillis - rateTime) / 60000.0 / Math.abs(level - rateLevel);
            rateLevel = level;
            rateTime = elapsedMillis;
        }
        // Charging counts toward 100 and discharging toward 0, so at 100% while charging or full
        // the estimate is 0.
        int percentLeft = charging ? 100 - level : level;
        return Math.round(minutesPerPercent * percentLeft);
    }
}
