/*
 * Robolectric tests for SettingsActivity. Each test starts a fresh instance, clicks rows, swatches
 * or check boxes, and checks the stored setting or the intent the click started. Started intents
 * are popped one at a time from the activity shadow through opened(). The last test also opens the
 * consent dialog and a hidden device-info panel reached by repeated taps on the version row. That
 * panel's broadcast is only received once the app holds its log permission.
 */
package com.belvidor.android.widgets.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import billing.PurchaseActivity;

import managers.IconSettings;
import resources.IdRes;
import resources.StringRes;
import resources.ThemeResIds;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity start() {
        // setup() brings the activity to resumed and visible, and each test builds its own
        // instance.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void swatchStoresTheTheme() {
        SettingsActivity activity = start();
        // Swatch 3 stores 3 under theme in BatteryWidgetSettings and must switch the application's
        // theme resource at once.
        activity.findViewById(IdRes.themeSwatch3).performClick();
        assertEquals(3, activity.getSharedPreferences("BatteryWidgetSettings", 0).getInt("theme", -1));
        assertEquals(ThemeResIds.themeStyle3, BatteryWidgetApplication.instance.getThemeResId());
    }

    @Test
    public void alertsSwitchTurnsTheAlertsOffAndOn() {
        SettingsActivity activity = start();
        CheckBox box = activity.findViewById(IdRes.alertsCheckBox);
        // Alerts start enabled, and each click flips the IconSettings value.
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(IconSettings.getInstance(activity).isAlertsEnabled());
        box.performClick();
        assertTrue(IconSettings.getInstance(activity).isAlertsEnabled());
    }

    @Test
    public void togglesStoreTheirSettings() {
        SettingsActivity activity = start();
        int[] boxes = {IdRes.percentCheckBox, IdRes.drainCheckBox, IdRes.tempSpikeCheckBox, IdRes.pushCheckBox, IdRes.fahrenheitCheckBox};
        // Each box is clicked once from its default. The three notification boxes and Fahrenheit
        // start off and turn on, while push starts on and turns off. A second Fahrenheit click
        // turns it off again.
        for (int box : boxes) activity.findViewById(box).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("BATTERY_PERCENT_NOTIFICATION", false));
        assertTrue(prefs.getBoolean("HIGH_BATTERY_DRAIN_NOTIFICATION", false));
        assertTrue(prefs.getBoolean("BATTERY_TEMP_SPIKE_NOTIFICATION", false));
        assertFalse(prefs.getBoolean("pref_send_push_notification", true));
        assertTrue(prefs.getBoolean("use_fahrenheit", false));
        activity.findViewById(IdRes.fahrenheitCheckBox).performClick();
        assertFalse(prefs.getBoolean("use_fahrenheit", true));
    }

    private static Intent opened(SettingsActivity activity, int row) {
        // Clicks the row and pops the next started intent, or null if the click started nothing.
        activity.findViewById(row).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsOpenThePickersTheAlertListLinksBillingAndChannelPages() {
        SettingsActivity activity = start();
        // rows[i] must start screens[i]; the two arrays are paired by index.
        int[] rows = {IdRes.iconPickerRow, IdRes.fontPickerRow, IdRes.fontSizeRow, IdRes.alertSettingsRow};
        Class<?>[] screens = {NotificationIconPickerActivity.class, FontPickerActivity.class, FontSizePickerActivity.class, AlertSettings.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), opened(activity, rows[i]).getComponent().getClassName());
        }
        // API 33 and later: the system's per-app language page
        Intent language = opened(activity, IdRes.languageRow);
        assertEquals(Settings.ACTION_APP_LOCALE_SETTINGS, language.getAction());
        assertEquals("package:" + activity.getPackageName(), language.getDataString());

        // Rate opens the store page for the package. Contact wraps a mail intent in a chooser, so
        // its subject is read from EXTRA_INTENT.
        assertEquals("market://details?id=" + activity.getPackageName(), opened(activity, IdRes.rateRow).getDataString());
        Intent mail = opened(activity, IdRes.contactRow).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(StringRes.contactSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(StringRes.websiteUrl), opened(activity, IdRes.websiteRow).getDataString());
        assertEquals(activity.getString(StringRes.privacyPolicyUrl), opened(activity, IdRes.privacyRow).getDataString());
        // Trial and restore both start the purchase screen and are told apart by EXTRA_MODE.
        assertEquals(PurchaseActivity.MODE_TRIAL, opened(activity, IdRes.trialRow).getStringExtra(PurchaseActivity.EXTRA_MODE));
        assertEquals(PurchaseActivity.MODE_RESTORE, opened(activity, IdRes.restoreRow).getStringExtra(PurchaseActivity.EXTRA_MODE));

        // Each row opens the system settings for one notification channel, named by
        // EXTRA_CHANNEL_ID.
        int[] channelRows = {IdRes.notificationSettingsRow, IdRes.alertChannelRow, IdRes.cleverTapChannelRow};
        String[] channels = {"battery_top_bar_channel_id", "battery_alert_channel_id", "clevertap_channel_id"};
        for (int i = 0; i < channelRows.length; i++) {
            assertEquals(channels[i], opened(activity, channelRows[i]).getStringExtra(Settings.EXTRA_CHANNEL_ID));
        }
    }

    @Test
    public void consentRowReopensTheLayerAndVersionTapsShowTheDeviceInfo() {
        // Starts the consent SDK first so the consent row has a layer to show. The idle lets the
        // dialog appear.
        BatteryWidgetApplication.instance.initM2Sdk();
        SettingsActivity activity = start();
        activity.findViewById(IdRes.consentRow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the taps broadcast the device info only to receivers holding the log permission
        List<String> logged = new ArrayList<>();
        // Registered as exported for the log-data action, it records the data extra of every
        // broadcast it receives.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { logged.add(intent.getStringExtra("com.pelmelix.sdk.data")); }
        }, new IntentFilter("com.pelmelix.sdk.LogData"), Context.RECEIVER_EXPORTED);
        View panel = activity.findViewById(IdRes.hiddenPanel);
        // Six taps reveal the panel. Its info text must be a line of digits followed by one token
        // without spaces.
        for (int i = 0; i < 6; i++) activity.findViewById(IdRes.versionTap).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        String info = ((TextView) activity.findViewById(IdRes.deviceInfo)).getText().toString();
        assertTrue(info.matches("\\d+\n\\S+"));
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so that any broadcast sent would be delivered; nothing arrives while the app
        // lacks the log permission.
        assertTrue(logged.isEmpty());
        // With the permission granted, a seventh tap must deliver the same info exactly once.
        shadowOf(activity.getApplication()).grantPermissions(activity.getPackageName() + ".permission.LOG_DATA");
        activity.findViewById(IdRes.versionTap).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(info), logged);
        // Four more taps, eleven in all, hide the panel again.
        for (int i = 0; i < 4; i++) activity.findViewById(IdRes.versionTap).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }
}
