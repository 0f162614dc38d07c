/*
 * Owns the app's two notification channels and everything posted on them. update or sync load the
 * thresholds and alert bits, and the first update also subscribes to BatteryMonitor level changes.
 * After that, every percent change redraws the status notification and runs the drain and
 * temperature window check. Rule alerts come in from the rule checker through showRuleAlert. Taps
 * on any notification go as broadcasts to ActionReceiver, which resolves the current instance and
 * forwards the action to the HistoryCallback.
 */
package notification;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import callbacks.HistoryCallback;
import callbacks.SyncCallback;
import listeners.SettingsCallback;
import managers.BatteryMonitor;
import managers.IconSettings;
import model.BatteryInfo;
import resources.StringIds;

/**
 * The battery notifications: the ongoing status-bar notification (percent, state and temperature in
 * °C or °F) and the alerts (fast drain, temperature spike, and the user's alert rules). Taps on them
 * are handed to the {@link HistoryCallback}; each sync ends with the {@link SyncCallback}.
 */
public class BatteryNotifier {
    public static final String STATUS_CHANNEL_ID = "battery_top_bar_channel_id";
    public static final String ALERT_CHANNEL_ID = "battery_alert_channel_id";
    /**
     * Alerts use 1101, 1102, or 1200 plus a rule id. Posting again under the same id replaces the
     * earlier notification.
     */
    public static final int STATUS_NOTIFICATION_ID = 1001;
    static final int DRAIN_NOTIFICATION_ID = 1101;
    static final int TEMPERATURE_NOTIFICATION_ID = 1102;
    /** Rule alerts are posted under this base plus the rule's id. */
    static final int RULE_NOTIFICATION_BASE = 1200;

    /** A drop of this many percent within the interval counts as a fast drain. */
    static final int DRAIN_PERCENT = 10;
    /** A rise of this many tenths of a degree within the interval counts as a temperature spike. */
    static final int TEMPERATURE_SPIKE = 50;

    static final String ACTION_OPEN_HISTORY = "com.belvidor.android.widgets.battery.action.OPEN_HISTORY";
    static final String ACTION_OPEN_POWER_USAGE = "com.belvidor.android.widgets.battery.action.OPEN_POWER_USAGE";
    static final String ACTION_REQUEST_PHONE_STATE = "com.belvidor.android.widgets.battery.action.REQUEST_PHONE_STATE";
    /** Time for the notification shade to close before the permission screen opens. */
    static final long PERMISSION_DELAY_MS = 500;

    private static BatteryNotifier instance;

    public static synchronized BatteryNotifier getInstance(Context context) {
        // A different application context builds a new notifier, which recreates the channels and
        // starts with no callbacks, thresholds or window.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new BatteryNotifier(context.getApplicationContext());
        }
        return instance;
    }

    /** Routes the notifications' taps to the notifier. */
    public static class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resolves the notifier through getInstance, so a tap still reaches it when the system
            // creates this receiver fresh.
            getInstance(context).handleAction(intent.getAction());
        }
    }

    private final Context appContext;
    private HistoryCallback historyCallback;
    private SyncCallback syncCallback;
    private boolean useFahrenheit = false;
    /**
     * Set once the level callback is added, so repeated update calls do not add more callbacks.
     */
    private boolean listening = false;

    private int lowThreshold = -1;
    private int highThreshold = -1;
    /**
     * Zero until update sets it. With 0, every later reading starts a new window in checkAlerts,
     * so no drain or spike alert fires.
     */
    private long intervalMs = 0;
    private int alertSetting = 0;

    // start of the current drain / temperature window
    private long windowStart = -1;
    /**
     * Percent and tenths of a degree at the window start; they are read only while windowStart is
     * 0 or more.
     */
    private int windowLevel;
    private int windowTemperature;

    private BatteryNotifier(Context appContext) {
        this.appContext = appContext;
        createChannels(appContext);
    }

    /** The two channels that the settings screen opens by id. */
    public static void createChannels(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Low importance keeps the ongoing status notification quiet, and the alert channel is
        // high importance so alerts can pop up. Creating a channel that already exists keeps the
        // user's choices for it.
        manager.createNotificationChannel(new NotificationChannel(STATUS_CHANNEL_ID,
                context.getString(StringIds.battery_notification_channel_name), NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel(ALERT_CHANNEL_ID,
                context.getString(StringIds.battery_alert_channel_name), NotificationManager.IMPORTANCE_HIGH));
    }

    public void setHistoryCallback(HistoryCallback callback) {
        this.historyCallback = callback;
    }

    public void setSyncCallback(SyncCallback callback) {
        this.syncCallback = callback;
    }

    /** Whether the user lets the app post notifications at all. */
    public boolean isEnabled() {
        return NotificationManagerCompat.from(appContext).areNotificationsEnabled();
    }

    public void setUseFahrenheit(boolean useFahrenheit) {
        this.useFahrenheit = useFahrenheit;
        // Redraws at once so the temperature text switches unit.
        refreshNotification();
    }

    /**
     * Applies the settings: the low and high bands colour the status notification, the interval is
     * the window of the drain and temperature alerts, alertSetting says which of them are on. An
     * update for the notification only (isNotification) raises no alert.
     */
    public void update(int lowThreshold, int highThreshold, long intervalMs, int alertSetting, boolean isNotification) {
        this.lowThreshold = lowThreshold;
        this.highThreshold = highThreshold;
        this.intervalMs = intervalMs;
        this.alertSetting = alertSetting;
        if (!listening) {
            listening = true;
            // Only percent changes drive this notifier. A temperature rise with no percent change
            // is not checked until the next percent change.
            BatteryMonitor.getInstance(appContext).addCallback(new SettingsCallback() {
                @Override
                public void onLevelChanged() {
                    onBatteryChanged();
                }
            });
        }
        refreshNotification();
        // A notification-only update redraws but leaves the alert window untouched.
        if (!isNotification) checkAlerts(BatteryMonitor.getInstance(appContext).getBatteryInfo(), SystemClock.elapsedRealtime());
    }

    /** Re-reads the notification settings, re-posts, and tells the sync callback. */
    public void sync() {
        // The interval is not part of these settings, so intervalMs keeps the value the last
        // update set.
        BatteryMonitor.Settings settings = BatteryMonitor.getInstance(appContext).getSettings();
        lowThreshold = settings.getLowThreshold();
        highThreshold = settings.getHighThreshold();
        alertSetting = settings.getAlertSetting();
        refreshNotification();
        if (syncCallback != null) syncCallback.onSynced();
    }

    void onBatteryChanged() {
        refreshNotification();
        checkAlerts(BatteryMonitor.getInstance(appContext).getBatteryInfo(), SystemClock.elapsedRealtime());
    }

    /** Posts the status notification when it is switched on, otherwise removes it. */
    public void refreshNotification() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(appContext);
        // The ALERT_PERCENT bit switches the ongoing notification itself. With it off, the
        // notification is removed and nothing else happens.
        if ((alertSetting & BatteryMonitor.ALERT_PERCENT) == 0) {
            manager.cancel(STATUS_NOTIFICATION_ID);
            return;
        }
        BatteryInfo info = BatteryMonitor.getInstance(appContext).getBatteryInfo();
        int percent = info.getPercent();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, STATUS_CHANNEL_ID)
                .setSmallIcon(IconSettings.getInstance(appContext).getIconDrawable())
                .setContentTitle(appContext.getString(StringIds.battery_notification_title, percent))
                .setContentText(appContext.getString(StringIds.battery_notification_text,
                        info.getStatusText(appContext), info.getTemperatureText(appContext, useFahrenheit)))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(actionIntent(ACTION_OPEN_HISTORY));
        // Low wins over high. For example, with low 20 and high 80, 15% is red, 85% is green and
        // 50% is uncoloured; -1 turns a band off.
        if (lowThreshold >= 0 && percent < lowThreshold) builder.setColor(Color.RED);
        else if (highThreshold >= 0 && percent >= highThreshold) builder.setColor(Color.GREEN);
        // The extra action appears only while READ_PHONE_STATE is not granted. Its tap asks for
        // the permission after PERMISSION_DELAY_MS.
        if (appContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            builder.addAction(0, appContext.getString(StringIds.battery_notification_phone_action), actionIntent(ACTION_REQUEST_PHONE_STATE));
        }
        // The same id each time, so this replaces the previous status notification;
        // setOnlyAlertOnce keeps the updates from sounding again.
        manager.notify(STATUS_NOTIFICATION_ID, builder.build());
    }

    /** Fast drain and temperature spike, each measured from the start of the current window. */
    void checkAlerts(BatteryInfo info, long now) {
        // A new window starts on the first reading, once the interval has passed, or on any
        // reading while charging. The reading that starts a window is never compared.
        if (windowStart < 0 || now - windowStart > intervalMs || info.isCharging()) {
            windowStart = now;
            windowLevel = info.getPercent();
            windowTemperature = info.getTemperature();
            return;
        }
        // The switch is checked after the window logic, so windows keep rolling while alerts are
        // off.
        if (!IconSettings.getInstance(appContext).isAlertsEnabled()) return;
        // Whole minutes, truncated: 25.9 minutes shows as 25.
        int minutes = (int) ((now - windowStart) / 60000);
        // Example: a window starts at 60%, and 25 minutes later the battery is at 49%. The drop of
        // 11 is at least 10, so a drain alert reports 11 and 25. Drain is tested first, so one
        // reading raises at most one of the two alerts.
        if ((alertSetting & BatteryMonitor.ALERT_DRAIN) != 0 && windowLevel - info.getPercent() >= DRAIN_PERCENT) {
            showAlert(DRAIN_NOTIFICATION_ID, appContext.getString(StringIds.battery_alert_drain, windowLevel - info.getPercent(), minutes));
            // Clearing the window makes the next reading start a new one, so the same drop is not
            // reported again.
            windowStart = -1;
        } else if ((alertSetting & BatteryMonitor.ALERT_TEMPERATURE) != 0 && info.getTemperature() - windowTemperature >= TEMPERATURE_SPIKE) {
            showAlert(TEMPERATURE_NOTIFICATION_ID, appContext.getString(StringIds.battery_alert_temperature,
                    BatteryInfo.formatTemperature(info.getTemperature(), useFahrenheit)));
            windowStart = -1;
        }
    }

    /** An alert on the alert channel; a tap opens the system's battery usage screen. */
    public void showAlert(int notificationId, String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, ALERT_CHANNEL_ID)
                .setSmallIcon(IconSettings.getInstance(appContext).getIconDrawable())
                .setContentTitle(text)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(actionIntent(ACTION_OPEN_POWER_USAGE));
        NotificationManagerCompat.from(appContext).notify(notificationId, builder.build());
    }

    /** Shows the alert of one of the user's alert rules. */
    public void showRuleAlert(int ruleId, String text) {
        // Rule 7 posts under 1207, and a later alert for the same rule replaces it.
        showAlert(RULE_NOTIFICATION_BASE + ruleId, text);
    }

    /** Removes every alert on screen; the status notification stays. */
    public void cancelAlerts() {
        NotificationManager manager = appContext.getSystemService(NotificationManager.class);
        // getActiveNotifications lists only this app's notifications. Those on the alert channel,
        // other than the status id, are cancelled.
        for (android.service.notification.StatusBarNotification n : manager.getActiveNotifications()) {
            if (n.getId() != STATUS_NOTIFICATION_ID && ALERT_CHANNEL_ID.equals(n.getNotification().getChannelId())) {
                manager.cancel(n.getId());
            }
        }
    }

    void handleAction(String action) {
        // Without a history callback, or for an intent without an action, the tap is dropped.
        if (historyCallback == null || action == null) return;
        switch (action) {
            case ACTION_OPEN_HISTORY: historyCallback.openHistory(); break;
            case ACTION_OPEN_POWER_USAGE: historyCallback.openPowerUsage(); break;
            case ACTION_REQUEST_PHONE_STATE: historyCallback.requestPhoneStatePermission(PERMISSION_DELAY_MS); break;
            default: break;
        }
    }

    private PendingIntent actionIntent(String action) {
        Intent intent = new Intent(appContext, ActionReceiver.class).setAction(action);
        // The action's hash serves as the request code. The explicit component limits delivery to
        // ActionReceiver, and FLAG_IMMUTABLE stops others from filling in the intent.
        return PendingIntent.getBroadcast(appContext, action.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
