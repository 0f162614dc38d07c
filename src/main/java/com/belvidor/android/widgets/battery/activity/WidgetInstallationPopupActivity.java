/*
 * Shows a popup about installing the widget, built from a main panel and a detail panel where only
 * one is visible at a time. Opening it records the first-time preference as true. The visit link
 * switches to the detail panel. The back arrow, the OK button and the back key all return from
 * detail to main, and OK or back on the main panel closes the activity. The layout is scaled from
 * a 720 by 1280 reference size to the current screen.
 */
package com.belvidor.android.widgets.battery.activity;

import helpers.DisplayHelper;
import helpers.EdgeToEdgeHelper;

import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import resources.AttrRes;
import resources.IdRes;
import resources.LayoutIds;

import base.BaseActivity;

public class WidgetInstallationPopupActivity extends BaseActivity {

    private LinearLayout mainPanel;
    private LinearLayout detailPanel;

    public WidgetInstallationPopupActivity() {
    }

    /**
     * Empty click handler that takes a View, for views that should do nothing when tapped.
     */
    public void doNothing(View v) {
        //intentionally empty
    }

    public void backArrowPressed(View v) {
        detailPanel.setVisibility(View.GONE);
        mainPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Same check as onBackPressed, except that from the main panel it closes with finish alone.
     */
    public void okClick(View v) {
        if (detailPanel.getVisibility() == View.VISIBLE) {
            detailPanel.setVisibility(View.GONE);
            mainPanel.setVisibility(View.VISIBLE);
        } else finish();
    }

    public void onBackPressed() {
        if (detailPanel.getVisibility() == View.VISIBLE) {
            detailPanel.setVisibility(View.GONE);
            mainPanel.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int theme = BatteryWidgetApplication.instance.getThemeResId();
        setTheme(theme);
        setContentView(LayoutIds.widgetInstallationPopup);

        getSupportActionBar().hide();


        int[] attrs = new int[]{AttrRes.backgroundColor};
        TypedArray ta = getTheme().obtainStyledAttributes(attrs);
        // Reads the theme's backgroundColor as a resource id, used below to tint the two icons; it
        // is 0 if the attribute is not a reference.
        int res = ta.getResourceId(0, 0);
        ta.recycle();

        // Written on every creation, not only the first, and with apply, so the write to disk
        // happens asynchronously.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(BatteryWidgetApplication.firstTimePrefKey, true).apply();

        RelativeLayout mainLayout = findViewById(IdRes.root);
        EdgeToEdgeHelper.scaleView(mainLayout, DisplayHelper.getScreenSize(this), new Point(720, 1280));

        mainPanel = findViewById(IdRes.mainPanel);
        detailPanel = findViewById(IdRes.detailPanel);

        ImageView detailBack = findViewById(IdRes.detailBack);
        detailBack.setColorFilter(getResources().getColor(res));
        ImageView tintedIcon = findViewById(IdRes.tintedIcon);
        tintedIcon.setColorFilter(getResources().getColor(res));

        TextView visit = findViewById(IdRes.visit);
        visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailPanel.setVisibility(View.VISIBLE);
                mainPanel.setVisibility(View.GONE);
            }
        });

    }
}
