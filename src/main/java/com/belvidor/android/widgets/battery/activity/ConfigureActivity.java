/*
 * Lets the user pick between two widget text color options and then confirms the app widget being
 * added. The activity starts with a cancelled result. Tapping either option calls setFontColor
 * with false or true and puts the confirm button into its active style. Confirming reads the
 * widget id from the launching intent and returns it with RESULT_OK. It then broadcasts an update
 * action for that id and asks AppUtils to refresh the widgets before finishing.
 */
package com.belvidor.android.widgets.battery.activity;

import helpers.DisplayHelper;
import helpers.EdgeToEdgeHelper;

import managers.AppUtils;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvidor.android.widgets.battery.app.BatteryWidgetApplication;

import resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutIds;

import base.BaseActivity;

public class ConfigureActivity
  extends BaseActivity
{
  /**
   * Reference to this activity so the anonymous listeners can pass it to AppUtils.
   */
  private ConfigureActivity activity;
  /**
   * Widget id from the launching intent; stays 0 when the intent has no extras, and is read again
   * in the confirm handler.
   */
  private int appWidgetId;
  private TextView confirmButton;
  private RelativeLayout firstOptionLayout;
  private RelativeLayout secondOptionLayout;
  private ImageView firstOptionButton;
  private ImageView secondOptionButton;
  
  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setTheme(BatteryWidgetApplication.instance.getThemeResId());
    setContentView(LayoutIds.activity_configure);
    // Scale the layout from its 720x1280 design size to the screen
    EdgeToEdgeHelper.scaleView(findViewById(IdRes.configure_root), DisplayHelper.getScreenSize(this), new Point(720, 1280));
    // Leaving without confirming makes the host drop the new widget.
    setResult(RESULT_CANCELED);
    activity = this;
    firstOptionLayout = findViewById(IdRes.first_option_layout);
    secondOptionLayout = findViewById(IdRes.second_option_layout);
    firstOptionButton = findViewById(IdRes.first_option_button);
    secondOptionButton = findViewById(IdRes.second_option_button);
    confirmButton = findViewById(IdRes.confirm_button);
    firstOptionButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The first option passes false and the second passes true; both then mark their own
        // layout selected and the other unselected.
        BatteryWidgetApplication.instance.setFontColor(false);
        firstOptionLayout.setBackgroundResource(DrawableRes.option_selected_background);
        secondOptionLayout.setBackgroundResource(DrawableRes.option_unselected_background);
        confirmButton.setBackgroundResource(DrawableRes.confirm_button_background);
        // Either option gives the confirm button the same active state: clickable, its active
        // background and text color, and elevation 4.
        confirmButton.setClickable(true);
        confirmButton.setTextColor(ConfigureActivity.this.getResources().getColor(ColorRes.confirm_button_text));
        confirmButton.setElevation(4.0F);
      }
    });
    secondOptionButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        BatteryWidgetApplication.instance.setFontColor(true);
        firstOptionLayout.setBackgroundResource(DrawableRes.option_unselected_background);
        secondOptionLayout.setBackgroundResource(DrawableRes.option_selected_background);
        confirmButton.setBackgroundResource(DrawableRes.confirm_button_background);
        confirmButton.setClickable(true);
        confirmButton.setTextColor(ConfigureActivity.this.getResources().getColor(ColorRes.confirm_button_text));
        confirmButton.setElevation(4.0F);
      }
    });
    getSupportActionBar().hide();
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // The invalid widget id is used when the extra is missing.
      appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }
    confirmButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The id is reset and re-read from the intent on every tap, so a tap uses the id the host
        // passed in, not the value stored earlier.
        appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        Bundle extras = getIntent().getExtras();
        // With no extras at all the tap does nothing and the activity stays open.
        if (extras != null)
        {
          appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
          // Without a valid id the activity finishes with the cancelled result set in onCreate.
          if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
          }
          AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
          appWidgetManager.getAppWidgetInfo(appWidgetId);
          Intent resultIntent = new Intent();
          resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
          // The host needs the same widget id back with RESULT_OK to keep the new widget.
          setResult(RESULT_OK, resultIntent);
          Intent updateIntent = new Intent();
          updateIntent.setAction("com.example.android.widgets.modern.UPDATE_ACTION");
          updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
          // Receivers listening for this action get the widget id, so they can redraw that widget
          // right away.
          sendBroadcast(updateIntent);
          AppUtils.getInstance(ConfigureActivity.this.activity).refreshWidgets();
          finish();
        }
      }
    });
  }
}
