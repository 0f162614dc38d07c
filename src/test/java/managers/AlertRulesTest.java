/*
 * Tests battery alert rules end to end and in parts. Battery states go out as sticky broadcasts,
 * the main looper is idled so receivers act, and the notification with id 1200 plus the rule id is
 * read back. It checks that a rule alerts only on the reading where it starts to hold and that
 * disabled, cancelled alerts raise nothing. It also checks rule conditions and temperature text
 * for a reading, and the time-left estimate from the last one-percent step.
 */
package managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import model.BatteryInfo;

@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    private void battery(int level, int status, int temperature) {
        // Sent as sticky, so a later registration still gets the last battery state.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification ruleAlert(int id) {
        return shadowOf(notifications).getNotification(1200 + id);
    }

    @Test
    public void enabledRuleRaisesItsAlertOnceWhenItStartsToHold() {
        AlertDatabase db = new AlertDatabase(context);
        int id = db.addAlert(); // battery low at 15 %
        db.close();
        // Rules are reloaded after the database change so that the new rule takes part.
        PrefsManager.refresh();

        battery(16, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        assertNull(ruleAlert(id));
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        Notification alert = ruleAlert(id);
        assertEquals("battery_alert_channel_id", alert.getChannelId());
        assertEquals("Battery low: 15%", alert.extras.getString(Notification.EXTRA_TITLE));

        notifications.cancelAll();
        // The alert was cleared and the rule still holds at 14 %, yet nothing is raised again.
        battery(14, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        assertNull(ruleAlert(id));
    }

    @Test
    public void cancelledAlertsRaiseNothing() {
        AlertDatabase db = new AlertDatabase(context);
        int id = db.addAlert();
        db.close();
        IconSettings.getInstance(context).setAlertsEnabled(false);
        IconSettings.getInstance(context).cancelAlerts();
        battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING, 300);
        assertNull(ruleAlert(id));
    }

    @Test
    public void ruleConditionsFollowChargingAndTemperature() {
        BatteryInfo charging = BatteryInfo.fromIntent(new Intent().putExtra(BatteryManager.EXTRA_LEVEL, 90)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING).putExtra(BatteryManager.EXTRA_TEMPERATURE, 451));
        // The reading is 90 % and charging. The drop rule at 95 does not hold even though 90 is
        // below 95, the rise rule at 90 holds at exactly 90, and 451 tenths passes 450.
        assertFalse(PrefsManager.holds(new PrefsManager.Rule(1, "level_drop", 95, false), charging));
        assertTrue(PrefsManager.holds(new PrefsManager.Rule(1, "level_rise", 90, false), charging));
        assertTrue(PrefsManager.holds(new PrefsManager.Rule(1, "temp_rise", 450, false), charging));
        assertEquals("45.1°C", charging.getTemperatureText(context, false));
        // 45.1 °C is 45.1 × 9 / 5 + 32 = 113.18 °F, shown to one decimal.
        assertEquals("113.2°F", charging.getTemperatureText(context, true));
    }

    @Test
    public void timeLeftComesFromTheLastPercentStep() {
        BatteryMonitor monitor = BatteryMonitor.getInstance(context);
        Intent discharging = new Intent().putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The same intent is reused, and each putExtra replaces the level: 50 % first, then 49 %.
        assertEquals(0, monitor.estimateMinutesLeft(BatteryInfo.fromIntent(discharging.putExtra(BatteryManager.EXTRA_LEVEL, 50)), 0));
        // one percent in 6 minutes: 49 % left lasts 294 minutes
        assertEquals(294, monitor.estimateMinutesLeft(BatteryInfo.fromIntent(discharging.putExtra(BatteryManager.EXTRA_LEVEL, 49)), 360_000));
        Intent charging = new Intent().putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // While charging the estimate is 0, even when a step time is given.
        assertEquals(0, monitor.estimateMinutesLeft(BatteryInfo.fromIntent(charging.putExtra(BatteryManager.EXTRA_LEVEL, 49)), 400_000));
    }
}
