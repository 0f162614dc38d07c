/*
 * Shows the settings overlay layout edge to edge, with system bar insets applied to its root view;
 * PermissionRequestActivity starts it with its result extras, which this activity does not read.
 */
package com.pelmelix.activity;

import helpers.EdgeToEdgeHelper;

import permissionres.PermissionAnims;
import permissionres.PermissionLayouts;
import permissionres.PermissionViewIds;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Overlay that closes when its close button is tapped.
 */

public class SettingsOverlay extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, as window features must be.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(PermissionLayouts.SETTINGS_OVERLAY);
        EdgeToEdgeHelper.applyInsets(this, findViewById(PermissionViewIds.ROOT_VIEW));

        LinearLayout mCloseButton = this.findViewById(PermissionViewIds.CLOSE_BUTTON);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SettingsOverlay.this.finish();
                // Called right after finish so the exit uses these animations: fade_in for the
                // screen underneath and FADE_OUT for this one.
                SettingsOverlay.this.overridePendingTransition(android.R.anim.fade_in, PermissionAnims.FADE_OUT);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
