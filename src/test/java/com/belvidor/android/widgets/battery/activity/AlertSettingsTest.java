/*
 * Exercises the alert list and alert editor screens against the real AlertDatabase. The list's add
 * button creates an alert and starts the editor with the alert's id as an extra. The editor's
 * preference change listeners write each change straight to the database, and the list toggles and
 * deletes rows through clicks and its context menu. One test also starts BatteryMonitor to show
 * that an edited threshold takes effect on the next battery broadcast. Stored values are read back
 * by column rather than through the screens, so the assertions check persistence and not only the
 * UI.
 */
package com.belvidor.android.widgets.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import managers.AlertDatabase;
import managers.BatteryMonitor;
import managers.PrefsManager;
import resources.IdRes;

@RunWith(RobolectricTestRunner.class)
public class AlertSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns columns 1 to 3 of the alert's row as strings, used here as enabled flag, type and
     * threshold in that order, or null when no row has that id, which is how deletion is detected;
     * try-with-resources closes the cursor.
     */
    private String[] stored(int id) {
        try (Cursor c = new AlertDatabase(app).queryAlert(id)) {
            return c.getCount() == 0 ? null : new String[]{c.getString(1), c.getString(2), c.getString(3)};
        }
    }

    /** Adds an alert through the list screen and opens the editor the way the list does. */
    private ActivityController<AlertEditor> addAlert(AlertSettings list) {
        // Clicking add is what inserts the alert; the started intent is only recorded, so the
        // editor is built from that same intent to work on the id the list chose.
        list.findViewById(IdRes.alertAddButton).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(AlertEditor.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AlertEditor.class, intent).setup();
    }

    /**
     * Invokes the listener directly, so the test sees exactly what the editor does on a change,
     * including the database write and the summary update.
     */
    private static void change(Preference preference, Object value) {
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    private static int alertId(Intent intent) {
        // -1 marks a missing extra; the key must match the one the list puts on the editor intent.
        return intent.getIntExtra("com.example.batterywidget.AlertId", -1);
    }

    @Test
    public void anAlertAddedAndEditedIsStoredAndTheRulesAreReloaded() {
        // Enabling and starting the monitor up front means the battery broadcast sent later
        // reaches the alert rules.
        PrefsManager.getInstance(app).setEnabled(true);
        BatteryMonitor.getInstance(app).start();
        AlertSettings list = Robolectric.buildActivity(AlertSettings.class).setup().get();
        ActivityController<AlertEditor> editor = addAlert(list);
        int id = alertId(editor.getIntent());

        ListPreference threshold = (ListPreference) editor.get().findPreference("threshold");
        change(threshold, "30");
        assertEquals("30", stored(id)[2]);
        // Pausing the editor reloads the rules; the threshold of 30 set above is then crossed by a
        // reading of 25.
        editor.pause();

        // the reloaded rule fires at the next battery reading below its threshold
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 25)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Idling the main looper delivers the sticky broadcast to its receivers before
        // notifications are inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        boolean alerted = false;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // Matches by channel rather than notification id, so any notification on the alert
            // channel satisfies the check.
            alerted |= "battery_alert_channel_id".equals(n.getChannelId());
        }
        assertTrue(alerted);
    }

    @Test
    public void theListTogglesAndDeletesAlerts() {
        AlertDatabase db = new AlertDatabase(app);
        // The new row holds the stored defaults, which the row text renders as a level drop at
        // 15%.
        int id = db.addAlert();
        AlertSettings list = Robolectric.buildActivity(AlertSettings.class).setup().get();
        LinearLayout rows = list.findViewById(IdRes.alertSettingsContainer);
        assertEquals(1, rows.getChildCount());
        assertEquals("Battery level drops to 15%", ((TextView) rows.findViewById(IdRes.alertRowText)).getText().toString());

        // Clicking the check area flips the enabled flag of the enabled default to "0" in the
        // database.
        rows.findViewById(IdRes.alertRowCheckLayout).performClick();
        assertEquals("0", stored(id)[0]);

        // The long click makes this row the context menu target, so the delete item selected next
        // removes both the database row and the view row.
        rows.findViewById(IdRes.alertRowLayout).performLongClick();
        list.onContextItemSelected(new RoboMenuItem(IdRes.alertRowContextDelete));
        assertEquals(null, stored(id));
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void editorStoresEnabledFlagAndTypeAndDeletes() {
        AlertSettings list = Robolectric.buildActivity(AlertSettings.class).setup().get();
        ActivityController<AlertEditor> editor = addAlert(list);
        AlertEditor screen = editor.get();
        int id = alertId(editor.getIntent());

        // The enabled preference passes a Boolean, and false is stored as "0".
        change(screen.findPreference("enabled"), false);
        assertEquals("0", stored(id)[0]);

        ListPreference type = (ListPreference) screen.findPreference("type");
        change(type, "temp_rise");
        assertEquals("temp_rise", stored(id)[1]);

        // the delete item sits in the editor's action bar
        assertTrue(screen.getActionBar().isShowing());
        // True means the editor handled the delete item: the row is removed and the editor
        // finishes.
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(IdRes.menu_delete_alert)));
        assertEquals(null, stored(id));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNewTypeResetsTheThresholdToItsDefault() {
        AlertSettings list = Robolectric.buildActivity(AlertSettings.class).setup().get();
        ActivityController<AlertEditor> editor = addAlert(list);
        int id = alertId(editor.getIntent());
        ListPreference type = (ListPreference) editor.get().findPreference("type");
        ListPreference threshold = (ListPreference) editor.get().findPreference("threshold");

        // Each type switch writes that type's default threshold: 400 for temp_rise, summarised as
        // 40 °C, so temperatures are stored in tenths of a degree; 90 for level_rise; 10 for
        // level_drop.
        change(type, "temp_rise");
        assertEquals("400", stored(id)[2]);
        assertEquals("Alert at 40 °C", threshold.getSummary().toString());
        change(type, "level_rise");
        assertEquals("90", stored(id)[2]);
        assertEquals("Alert at 90", threshold.getSummary().toString());
        change(type, "level_drop");
        assertEquals("10", stored(id)[2]);
        // the same type again keeps the threshold the user picked
        change(threshold, "50");
        change(type, "level_drop");
        assertEquals("50", stored(id)[2]);
    }
}
