/*
 * Offers three font sizes, stored as 0, 1 and 2, each shown as a row with its own radio button. A
 * tap on a row or its radio checks that radio alone, stores the matching size through setFontSize
 * and closes the screen. Closing goes through onBackPressed, which first refreshes the widgets so
 * they redraw with the new size and then plays the back animation.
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
public class FontSizePickerActivity
  extends BaseActivity
{
  @Override
  public void onBackPressed()
  {
    // Runs before the activity finishes, on every exit path, including the back button and each
    // size choice.
    AppUtils.getInstance(this).refreshWidgets();
    super.onBackPressed();
    // Must follow the finish in super.onBackPressed to replace the default transition.
    overridePendingTransition(AnimIds.back_enter, AnimIds.back_exit);
  }
  
  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setTheme(BatteryWidgetApplication.instance.getThemeResId());
    setContentView(LayoutIds.activity_font_size_picker);
    getSupportActionBar().hide();
    RelativeLayout firstRow = findViewById(IdRes.font_size_row_0);
    RelativeLayout secondRow = findViewById(IdRes.font_size_row_1);
    RelativeLayout thirdRow = findViewById(IdRes.font_size_row_2);
    final RadioButton firstRadio = findViewById(IdRes.font_size_radio_0);
    final RadioButton secondRadio = findViewById(IdRes.font_size_radio_1);
    final RadioButton thirdRadio = findViewById(IdRes.font_size_radio_2);
    firstRow.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Each row shares one effect with its radio: the second row or the second radio both check
        // only the second radio and store size 1.
        firstRadio.setChecked(true);
        secondRadio.setChecked(false);
        thirdRadio.setChecked(false);
        BatteryWidgetApplication.instance.setFontSize(0);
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
        thirdRadio.setChecked(false);
        BatteryWidgetApplication.instance.setFontSize(1);
        onBackPressed();
      }
    });
    thirdRow.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        firstRadio.setChecked(false);
        secondRadio.setChecked(false);
        thirdRadio.setChecked(true);
        BatteryWidgetApplication.instance.setFontSize(2);
        onBackPressed();
      }
    });
    // Radio handlers repeat the row handlers, so a tap on the button itself behaves the same as a
    // tap on its row.
    firstRadio.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        firstRadio.setChecked(true);
        secondRadio.setChecked(false);
        thirdRadio.setChecked(false);
        BatteryWidgetApplication.instance.setFontSize(0);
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
        thirdRadio.setChecked(false);
        BatteryWidgetApplication.instance.setFontSize(1);
        onBackPressed();
      }
    });
    thirdRadio.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        firstRadio.setChecked(false);
        secondRadio.setChecked(false);
        thirdRadio.setChecked(true);
        BatteryWidgetApplication.instance.setFontSize(2);
        onBackPressed();
      }
    });
    // The back button takes the same path as the system back key, so it refreshes the widgets too.
    findViewById(IdRes.back_button).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        onBackPressed();
      }
    });
    // Any stored value other than 0 or 1 falls into the last branch, so for example 5 or -1 checks
    // the third radio. setChecked here does not call the click listeners, so opening the screen
    // neither stores a size nor closes it.
    int fontSize = BatteryWidgetApplication.instance.getFontSize();
    if (fontSize == 0)
    {
      firstRadio.setChecked(true);
      secondRadio.setChecked(false);
      thirdRadio.setChecked(false);
    }
    else if (fontSize == 1)
    {
      firstRadio.setChecked(false);
      secondRadio.setChecked(true);
      thirdRadio.setChecked(false);
    }
    else
    {
      firstRadio.setChecked(false);
      secondRadio.setChecked(false);
      thirdRadio.setChecked(true);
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
