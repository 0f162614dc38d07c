package com.belvidor.android.widgets.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import managers.IconSettings;
import resources.IdRes;
import resources.ThemeResIds;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void swatchStoresTheTheme() {
        SettingsActivity activity = start();
        activity.findViewById(IdRes.themeSwatch3).performClick();
        assertEquals(3, activity.getSharedPreferences("BatteryWidgetSettings", 0).getInt("theme", -1));
        assertEquals(ThemeResIds.themeStyle3, BatteryWidgetApplication.instance.getThemeResId());
    }

    @Test
    public void alertsSwitchTurnsTheAlertsOffAndOn() {
        SettingsActivity activity = start();
        CheckBox box = activity.findViewById(IdRes.alertsCheckBox);
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(IconSettings.getInstance(activity).isAlertsEnabled());
        box.performClick();
        assertTrue(IconSettings.getInstance(activity).isAlertsEnabled());
    }

    @Test
    public void fahrenheitBoxFlipsTheUnit() {
        SettingsActivity activity = start();
        activity.findViewById(IdRes.fahrenheitCheckBox).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("use_fahrenheit", false));
        activity.findViewById(IdRes.fahrenheitCheckBox).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("use_fahrenheit", true));
    }

    @Test
    public void rowsOpenThePickersAndTheAlertList() {
        SettingsActivity activity = start();
        int[] rows = {IdRes.iconPickerRow, IdRes.fontPickerRow, IdRes.fontSizeRow, IdRes.alertSettingsRow};
        Class<?>[] screens = {NotificationIconPickerActivity.class, FontPickerActivity.class, FontSizePickerActivity.class, AlertSettings.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // API 33 and later: the system's per-app language page
        activity.findViewById(IdRes.languageRow).performClick();
        Intent language = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_LOCALE_SETTINGS, language.getAction());
        assertEquals("package:" + activity.getPackageName(), language.getDataString());
    }
}
