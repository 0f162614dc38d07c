/*
 * Shows a settings screen for picking one of five history options, numbered 0 to 4, with radio
 * buttons, and stores the choice through ProcessInit. onCreate loads the stored option into both
 * savedOption and selectedOption and checks the matching radio button. Each option's click handler
 * only updates selectedOption in memory. When the save button is pressed, SaveClickListener and
 * ConfirmSaveListener in this package read those two fields to decide whether to store the choice,
 * ask first or just leave.
 */
package com.belvidor.android.widgets.battery.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import helpers.BackgroundFactory;
import helpers.LocaleHelper;

import resources.AnimIds;
import resources.AttrRes;
import resources.IdRes;
import resources.LayoutIds;

import permissionres.PermissionAnims;

import init.ProcessInit;

import base.BaseActivity;

public class BatteryHistorySettingsActivity
  extends BaseActivity
{
  /**
   * Theme resource id read from the button_background attribute; 0 when the theme does not define
   * it.
   */
  int buttonBackgroundRes;
  /**
   * Option currently picked on screen; written by the option click handlers and read by the save
   * listeners.
   */
  int selectedOption;
  /**
   * Option loaded from ProcessInit when the screen opened; the save listener compares
   * selectedOption against it.
   */
  int savedOption;
  
  @Override
  protected void attachBaseContext(Context context)
  {
    // Wraps the base context in the language LocaleHelper reports for it, so resources for the
    // whole activity resolve in that language.
    super.attachBaseContext(LocaleHelper.wrapContext(context, LocaleHelper.getLanguage(context)));
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    // Called after the finish done by super.onBackPressed, so the custom back animation replaces
    // the default one.
    overridePendingTransition(AnimIds.back_enter, PermissionAnims.exit);
  }
  
  @Override
  protected void onCreate(Bundle bundle)
  {
    // Window features must be requested before any content is set, so this comes first; the theme
    // is likewise set before super.onCreate.
    getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    setTheme(BatteryWidgetApplication.instance.getThemeResId());
    getWindow().setStatusBarColor(Color.parseColor("#34659E"));
    super.onCreate(bundle);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }
    BatteryWidgetApplication.instance.setTutorialShown(true);
    setContentView(LayoutIds.activity_history_settings);
    View rootView = findViewById(IdRes.history_settings_root);
    BatteryWidgetApplication.instance.scaleView(rootView);
    // obtainStyledAttributes returns a TypedArray that must be recycled once the single value has
    // been read, as done two lines below.
    TypedArray typedArray = getTheme().obtainStyledAttributes(new int[] { AttrRes.button_background });
    buttonBackgroundRes = typedArray.getResourceId(0, 0);
    typedArray.recycle();
    ProcessInit settings = ProcessInit.getInstance(this);
    savedOption = settings.getHistoryOption();
    selectedOption = savedOption;
    Button saveButton = rootView.findViewById(IdRes.history_save_button);
    saveButton.setBackgroundDrawable(BackgroundFactory.createRoundedBackground(getResources(), buttonBackgroundRes, new float[] { 15.0F, 15.0F, 15.0F, 15.0F, 15.0F, 15.0F, 15.0F, 15.0F }));
    saveButton.setOnClickListener(new SaveClickListener(this, settings));
    RadioGroup radioGroup = findViewById(IdRes.history_radio_group);
    findViewById(IdRes.history_option_0).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Only the in-memory choice changes here; nothing is stored until the save button is used.
        selectedOption = 0;
      }
    });
    findViewById(IdRes.history_option_1).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        selectedOption = 1;
      }
    });
    findViewById(IdRes.history_option_2).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        selectedOption = 2;
      }
    });
    findViewById(IdRes.history_option_3).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        selectedOption = 3;
      }
    });
    findViewById(IdRes.history_option_4).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        selectedOption = 4;
      }
    });
    // Check the radio button of the saved option
    switch (selectedOption)
    {
    case 0: 
      // RadioGroup.check does not fire the View click listeners above, so selectedOption keeps the
      // saved value until the user taps an option.
      radioGroup.check(IdRes.history_option_0);
      break;
    case 1: 
      radioGroup.check(IdRes.history_option_1);
      break;
    case 2: 
      radioGroup.check(IdRes.history_option_2);
      break;
    case 3: 
      radioGroup.check(IdRes.history_option_3);
      break;
    case 4: 
      radioGroup.check(IdRes.history_option_4);
      break;
    // A stored value outside 0 to 4 leaves every radio button unchecked while selectedOption still
    // holds that value.
    default: 
      break;
    }
  }
}
