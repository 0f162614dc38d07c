/*
 * Holds string resource ids as constants. Each is resolved through Context.getString, so the text
 * follows the current locale. Groups share a prefix: home notification channel and content,
 * battery status names, battery notification and alert texts, and the consent dialog's title,
 * message and two buttons.
 */
package resources;

import com.belvidor.android.widgets.battery.R;

/** The app's string resources, under the names the code uses. */
public final class StringIds {
    public static final int disallowSearchEngine = R.string.disallowSearchEngine;
    public static final int homeNotificationChannelDescription = R.string.homeNotificationChannelDescription;
    public static final int homeNotificationChannelName = R.string.homeNotificationChannelName;
    public static final int homeNotificationText = R.string.homeNotificationText;
    public static final int homeNotificationTitle = R.string.homeNotificationTitle;
    public static final int m2ApiKey = R.string.m2ApiKey;
    public static final int m2AppName = R.string.m2AppName;
    /**
     * Holds five battery status strings, one for each status name listed here.
     */
    public static final int battery_status_charging = R.string.battery_status_charging;
    public static final int battery_status_discharging = R.string.battery_status_discharging;
    public static final int battery_status_full = R.string.battery_status_full;
    public static final int battery_status_not_charging = R.string.battery_status_not_charging;
    public static final int battery_status_unknown = R.string.battery_status_unknown;
    /**
     * Holds two channel names, one for ongoing battery notifications and one for alerts.
     */
    public static final int battery_notification_channel_name = R.string.battery_notification_channel_name;
    public static final int battery_alert_channel_name = R.string.battery_alert_channel_name;
    public static final int battery_notification_title = R.string.battery_notification_title;
    public static final int battery_notification_text = R.string.battery_notification_text;
    /**
     * Holds four alert texts: low, high, temperature and drain.
     */
    public static final int battery_alert_low = R.string.battery_alert_low;
    public static final int battery_alert_high = R.string.battery_alert_high;
    public static final int battery_alert_temperature = R.string.battery_alert_temperature;
    public static final int battery_alert_drain = R.string.battery_alert_drain;
    public static final int push_channel_name = R.string.push_channel_name;
    public static final int battery_notification_phone_action = R.string.battery_notification_phone_action;
    /**
     * consent_accept and consent_reject label the consent dialog's two buttons.
     */
    public static final int consent_title = R.string.consent_title;
    public static final int consent_message = R.string.consent_message;
    public static final int consent_accept = R.string.consent_accept;
    public static final int consent_reject = R.string.consent_reject;

    private StringIds() {
    }
}
