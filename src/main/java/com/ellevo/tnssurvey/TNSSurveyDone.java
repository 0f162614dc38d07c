/*
 * Shows the screen that follows a successful survey save. It scales the layout, installs the same
 * custom action bar as the survey screen, and logs AppQuestUnlocked. For survey ids 5 to 10 it
 * also reveals a reward text whose HTML links can be tapped. Continue opens AppQuestActivity with
 * the app theme passed as an extra, then closes this screen.
 */
package com.ellevo.tnssurvey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvidor.android.widgets.battery.R;
import com.pelmelix.apprecs.activity.AppQuestActivity;

import analytics.Analytics;
import helpers.BackgroundFactory;
import helpers.DisplayHelper;
import helpers.EdgeToEdgeHelper;

public class TNSSurveyDone extends AppCompatActivity {

    /**
     * Held so the click listener has a context for building the next intent.
     */
    private Activity activity;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        
        // Set content view
        setContentView(R.layout.tns_survey_done_activity);

        fitViewToScreen(findViewById(R.id.container));

        // Initialize the action bar
        setupActionBar();

        TextView tertiaryText = findViewById(R.id.third_text);
        // The reward text is hidden by default and shown only when the id check below passes.
        tertiaryText.setVisibility(View.GONE);
        SurveyStore surveyStore = SurveyStore.getInstance(this);
        if(surveyStore.survey.id >= 5 && surveyStore.survey.id <= 10 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	// Html.fromHtml renders the markup in the string, and LinkMovementMethod makes its
        	// links respond to taps.
        	tertiaryText.setText(Html.fromHtml(getString(R.string.survey_reward)));
    		tertiaryText.setMovementMethod(LinkMovementMethod.getInstance());
            tertiaryText.setVisibility(View.VISIBLE);
        } 
        
        RelativeLayout continueAppQuest = findViewById(R.id.continue_app_quest);
        
        continueAppQuest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, AppQuestActivity.class);
				// The style resource id is sent under the key "theme".
				i.putExtra("theme", R.style.App_Theme);
				startActivity(i);
				overridePendingTransition(R.anim.right_slide_in, R.anim.flipout);
				// Finishing here means back from the next screen does not return to this one.
				finish();
			}
		});
        
        Analytics.AnalyticsFactory.getInstance(this).logEvent("AppQuestUnlocked", null);
    }
    
    /**
     * Keeps the default back behaviour and adds a fade transition.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
    /**
     * Builds the same custom action bar as the survey screen, but its back button leads to plain
     * back navigation with no exit dialog.
     */
    @SuppressWarnings("deprecation")
    private void setupActionBar()
    {
        // Setup the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.action_bar_with_menu);
        actionBar.setBackgroundDrawable(null);
        actionBar.setElevation(0.0F);

        // Remove the insets from the titlebar
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);
        parent.setPadding(0, 0, 0, 0);

        // Set the ripple
        Drawable ripple = BackgroundFactory.createLayeredBackground(getResources(), R.color.action_bar_color, R.color.action_bar_color_pressed, R.drawable.ripple_drawable_mask, new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0});
        actionBar.getCustomView().findViewById(R.id.back_button_layout).setBackgroundDrawable(ripple);

        // Attach a onclick listener to the back button, that will go to the previous activity
        LinearLayout backButton = findViewById(R.id.back_button_layout);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // Set custom title
        TextView customTitle = findViewById(R.id.actionBarText);
        customTitle.setText(getResources().getString(R.string.survey));

        // Make sure to hide the setting button
        findViewById(R.id.menuButton).setVisibility(View.GONE);

        // Fit the content to the screen
        fitViewToScreen(findViewById(R.id.fragment_actionbar_holder));
    }
    
    /**
     * Does nothing for a null view. Otherwise it scales against the same 720 by 1280 reference the
     * survey screen uses.
     */
    private void fitViewToScreen(View view)
    {
        if (view != null)
        {
            EdgeToEdgeHelper.scaleView(view, DisplayHelper.getScreenSize(this), new Point(720, 1280));
        }
    }
}
