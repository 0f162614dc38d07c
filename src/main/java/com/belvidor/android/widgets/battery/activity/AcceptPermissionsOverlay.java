/*
 * Full-screen overlay that explains why the app needs a given permission. It applies the app theme
 * and resolves the theme's primary colour, which tints the icon and becomes the panel background.
 * It then reads the permission name from the "MESSAGE_HANDLE" extra. With no name it closes at
 * once. Otherwise it shows the matching rationale text and closes with a custom transition when
 * the bottom sheet is tapped.
 */
package com.belvidor.android.widgets.battery.activity;

import helpers.EdgeToEdgeHelper;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import resources.AnimIds;
import resources.AttrRes;
import resources.ColorRes;
import resources.IdRes;
import resources.LayoutIds;
import resources.StringRes;

import permissionres.PermissionAnims;

import base.BaseActivity;

public class AcceptPermissionsOverlay extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(BatteryWidgetApplication.instance.getThemeResId());
        // requestWindowFeature has to run before setContentView, which would otherwise make it
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.accept_permissions_overlay);
        getSupportActionBar().hide();

        EdgeToEdgeHelper
                .applyInsets(this, findViewById(IdRes.overlay_root));

        int resId;
        // The attribute resolves to a resource id, not a colour; getResourceId falls back to 0
        // when the theme lacks it. The same id is used both as a colour for the icon filter and as
        // the panel's background resource.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{AttrRes.primary_color});
        resId = a.getResourceId(0, 0);
        a.recycle();

        getWindow().setStatusBarColor(getResources().getColor(ColorRes.overlay_status_bar));

        ImageView image = findViewById(IdRes.permission_icon);
        image.setColorFilter(getResources().getColor(resId));

        LinearLayout panel = findViewById(IdRes.permission_panel);
        panel.setBackgroundResource(resId);


        // The permission name chosen by the caller; a missing value ends the overlay without
        // showing anything.
        String perm = (String) getIntent().getExtras().get("MESSAGE_HANDLE");

        if (perm == null) {
            finish();
        } else {
            // Pick the explanation text for the requested permission
            TextView text = findViewById(IdRes.permission_message);
            // Matching ignores case, so "android.permission.write_settings" still selects the
            // settings rationale. The three runtime permissions share one general rationale,
            // WRITE_SETTINGS and ACCESS_NOTIFICATION_POLICY share the settings rationale, and any
            // other name leaves the message empty.
            text.setText((perm.equalsIgnoreCase("android.permission.READ_PHONE_STATE")) ?
                    getResources().getString(StringRes.permission_rationale) :
                    (perm.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")) ?
                            getResources().getString(StringRes.permission_rationale) :
                            (perm.equalsIgnoreCase("android.permission.READ_EXTERNAL_STORAGE")) ?
                                    getResources().getString(StringRes.permission_rationale) :
                                    (perm.equalsIgnoreCase("android.permission.WRITE_SETTINGS")) ?
                                            getResources().getString(StringRes.settings_permission_rationale) :
                                            (perm.equalsIgnoreCase("android.permission.ACCESS_NOTIFICATION_POLICY")) ?
                                                    getResources().getString(StringRes.settings_permission_rationale) : "");

            LinearLayout bottomsheet = findViewById(IdRes.permission_bottom_sheet);
            bottomsheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // overridePendingTransition is called right after finish so the given enter
                    // and exit animations apply to this close instead of the default one.
                    finish();
                    overridePendingTransition(AnimIds.overlay_enter, PermissionAnims.overlay_exit);
                }
            });

        }

    }

    /**
     * Only delegates to the superclass; no extra work happens on stop or start.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

}
