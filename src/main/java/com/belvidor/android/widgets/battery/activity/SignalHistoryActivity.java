/*
 * Shows a signal-history fragment in the generic fragment container; the title comes from
 * StringRes.Area, and the action bar and status bar are coloured from the theme's primary colour
 * attribute. showFragment creates and adds the fragment only if the FragmentManager has none under
 * the tag, so recreation after a configuration change does not stack a duplicate. Back closes with
 * a custom exit animation. The up button either goes back or, when nothing sits below this
 * activity in the task, opens HomeActivity in a new task and finishes.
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
import com.pelmelix.signalhistory.fragments.SignalHistoryFragment;

import permissionres.PermissionAnims;

import resources.AnimIds;
import resources.AttrRes;
import resources.ColorRes;
import resources.IdRes;
import resources.LayoutIds;
import resources.StringRes;

import base.BaseActivity;

public class SignalHistoryActivity extends BaseActivity {

    /**
     * Fixed tag shared by the lookup and the add in showFragment.
     */
    private String fragmentTag = "fragment";
    private Fragment fragment;

    private void showFragment(String tag){

        //if our fragment was not created yet
        fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            //cancel notifications
            BatteryWidgetApplication.instance.cancelNotification();
            fragment = new SignalHistoryFragment();
            Bundle bundle = new Bundle();
            // The fragment's only arguments are the app theme index and a false action_bar flag.
            bundle.putInt("theme_id", BatteryWidgetApplication.instance.getThemeIndex());
            bundle.putBoolean("action_bar", false);

            fragment.setArguments(bundle);

            if (fragment != null) {
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // Registered under the tag so the lookup at the start of showFragment finds it
                // next time.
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
        // Called after super so it replaces the default closing animation.
        this.overridePendingTransition(AnimIds.back_enter, PermissionAnims.slide_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView, and the primary colour below is resolved from
        // it.
        setTheme(BatteryWidgetApplication.instance.getThemeResId());
        setContentView(LayoutIds.general_fragment_container);

        setTitle(getResources().getString(StringRes.Area));

        TypedValue typedValue = new TypedValue();
        // resolveAttribute with resolveRefs true yields the colour resource id the attribute
        // refers to, used for both the action bar background and the status bar.
        getTheme().resolveAttribute(AttrRes.themeColorPrimary, typedValue, true);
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
            // A task root has nothing behind it, so HomeActivity is started in a new task rather
            // than letting back close the task.
            if(isTaskRoot()) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                this.onBackPressed();
            }
            // Returning true consumes the event so the superclass does not also handle home.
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
