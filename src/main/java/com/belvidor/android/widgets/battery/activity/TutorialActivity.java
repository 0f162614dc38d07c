/*
 * Runs a four-page onboarding tutorial in a ViewPager linked to a TabLayout, with four separate
 * indicator images tracking the current page. Tab selection reaches TutorialChangeListener,
 * whether it comes from a tap or from a swipe through the link that setupWithViewPager makes. The
 * listener stores the page index and calls updateIndicators, which highlights one indicator and
 * logs an analytics event for that page. Opening the tutorial marks it as shown, and closing by
 * the close button or by back calls showPermissionsPopupIfNeeded on the application.
 */
package com.belvidor.android.widgets.battery.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;
import com.google.android.material.tabs.TabLayout;

import helpers.LocaleHelper;

import adapters.TutorialPagerAdapter;

import analytics.Analytics;

import resources.ArrayRes;
import resources.AttrRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutIds;

import base.BaseActivity;

public class TutorialActivity extends BaseActivity {

    /**
     * Extends the stock pager-syncing listener but overrides onTabSelected without calling super,
     * so this listener only tracks the index; page switching comes from the listener that
     * setupWithViewPager installs.
     */
    private class TutorialChangeListener extends TabLayout.ViewPagerOnTabSelectedListener {

        TutorialChangeListener(ViewPager viewPager) {
            super(viewPager);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            currentPage = tab.getPosition();
            updateIndicators();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }
    }

    private ImageButton closeButton;
    private TabLayout tabLayout;
    private TutorialPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    private ImageView pageIndicator1, pageIndicator2, pageIndicator3, pageIndicator4;
    /**
     * Index of the page shown, 0 to 3, written by the tab listener and read by updateIndicators.
     */
    private int currentPage = 0;

    private String[] pageTitles;

    private Analytics analytics;

    private View rootView;
    /**
     * Holds a colour resource id, not a colour value, so it goes through getColor wherever it is
     * used.
     */
    int tintColor;

    /**
     * Resets all four indicators to inactive, then activates the one for currentPage and logs that
     * page's event; an index outside 0 to 3 leaves all four inactive and logs nothing. Each call
     * logs, so returning to a page logs it again.
     */
    private void updateIndicators() {
        pageIndicator1.setImageResource(DrawableRes.indicator_inactive);
        pageIndicator2.setImageResource(DrawableRes.indicator_inactive);
        pageIndicator3.setImageResource(DrawableRes.indicator_inactive);
        pageIndicator4.setImageResource(DrawableRes.indicator_inactive);
        switch (currentPage) {
            case 0:
                analytics.logEvent("tutorial_view_welcome", null);
                pageIndicator1.setImageResource(DrawableRes.indicator_active);
                break;
            case 1:
                analytics.logEvent("tutorial_view_quick_access", null);
                pageIndicator2.setImageResource(DrawableRes.indicator_active);
                break;
            case 2:
                analytics.logEvent("tutorial_view_page_crowdsourced", null);
                pageIndicator3.setImageResource(DrawableRes.indicator_active);
                break;
            case 3:
                analytics.logEvent("tutorial_view_page_widgets", null);
                pageIndicator4.setImageResource(DrawableRes.indicator_active);
                break;
        }

        // All four indicators get the same theme tint once their images are set.
        pageIndicator1.setColorFilter(getResources().getColor(tintColor));
        pageIndicator2.setColorFilter(getResources().getColor(tintColor));
        pageIndicator3.setColorFilter(getResources().getColor(tintColor));
        pageIndicator4.setColorFilter(getResources().getColor(tintColor));
    }

    private void setupViewPager() {
        // The adapter is created once and reused if this method runs again.
        if (pagerAdapter == null) {
            pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), pageTitles);
        }

        viewPager = rootView.findViewById(IdRes.view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // With four pages, a limit of 4 keeps every page's fragment alive instead of recreating
        // pages while paging.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setCurrentItem(0);

        tabLayout = rootView.findViewById(IdRes.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Added after setupWithViewPager, so tab changes reach this listener as well as the
        // pager's own.
        tabLayout.addOnTabSelectedListener(new TutorialChangeListener(viewPager));

        // Handles the starting page, whose tab was already selected before this listener was
        // added.
        updateIndicators();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the saved language so this activity's resources use it.
        super.attachBaseContext(LocaleHelper.wrapContext(base, LocaleHelper.getLanguage(base)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the activity starts finishing, so the permissions popup follows the tutorial.
        BatteryWidgetApplication.instance.showPermissionsPopupIfNeeded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar feature must be requested before super.onCreate and setContentView; the
        // bar is hidden right after creation.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setTheme(BatteryWidgetApplication.instance.getThemeResId());
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        BatteryWidgetApplication.instance.setTutorialShown(true);

        setContentView(LayoutIds.tutorial);

        rootView = findViewById(IdRes.root);

        BatteryWidgetApplication.instance.scaleView(rootView);

        analytics = Analytics.AnalyticsFactory.getInstance(getApplicationContext());

        TypedArray a = getTheme().obtainStyledAttributes(new int[]{
                AttrRes.themeColorPrimary
        });
        tintColor = a.getResourceId(0, 0);
        a.recycle();

        // pageTitles feeds the adapter; it, the indicators, tintColor and analytics must all be
        // assigned before setupViewPager, whose updateIndicators call reads them.
        pageTitles = getResources().getStringArray(ArrayRes.onboarding_pages);

        pageIndicator1 = findViewById(IdRes.circle0);
        pageIndicator2 = findViewById(IdRes.circle1);
        pageIndicator3 = findViewById(IdRes.circle2);
        pageIndicator4 = findViewById(IdRes.circle3);

        closeButton = findViewById(IdRes.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                analytics.logEvent("tutorial_close", null);

                BatteryWidgetApplication.instance.showPermissionsPopupIfNeeded();

                // The close button finishes directly rather than through onBackPressed, so it
                // makes the permissions popup call itself.
                TutorialActivity.this.finish();
            }
        });

        // Setup the ViewPager
        setupViewPager();
    }
}
