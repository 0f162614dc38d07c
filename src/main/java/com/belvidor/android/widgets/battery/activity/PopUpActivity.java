/*
 * Shows a one-screen tutorial popup whose title, image and up to four message paragraphs come from
 * the launching intent's extras, with the close button tinted in the theme's primary colour.
 * Before creation, the context is wrapped with the saved language. The status bar ends up as a
 * fully transparent version of the theme colour, and opening the popup marks the tutorial as
 * shown. Closing by the button or by back finishes with a custom slide animation and clears the
 * root background.
 */
package com.belvidor.android.widgets.battery.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import helpers.LocaleHelper;

import permissionres.PermissionAnims;

import resources.AnimIds;
import resources.AttrRes;
import resources.IdRes;
import resources.LayoutIds;

import base.BaseActivity;

public class PopUpActivity extends BaseActivity {

	/**
	 * Colour resource id read from the theme's primary colour attribute, or 0 if the attribute is
	 * not set.
	 */
	int themeAttrRes;
	View rootView;
	
	@Override
	protected void attachBaseContext(Context base) {
		// Wrapping the context here, before onCreate, makes resources and strings load in the
		// language LocaleHelper returns for this context.
		super.attachBaseContext(LocaleHelper.wrapContext(base,LocaleHelper.getLanguage(base)));
	}
	
	@Override
	public void onBackPressed() {		
        super.onBackPressed();
        if (rootView != null) {
         	rootView.setBackground(null);
        }
		this.overridePendingTransition(AnimIds.back_enter, PermissionAnims.slide_left);
	}
    
	@Override
	protected void onCreate(Bundle b) {
    	
    	// Window features must be requested before any content is added, so this precedes
    	// super.onCreate and setContentView.
    	this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		// Set before super.onCreate so the theme is in place when the activity initialises.
		setTheme(BatteryWidgetApplication.instance.getThemeResId());

		int color;
		color = Color.parseColor("#34659E");
		getWindow().setStatusBarColor(color);

		super.onCreate(b);

    	TypedArray a = getTheme().obtainStyledAttributes(new int[] {
    			AttrRes.themeColorPrimary
    	});
    	// Kept as a resource id rather than a colour value because ContextCompat.getColor and
    	// getColorStateList below load it by id.
    	themeAttrRes = a.getResourceId(0, 0);
    	a.recycle();

		int themeColor = ContextCompat.getColor(this, themeAttrRes);

		// fully transparent version of the theme color
		color = Color.argb(0,Color.red(themeColor), Color.green(themeColor), Color.blue(themeColor));

		// Only alpha is zeroed, so a theme colour of 0xFF3366CC becomes 0x003366CC; this replaces
		// the fixed colour set earlier.
		getWindow().setStatusBarColor(color);

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
			actionBar.hide();
		}
		// Recorded as soon as the popup opens, whether or not the user reads it.
		BatteryWidgetApplication.instance.setTutorialShown(true);

		setContentView(LayoutIds.popup_tutorial);
		rootView = findViewById(IdRes.root);
		BatteryWidgetApplication.instance.scaleView(rootView);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	String title = bundle.getString("title");
        	// getInt returns 0 when the image extra is absent.
        	int image = bundle.getInt("image");
        	
        	String message1 = bundle.getString("message1");
        	String message2 = bundle.getString("message2");
        	String message3 = bundle.getString("message3");         	
        	String message4 = bundle.getString("message4"); 
        	
        	((TextView) rootView.findViewById(IdRes.title)).setText(title);
        	
        	((ImageView) rootView.findViewById(IdRes.image)).setImageResource(image);
        	
        	((TextView) rootView.findViewById(IdRes.description_one)).setText(message1);
        	
        	// message2 to message4 are parsed as HTML while message1 is set as plain text; a null
        	// extra leaves its view untouched.
        	if (message2 != null) {
        		((TextView) rootView.findViewById(IdRes.description_two)).setText(Html.fromHtml(message2));
        	} 
        	
        	if (message3 != null) {
        		((TextView) rootView.findViewById(IdRes.description_three)).setText(Html.fromHtml(message3));
        		// Only the third and fourth views are explicitly made visible, and only when their
        		// message exists.
        		rootView.findViewById(IdRes.description_three).setVisibility(View.VISIBLE);
        	} 
        	
        	if (message4 != null) {
        		((TextView) rootView.findViewById(IdRes.description_four)).setText(Html.fromHtml(message4));
        		rootView.findViewById(IdRes.description_four).setVisibility(View.VISIBLE);
        	} 
        	
        }

		Button buttonClose = rootView.findViewById(IdRes.button_close);
		// The tint is a colour state list built from the same resource, so the button matches the
		// theme colour.
		buttonClose.setBackgroundTintList(ContextCompat.getColorStateList(this, themeAttrRes));
		
		buttonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PopUpActivity.this.onBackPressed();
			}
		});
        
	}


    
}
