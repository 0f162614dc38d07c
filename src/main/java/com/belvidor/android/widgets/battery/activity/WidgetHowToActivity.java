/*
 * Shows a how-to screen for the widget, themed and scaled through the application singleton. Its
 * done and close buttons each log their own analytics event and then leave through onBackPressed,
 * which also asks the application to show its permissions popup if needed. The base context is
 * wrapped with the saved language first, so resources load in that locale.
 */
package com.belvidor.android.widgets.battery.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import helpers.BackgroundFactory;
import helpers.LocaleHelper;

import resources.AttrRes;
import resources.IdRes;
import resources.LayoutIds;

import base.BaseActivity;

import analytics.Analytics;

public class WidgetHowToActivity extends BaseActivity {

	private Analytics tracker;
	private View rootView;
	
	/**
	 * Runs before onCreate, so the layout and every resource below resolve against the wrapped
	 * context.
	 */
	protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, LocaleHelper.getLanguage(newBase)));
    }
    public void onBackPressed() {
    	super.onBackPressed();
		BatteryWidgetApplication.instance.showPermissionsPopupIfNeeded();
    }

    protected void onCreate(Bundle icicle) {
    	// Window features must be requested before content is set; this call also comes before
    	// super.onCreate.
    	this.getWindow().requestFeature( Window.FEATURE_ACTION_BAR );
        super.onCreate(icicle);
        
        getSupportActionBar().hide();

        int theme = BatteryWidgetApplication.instance.getThemeResId();
        // Set before setContentView so the inflated views and the attributes read below use this
        // theme.
        setTheme(theme);
        setContentView(LayoutIds.widgetHowTo);
    	
    	rootView = findViewById(IdRes.root);
        
        //scale the view
        BatteryWidgetApplication.instance.scaleView(rootView);

        tracker = Analytics.AnalyticsFactory.getInstance(getApplicationContext());

        int[] attrs = new int[] {AttrRes.headerColor, AttrRes.backgroundColor, AttrRes.footerColor, AttrRes.headerTextColor};
        // Indices follow the order of attrs, so index 1 is backgroundColor; getResourceId gives 0
        // when an attribute is not a resource reference.
        TypedArray ta = getTheme().obtainStyledAttributes(attrs);
        @SuppressWarnings("unused")
		int resHeader = ta.getResourceId(0, 0);
        int resBack = ta.getResourceId(1, 0);
        @SuppressWarnings("unused")
		int resFooter = ta.getResourceId(2, 0);
        @SuppressWarnings("unused")
		int resHeaderText = ta.getResourceId(3, 0);
        ta.recycle();

        float backgroundMarginLeftRight = 0;
        float backgroundMarginTopBottom = 0;
	    Button doneButton =  rootView.findViewById(IdRes.doneButton);
	    doneButton.setBackgroundDrawable(BackgroundFactory.createRoundedBackground(getResources(), resBack, new float[]{
	    		backgroundMarginLeftRight,backgroundMarginTopBottom,backgroundMarginLeftRight,backgroundMarginTopBottom,
	    		0,0,0,0}));
	         
	    doneButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
                    // tracker is assigned before these listeners are created, so it is set by the
                    // time a click arrives.
                    tracker.logEvent("widget_tutorial_done", null);
					onBackPressed();
				}
			});

	    final ImageButton closeButton = rootView.findViewById(IdRes.closeButton);
	    closeButton.setOnClickListener(new View.OnClickListener() {    
	    	@Override
	    	public void onClick(View v) {
	    		tracker.logEvent("widget_tutorial_close", null);
				onBackPressed();
			}
		});        
    }	
}
