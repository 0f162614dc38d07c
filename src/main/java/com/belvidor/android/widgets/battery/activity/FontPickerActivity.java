/*
 * Shows two font color choices as rows with radio buttons and applies the chosen one at once.
 * Tapping a row or its radio button checks that radio and unchecks the other. It then passes true
 * for the first choice or false for the second to setFontColor and closes the screen. Every exit
 * goes through onBackPressed, which refreshes the widgets before finishing so they show the new
 * setting.
 */
package com.belvidor.android.widgets.battery.activity;

import managers.AppUtils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import resources.AnimIds;
import resources.IdRes;
import resources.LayoutIds;

import base.BaseActivity;

@SuppressLint({"NewApi"})
public class FontPickerActivity
  extends BaseActivity
{
  @Override
  public void onBackPressed()
  {
    // Refreshing before super.onBackPressed means every exit, including the back button and each
    // choice, updates the widgets.
    AppUtils.getInstance(this).refreshWidgets();
    super.onBackPressed();
    overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
  }
  
  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setTheme(BatteryWidgetApplication.instance.getThemeResId());
    setContentView(LayoutIds.activity_font_picker);
    getSupportActionBar().hide();
    RelativeLayout firstRow = findViewById(IdRes.font_first_row);
    RelativeLayout secondRow = findViewById(IdRes.font_second_row);
    final RadioButton firstRadio = findViewById(IdRes.font_first_radio);
    final RadioButton secondRadio = findViewById(IdRes.font_second_radio);
    firstRow.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Row and radio handlers do the same thing, so tapping either part of a row has the same
        // effect.
        firstRadio.setChecked(true);
        secondRadio.setChecked(false);
        BatteryWidgetApplication.instance.setFontColor(true);
        onBackPressed();
      }
    });
    secondRow.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        firstRadio.setChecked(false);
        secondRadio.setChecked(true);
        BatteryWidgetApplication.instance.setFontColor(false);
        onBackPressed();
      }
    });
    firstRadio.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        firstRadio.setChecked(true);
        secondRadio.setChecked(false);
        BatteryWidgetApplication.instance.setFontColor(true);
        onBackPressed();
      }
    });
    secondRadio.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        firstRadio.setChecked(false);
        secondRadio.setChecked(true);
        BatteryWidgetApplication.instance.setFontColor(false);
        onBackPressed();
      }
    });
    findViewById(IdRes.back_button).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        onBackPressed();
      }
    });
    // The default font color checks the first radio, and any other value checks the second.
    // setChecked does not fire the click listeners, so opening the screen stores nothing and does
    // not close it.
    if (BatteryWidgetApplication.instance.isWidgetFontColorDefault())
    {
      firstRadio.setChecked(true);
      secondRadio.setChecked(false);
    }
    else
    {
      firstRadio.setChecked(false);
      secondRadio.setChecked(true);
    }
  }
  
  @Override
  protected void onStart()
  {
    // Only delegates to the superclass.
    super.onStart();
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
  }
}
