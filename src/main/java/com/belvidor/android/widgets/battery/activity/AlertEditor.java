/*
 * Preference screen for editing one battery alert row in AlertDatabase, chosen by the
 * "com.example.batterywidget.AlertId" intent extra. onCreate forces the app's language into the
 * resource configuration, applies theme colours, opens a cursor on the row and loads it into
 * AlertSettings. It then binds the enabled, type and threshold preferences. Each edit is written
 * straight to the database through AlertSettings setters, with no separate save step. The cursor
 * is deactivated on pause, requeried and reloaded on resume, and closed with the database on
 * destroy. After a restart the activity recreates itself if the app language has changed.
 */
package com.belvidor.android.widgets.battery.activity;

import managers.AlertDatabase;
import managers.PrefsManager;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import java.util.Locale;

import resources.ArrayRes;
import resources.AttrRes;
import resources.ColorRes;
import resources.IdRes;
import resources.MenuRes;
import resources.StringRes;
import res.XmlRes;

@SuppressWarnings("deprecation")
public class AlertEditor extends PreferenceActivity {

    /**
     * Set in onStart and compared in onRestart to detect a language change made elsewhere while
     * this screen was hidden.
     */
    private Locale locale;
    private AlertDatabase database;
    /**
     * AlertSettings reads whatever row this cursor is on, so the cursor must sit on the alert's
     * row before every reload.
     */
    private Cursor cursor;
    private AlertSettings alertSettings;
    private PreferenceScreen preferenceScreen;

    /**
     * Builds a Locale from the app language code alone, with no country part; the context argument
     * is not used.
     */
    public static Locale getAppLocale(Context context) {
        BatteryWidgetApplication app = BatteryWidgetApplication.instance;
        return new Locale(app.getLanguageCode());
    }

    /**
     * Fills the threshold list for the current alert type; other types disable the list and keep
     * the stored threshold. With reset true, a default is also written to the database. For
     * example, switching to "level_drop" stores values[1], "level_rise" stores values[17] and
     * "temp_rise" stores values[5]. The level arrays therefore need at least 18 items and the
     * temperature arrays at least 6.
     */
    private void updateThresholdPreference(boolean reset) {
        ListPreference listPreference = (ListPreference) preferenceScreen.findPreference("threshold");
        if (alertSettings.type.equals("temp_rise")) {

            String[] values = getResources().getStringArray(ArrayRes.temp_threshold_values);
            String[] entries = getResources().getStringArray(ArrayRes.temp_threshold_entries);

            listPreference.setEntries(entries);
            listPreference.setEntryValues(values);
            listPreference.setEnabled(true);

            if (reset) {
                alertSettings.setThreshold(values[5]);
                listPreference.setValue(alertSettings.threshold);
            }

        } else if (alertSettings.type.equals("level_drop") || alertSettings.type.equals("level_rise")) {
            String[] values = getResources().getStringArray(ArrayRes.level_threshold_values);
            String[] entries = getResources().getStringArray(ArrayRes.level_threshold_entries);
            listPreference.setEntries(entries);
            listPreference.setEntryValues(values);
            listPreference.setEnabled(true);

            if (reset)
            {
                if (alertSettings.type.equals("level_drop")) alertSettings.setThreshold(values[1]);
                else    alertSettings.setThreshold(values[17]);

                listPreference.setValue(alertSettings.threshold);
            }
        } else {

            listPreference.setEnabled(false);
        }
        // Runs after the enabled state changes so that a disabled list shows the disabled text
        // instead of a stale value.
        updateSummary(listPreference);
    }

    private void bindPreferences() {
        CheckBoxPreference enabledPref = (CheckBoxPreference) preferenceScreen.findPreference("enabled");

        TypedValue typedValue = new TypedValue();
        // Resolved once here and reused as the colour for all three preference titles.
        getTheme().resolveAttribute(AttrRes.title_color, typedValue, true);

        SpannableString enabledTitle = new SpannableString(getString(StringRes.alert_enabled_title));
        enabledTitle.setSpan(new ForegroundColorSpan(getResources().getColor(typedValue.resourceId)), 0, enabledTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        enabledPref.setChecked(alertSettings.enabled);
        enabledPref.setTitle(enabledTitle);
        enabledPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                alertSettings.setEnabled((Boolean) newValue);
                // Returning true lets the checkbox update its own checked state; the database was
                // already written by setEnabled.
                return true;
            }
        });

        SpannableString typeTitle = new SpannableString(getString(StringRes.alert_type_title));


        typeTitle.setSpan(new ForegroundColorSpan(getResources().getColor(typedValue.resourceId)), 0, typeTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ListPreference typePref = (ListPreference) preferenceScreen.findPreference("type");
        typePref.setValue(alertSettings.type);
        typePref.setTitle(typeTitle);
        updateSummary(typePref);
        typePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Choosing the same type again returns early, so no database write happens and the
                // threshold is not reset.
                if (alertSettings.type.equals(newValue) == true)
                    return false;

                alertSettings.setType((String) newValue);

                final ListPreference listPreference = (ListPreference) preference;
                listPreference.setValue((String) newValue);
                updateSummary(listPreference);
                updateThresholdPreference(true);
                // Returning false stops the framework from applying the change a second time; the
                // value and summary were already set by hand above.
                return false;
            }
        });

        SpannableString thresholdTitle = new SpannableString(getString(StringRes.alert_threshold_title));
        thresholdTitle.setSpan(new ForegroundColorSpan(getResources().getColor(typedValue.resourceId)), 0, thresholdTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ListPreference thresholdPref = (ListPreference) preferenceScreen.findPreference("threshold");
        // Entries must be loaded before setValue so the stored threshold matches one of them;
        // reset is false so opening the screen never overwrites the saved threshold.
        updateThresholdPreference(false);
        thresholdPref.setValue(alertSettings.threshold);
        thresholdPref.setTitle(thresholdTitle);
        updateSummary(thresholdPref);
        thresholdPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (alertSettings.threshold.equals(newValue) == true)
                    return false;

                alertSettings.setThreshold((String) newValue);

                final ListPreference listPreference = (ListPreference) preference;
                listPreference.setValue((String) newValue);
                updateSummary(listPreference);
                return false;
            }
        });

    }

    /**
     * Every "%" is removed from the entry, so "15%" becomes "15". ListPreference runs its summary
     * through String.format, so a literal percent sign could be read as a format specifier.
     */
    private void updateSummary(ListPreference preference) {
        if (preference.isEnabled()) {
            String entry = (String) preference.getEntry();
            if (entry != null)
                entry = entry.replace("%","");
            preference.setSummary("" + getString(StringRes.alert_summary_prefix) + entry);

        } else {
            preference.setSummary(getString(StringRes.alert_summary_disabled));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The framework Material Light theme is set before super.onCreate; the app's own theme
        // replaces it further down, after the locale change.
        setTheme(android.R.style.Theme_Material_Light);
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except 26 (Android 8.0).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Apply the app's chosen language to this activity's configuration

        String lang = BatteryWidgetApplication.instance.getLanguageCode();
        Configuration config = new Configuration(getResources().getConfiguration());

        // A code containing "zh" becomes zh_TW if it also contains "TW" and zh_CN if it contains
        // "CN"; otherwise the locale is left unchanged. Other codes of two or more characters,
        // such as "pt", become a language-only locale. Shorter codes keep the device locale.
        if (lang.contains("zh")) {
            if (lang.contains("TW"))
                config.locale = new Locale("zh", "TW");
            else
            if (lang.contains("CN"))
                config.locale = new Locale("zh", "CN");
        } else {
            if (lang.length() > 1) config.locale = new Locale(lang);
        }

        // This must happen before addPreferencesFromResource and getString below, so that titles
        // and summaries load in the chosen language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        setTheme(BatteryWidgetApplication.instance.getThemeResId());

        TypedValue typedValue = new TypedValue();
        int resId;
        getTheme().resolveAttribute(AttrRes.primary_color, typedValue, true);
        resId = typedValue.resourceId;
        database = new AlertDatabase(getApplicationContext());
        final int alertId = getIntent().getIntExtra("com.example.batterywidget.AlertId", -1);
        // AlertSettings is built straight after and reads the cursor at its current position, so
        // the cursor returned here has to be on the alert's row.
        cursor = database.queryAlert(alertId);

        alertSettings = new AlertSettings();
        getWindow().setStatusBarColor(getResources().getColor(resId));
        getWindow().setNavigationBarColor(getResources().getColor(ColorRes.navigation_bar));

        SpannableString title = new SpannableString(getString(StringRes.alert_editor_title));
        title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setTitle(title);

        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(resId)));

        addPreferencesFromResource(XmlRes.alert_preferences);
        preferenceScreen = getPreferenceScreen();

        bindPreferences();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.alert_editor, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the database that produced it.
        cursor.close();
        database.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == IdRes.menu_delete_alert) {
            // Deletes by the id read from column 0, then finish leaves the screen, since there is
            // nothing left to edit.
            database.deleteAlert(alertSettings.alertId);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the cursor's data while paused; onResume requeries it before it is read again.
        cursor.deactivate();
        PrefsManager.refresh();
    }

    @Override
    protected void onRestart() {
        // The locale is read before super.onRestart and compared with the value saved by the
        // previous onStart, because onRestart runs before the next onStart.
        Locale newLocale = getAppLocale(this);
        super.onRestart();
        if (!newLocale.equals(locale)) {
            locale = newLocale;
            this.recreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requery refreshes the row, and moveToFirst repositions the cursor before reload reads
        // columns, so changes made elsewhere show up here.
        cursor.requery();
        cursor.moveToFirst();
        alertSettings.reload();
        PrefsManager.refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        locale = getResources().getConfiguration().locale;
    }

    /**
     * In-memory copy of one alert row, read by column position: 0 id, 1 enabled, 2 type, 3
     * threshold, 4 name, 5 renotify, 6 vibrate. Integer flags count as true only when they equal
     * 1. Each setter updates the field and writes it to the database at once.
     */
    private class AlertSettings {

        public int alertId;
        public String type;
        public boolean enabled;
        public String threshold;
        public String name;
        public boolean renotify;
        public boolean vibrate;

        /**
         * Reads the cursor immediately, so an instance can only be created after the cursor field
         * is assigned and positioned.
         */
        public AlertSettings() {
            reload();
        }

        public void reload() {
            alertId = cursor.getInt(0);
            type = cursor.getString(2);
            threshold = cursor.getString(3);
            name = cursor.getString(4);
            enabled = cursor.getInt(1) == 1;
            renotify = cursor.getInt(5) == 1;
            vibrate = cursor.getInt(6) == 1;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            database.setEnabled(alertId, this.enabled);
        }

        public void setThreshold(String threshold) {
            this.threshold = threshold;
            database.setThreshold(alertId, this.threshold);
        }

        public void setType(String type) {
            this.type = type;
            database.setType(alertId, this.type);
        }

    }

}
