/*
 * Configures a 2x2 battery widget. It loads the widget's existing config from the BatteryNotifier
 * singleton, or starts a new WidgetConfig, and hands it to a WidgetSelector for the user's picks.
 * On save it requires exactly four selections, stores them with type 4, registers and persists the
 * config, returns RESULT_OK with the widget id, broadcasts an update action and refreshes that
 * widget. The widget id is read from the launching intent in onCreate and read again on save.
 */
package com.pelmelix.widgetbuilderutility.configure;

import helpers.EdgeToEdgeHelper;
import helpers.DisplayHelper;

import model.WidgetConfig;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import resources.IdRes;
import resources.LayoutIds;
import resources.StringRes;

import base.BaseActivity;

import permissionres.PermissionColors;

import data.BatteryNotifier;

import widget.WidgetSelector;
import widget.WidgetUpdater;

public class ActivityWidgetConfigureBattery2X2 extends BaseActivity {

    /**
     * Stays 0 if the intent has no extras. Otherwise it is the intent's widget id, or
     * INVALID_APPWIDGET_ID when the extra is absent.
     */
    private int widgetId;

    RelativeLayout layout1, layout2, layout3, layout4;

    WidgetConfig config = new WidgetConfig();
    BatteryNotifier batteryNotifier;

    WidgetSelector selector;
    /**
     * Null until the save button is first clicked.
     */
    ArrayList<Integer> selectedItems = null;
    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.configureBattery2x2);

        RelativeLayout layout = findViewById(IdRes.mainLayout);
        Point size = DisplayHelper.getScreenSize(this);
        // Scale the layout from its 720x1280 design size to the screen
        EdgeToEdgeHelper.scaleView(layout,
                size,
                new Point(720, 1280));

        batteryNotifier = BatteryNotifier.getInstance(this);

        getWindow().setBackgroundDrawableResource(PermissionColors.windowBackground);

        layout1 = findViewById(IdRes.layout1);
        layout2 = findViewById(IdRes.layout2);
        layout3 = findViewById(IdRes.layout3);
        layout4 = findViewById(IdRes.layout4);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // An existing config for this id replaces the default instance, so saving edits that same
        // object in place.
        if (batteryNotifier.getConfigs().containsKey(widgetId))
            config = batteryNotifier.getConfigs().get(widgetId);

        // The selector gets the same config object that the save handler later fills with the
        // chosen items.
        selector = new WidgetSelector(this, layout, config);

        saveButton = findViewById(IdRes.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedItems = selector.getSelectedItems();

                // Any count other than four shows a long snackbar and returns with nothing saved,
                // leaving the activity open.
                if (selectedItems.size() != 4) {
                    Snackbar.make(layout, StringRes.selectionIncomplete, Snackbar.LENGTH_LONG).show();
                    return;
                }

                // Reset first so the id is read fresh from the intent. If the intent has no
                // extras, the whole save block below is skipped and the activity stays open.
                widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

                // Get widget ID
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    widgetId = extras.getInt(
                            AppWidgetManager.EXTRA_APPWIDGET_ID,
                            AppWidgetManager.INVALID_APPWIDGET_ID);

                    // If they gave us an intent without the widget id, just bail.
                    if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                        finish();
                        return;
                    }

                    // If the user made selections, store them...
                    if (selectedItems != null) {
                        config.items = selectedItems;
                    }
                    config.type = 4;
                    // The config is registered before save() below, so the persisted data includes
                    // it.
                    BatteryNotifier.getInstance(ActivityWidgetConfigureBattery2X2.this).addConfig(config);

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
                    appWidgetManager.getAppWidgetInfo(widgetId);
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    // The widget host keeps the new widget only when the configure activity
                    // returns RESULT_OK with its id.
                    setResult(RESULT_OK, resultValue);
                    Intent configIntent = new Intent();
                    // The action string comes from a resource, and the broadcast carries the
                    // widget id so receivers can tell which widget to update.
                    configIntent.setAction(ActivityWidgetConfigureBattery2X2.this.getResources().getString(StringRes.widgetUpdateAction));
                    configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    sendBroadcast(configIntent);
                    BatteryNotifier.getInstance(ActivityWidgetConfigureBattery2X2.this).save();
                    WidgetUpdater.updateWidgets(ActivityWidgetConfigureBattery2X2.this, new int[]{widgetId});
                    finish();
                }
            }
        });
        // This runs at the end of onCreate, before any click, so the config carries the intent's
        // widget id by the time it is saved.
        config.widgetId = widgetId;
    }
}
