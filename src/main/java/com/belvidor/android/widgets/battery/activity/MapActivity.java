/*
 * Hosts a map fragment inside a generic fragment container, with the action bar and status bar
 * coloured from the current theme's primary colour. onCreate styles the window, then showFragment
 * adds the fragment only when none with the tag is attached yet, so a recreated activity keeps the
 * fragment the FragmentManager restored. The up button opens HomeActivity in a new task when this
 * activity is the task root, and otherwise acts like back, which closes with a custom slide
 * transition.
 */
package com.belvidor.android.widgets.battery.activity;

import helpers.EdgeToEdgeHelper;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;
import com.pelmelix.signalhistory.fragments.MapFragment;

import permissionres.PermissionAnims;

import resources.AnimIds;
import resources.ColorRes;
import resources.IdRes;
import resources.LayoutIds;
import resources.AttrRes;
import resources.StringRes;

import base.BaseActivity;

public class MapActivity extends BaseActivity {

    /**
     * Tag under which the fragment is registered; showFragment looks it up by this tag so a second
     * copy is never added.
     */
    private String fragmentTag = "fragment";
    private Fragment fragment;

    private void showFragment(String tag){


        // After a configuration change the FragmentManager restores the fragment under its tag, so
        // this lookup finds it and nothing new is created.
        fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                // The notification is cancelled only when a fresh fragment is created, not when a
                // restored one is reused.
                BatteryWidgetApplication.instance.cancelNotification();
                fragment = new MapFragment();
                Bundle bundle = new Bundle();
                // The fragment gets the app's theme index so it matches this activity, plus false
                // values for the saved area, action_bar and isCsiLayerAllowed flags.
                bundle.putInt("theme_id", BatteryWidgetApplication.instance.getThemeIndex());
                bundle.putBoolean("saved area", false);
                bundle.putBoolean("action_bar", false);
                bundle.putBoolean("isCsiLayerAllowed", false);

                fragment.setArguments(bundle);

                if (fragment != null) {
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    // Added to the container view under the tag, so the next lookup by tag finds
                    // it.
                    fragmentTransaction.add(IdRes.container, fragment, tag);
                    fragmentTransaction.commit();
                } else {
                    //error in creating fragment
                    this.onBackPressed();
                }
            }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the closing animation uses these resources instead
        // of the default.
        this.overridePendingTransition(AnimIds.back_enter, PermissionAnims.slide_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before the content view is inflated, and the primary colour below is
        // resolved from it.
        setTheme(BatteryWidgetApplication.instance.getThemeResId());
        setContentView(LayoutIds.general_fragment_container);

        setTitle(getResources().getString(StringRes.Map));

        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(AttrRes.themeColorPrimary, typedValue, true);
        // With resolveRefs true, resourceId is the colour resource the attribute points to, used
        // for both the action bar background and the status bar.
        int colorId = typedValue.resourceId;

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(colorId));
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        View container = findViewById(IdRes.content_root);
        EdgeToEdgeHelper.applyInsets(this, container);

        getWindow().setStatusBarColor(getResources().getColor(colorId));
        getWindow().setNavigationBarColor(getResources().getColor(ColorRes.app_background_color));

        showFragment(fragmentTag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // A task root has no activity behind it, so a plain back would close the task;
            // HomeActivity is started instead and this activity finishes.
            if (isTaskRoot()) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                this.onBackPressed();
            }
            // Returning true marks the home item as handled so the superclass does not also act on
            // it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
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
