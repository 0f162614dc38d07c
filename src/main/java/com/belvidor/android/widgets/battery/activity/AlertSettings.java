/*
 * Shows the stored battery alerts as a list of rows, lets the user enable, disable, delete or add
 * an alert, and opens an editor activity for a row or a newly added alert. One cursor over the
 * alert database is the shared state: every rebuild binds rows from its current position, and a
 * requery makes the registered observer rebuild all rows. The cursor is opened in onCreate,
 * requeried in onResume, deactivated in onPause and closed in onDestroy. The language locale
 * recorded in onStart is compared in onRestart to decide whether to recreate the activity.
 */
package com.belvidor.android.widgets.battery.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import java.util.Locale;

import managers.AlertDatabase;
import managers.PrefsManager;

import model.BatteryInfo;

import resources.AttrRes;
import resources.ArrayRes;
import resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutIds;
import resources.MenuRes;
import resources.StringRes;

public class AlertSettings extends Activity {
    private LinearLayout container;
    private AlertDatabase alertDb;
    /**
     * Alert id of the row whose context menu was opened last; onContextItemSelected deletes this
     * id.
     */
    private int selectedId;
    /**
     * Columns are read by index in bindRow: 0 id, 1 enabled flag (1 means on), 2 alert type, 3
     * value.
     */
    private Cursor cursor;
    private LayoutInflater inflater;
    /**
     * Index of that row inside the container, used to place focus after a delete.
     */
    private int selectedPosition;

    private Context appContext;

    // Background transition of the row that is currently shown as pressed.
    private TransitionDrawable pressedTransition = null;

    // This makes sure that if the underlying data changes, we update
    private class DataChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            // The list is rebuilt from scratch, so each requery after a delete, on resume or after
            // a failed add redraws every row.
            rebuildRows();
        }
    }

    public static Locale currentLocale(Context context) {
        // Built from the app's language code only; the context argument is not read.
        String languageCode = BatteryWidgetApplication.instance.getLanguageCode();
        return new Locale(languageCode);
    }

    private Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except O.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // setup our locale
        String theLanguageCode = BatteryWidgetApplication.instance.getLanguageCode();
        Configuration config = new Configuration(getResources().getConfiguration());
        // A code containing "zh" picks a region: "TW" gives zh_TW, "CN" gives zh_CN, and any other
        // zh code keeps the device locale. A code such as "pt" becomes new Locale("pt"), while an
        // empty or one-letter code also keeps the device locale.
        if (theLanguageCode.contains("zh")) {
            if (theLanguageCode.contains("TW")) {
                config.locale = new Locale("zh", "TW");
            } else if (theLanguageCode.contains("CN")) {
                config.locale = new Locale("zh", "CN");
            }
        } else if (theLanguageCode.length() > 1) {
            config.locale = new Locale(theLanguageCode);
        }
        // Applied before the title string and layout are loaded, so both use the chosen locale.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // resolve the bar colour from the main theme
        setTheme(BatteryWidgetApplication.instance.getThemeResId());
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(AttrRes.colorPrimaryDark, typedValue, true);
        // resourceId is the colour resource the attribute points to; it is later passed to
        // getColor for the status bar and action bar.
        int color = typedValue.resourceId;
        // The app theme is only used to look up the colour; the screen itself is inflated with
        // Material Light because setContentView follows this call.
        setTheme(android.R.style.Theme_Material_Light);

        setContentView(LayoutIds.alert_settings);

        getWindow().setStatusBarColor(getResources().getColor(color));
        getWindow().setNavigationBarColor(getResources().getColor(ColorRes.transLightGrey));

        // White action bar title
        SpannableString title = new SpannableString(getString(StringRes.UI_Settings_Alerts_Title));
        // The span covers the whole title, index 0 to its length.
        title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        this.setTitle(title);
        this.getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(color)));
        appContext = this.getApplicationContext();
        alertDb = new AlertDatabase(appContext);
        cursor = alertDb.queryAlerts();
        // The cursor is kept open for the activity's lifetime and is tied to the activity
        // lifecycle.
        startManagingCursor(cursor);

        inflater = LayoutInflater.from(appContext);
        container = findViewById(IdRes.alertSettingsContainer);
        // The first build happens here because the observer is registered only afterwards.
        rebuildRows();

        DataChangeObserver observer = new DataChangeObserver();
        cursor.registerDataSetObserver(observer);

        View addButton = findViewById(IdRes.alertAddButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addAlert yields the new id, or -1 on failure; on success the editor opens for
                // that id, otherwise the list is just requeried.
                int id = alertDb.addAlert();

                if (id != -1) {
                    ComponentName name = new ComponentName(getPackageName(), AlertEditor.class.getName());
                    startActivity(new Intent().setComponent(name).putExtra("com.example.batterywidget.AlertId", id));
                } else {
                    cursor.requery();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the database it came from.
        cursor.close();
        alertDb.close();
        cursor = null;
        alertDb = null;
    }

    // Returns the drawable as a TransitionDrawable, or null if it is not one.
    private TransitionDrawable asTransition(Drawable button) {
        try {
            return (TransitionDrawable) button;
        } catch (Exception ex) {
            return null;
        }
    }

    private void updatePressState(View child) {
        // At most one transition runs: it starts on press only if none is active and is reset once
        // the view is no longer pressed.
        if (child.isPressed() && pressedTransition == null) {
            // A background that is not a TransitionDrawable leaves the field null, so the next
            // event tries again; 350 is the duration in milliseconds.
            pressedTransition = asTransition(child.getBackground().getCurrent());
            if (pressedTransition != null) pressedTransition.startTransition(350);
        } else if (!child.isPressed() && pressedTransition != null) {
            pressedTransition.resetTransition();
            pressedTransition = null;
        }
    }

    private void rebuildRows() {
        container.removeAllViews();

        // One row is inflated per cursor row, in cursor order; an empty cursor leaves the
        // container empty. bindRow reads the cursor's current row, so the cursor must be
        // positioned before each call.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                View row = inflater.inflate(LayoutIds.alert_row, container, false);
                bindRow(row);
                container.addView(row, container.getChildCount());
                cursor.moveToNext();
            }
        }
    }

    private void bindRow(View row) {
        TextView rowText = row.findViewById(IdRes.alertRowText);
        View rowLayout = row.findViewById(IdRes.alertRowLayout);
        View rowCheckLayout = row.findViewById(IdRes.alertRowCheckLayout);
        ImageView rowImage = rowCheckLayout.findViewById(IdRes.alertRowCheckImage);

        int id = cursor.getInt(0);
        String type = cursor.getString(2);
        String value = cursor.getString(3);
        final boolean enabled = (cursor.getInt(1) == 1);

        StringBuilder text = new StringBuilder(100);
        String[] alertTypesDisplayed = getResources().getStringArray(ArrayRes.UI_AlertTypesDisplay);
        String[] alertTypesActual = getResources().getStringArray(ArrayRes.UI_AlertTypesValues);
        // The two arrays are parallel by index: the display name whose value entry equals the type
        // starts the label, and an unknown type adds nothing.
        for (int i = 0; i < alertTypesActual.length; i++) {
            if (alertTypesActual[i].equals(type)) {
                text.append(alertTypesDisplayed[i]);
            }
        }
        // For example, type level_drop with value "20" gives the display name followed by "20%".
        // For temp_rise the value is parsed as an integer, so a non-numeric value throws
        // NumberFormatException, and it is formatted in Fahrenheit or Celsius by the stored
        // preference.
        if (type.equals("level_drop") || type.equals("level_rise")) {
            text.append(value);
            text.append("%");
        } else if (type.equals("temp_rise")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            boolean useF = prefs.getBoolean("use_fahrenheit", false);
            BatteryInfo info = new BatteryInfo();
            info.setTemperature(Integer.valueOf(value));
            text.append(info.getTemperatureText(appContext, useF));
        }

        final String label = text.toString();

        rowImage.setImageResource(enabled ? DrawableRes.checkbox_atl : DrawableRes.checkbox_off_atl);

        rowText.setText(label);

        rowCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleAlert returns the new enabled state, and the checkbox image is updated in
                // place without a requery.
                rowImage.setImageResource(alertDb.toggleAlert(id) ? DrawableRes.checkbox_atl : DrawableRes.checkbox_off_atl);
            }
        });

        rowLayout.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                selectedId = id;
                // rowLayout's grandparent is taken as the row view added to the container; its
                // index is -1 if it is not a direct child.
                selectedPosition = container.indexOfChild((View) v.getParent().getParent());
                // The pressed highlight is cleared when the menu opens, so the row is not left
                // highlighted.
                if (pressedTransition != null) {
                    pressedTransition.resetTransition();
                    pressedTransition = null;
                }
                getMenuInflater().inflate(MenuRes.alert_list_context, menu);
                menu.setHeaderTitle(label);

            }
        });

        rowLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updatePressState(v);
                // Returning false lets the normal click and long-press handling still run.
                return false;
            }
        });
        rowLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A DPAD centre press marks the row pressed, so the key path starts the same
                // transition as touch.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    v.setPressed(true);
                }
                updatePressState(v);
                return false;
            }
        });

        rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComponentName name = new ComponentName(getPackageName(), AlertEditor.class.getName());
                startActivity(new Intent().setComponent(name).putExtra("com.example.batterywidget.AlertId", id));
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == IdRes.alertRowContextDelete) {
            alertDb.deleteAlert(selectedId);
            // The requery rebuilds the rows before focus is moved. With three rows, deleting index
            // 1 focuses the row that followed it at index 1, and deleting index 2 focuses index 1.
            // Deleting the only row focuses nothing.
            cursor.requery();
            int numChildren = container.getChildCount();
            if (selectedPosition < numChildren) {
                container.getChildAt(selectedPosition).findViewById(IdRes.alertRowLayout).requestFocus();
            } else if (numChildren > 0) {
                container.getChildAt(selectedPosition - 1).findViewById(IdRes.alertRowLayout).requestFocus();
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Locale theCurrentLocale = currentLocale(this);
        // onStart stored the locale of the app's language code. If that code changed while the
        // activity was stopped, it is recreated to reload strings.
        if (!theCurrentLocale.equals(locale)) {
            locale = theCurrentLocale;
            recreate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recorded on every start, so onRestart compares against the locale the current screen was
        // built with.
        locale = currentLocale(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the rows on return, for example after the editor changed an alert; onPause
        // deactivates the cursor until then.
        cursor.requery();
        PrefsManager.refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cursor.deactivate();
        PrefsManager.refresh();
    }
}
