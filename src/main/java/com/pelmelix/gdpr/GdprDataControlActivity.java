/*
 * Shows the data-control screen by setting the activity's content to the layout referenced by
 * PermissionLayouts.activityDataControl.
 */
package com.pelmelix.gdpr;

import permissionres.PermissionLayouts;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class GdprDataControlActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PermissionLayouts.activityDataControl);
    }
}
