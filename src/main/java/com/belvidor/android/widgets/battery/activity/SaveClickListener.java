/*
 * Handles the save button on the history settings screen by comparing the activity's selected
 * option with the saved one, then storing, asking first or just closing.
 */
package com.belvidor.android.widgets.battery.activity;

import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import resources.DrawableRes;
import resources.StringRes;
import resources.ThemeResIds;

import init.ProcessInit;

class SaveClickListener
  implements View.OnClickListener
{
  final BatteryHistorySettingsActivity activity;
  final ProcessInit settings;
  
  SaveClickListener(BatteryHistorySettingsActivity activity, ProcessInit settings)
  {
    this.activity = activity;
    this.settings = settings;
  }
  
  @Override
  public void onClick(View view)
  {
    // For example, saved 1 and selected 3 asks for confirmation, and ConfirmSaveListener stores 3
    // only if the user agrees.
    int savedOption = activity.savedOption;
    int selectedOption = activity.selectedOption;
    if (savedOption < selectedOption)
    {
      // A larger option than the saved one is only stored after confirmation
      new AlertDialog.Builder(new ContextThemeWrapper(activity, ThemeResIds.dialog_theme)).setTitle(activity.getApplicationContext().getString(StringRes.history_dialog_title)).setMessage(activity.getApplicationContext().getString(StringRes.history_dialog_message)).setPositiveButton(android.R.string.yes, new ConfirmSaveListener(this)).setNegativeButton(android.R.string.no, new CancelClickListener(this)).setIcon(DrawableRes.dialog_icon).show();
      return;
    }
    // A smaller option, for example saved 3 and selected 1, is stored and saved at once.
    if (savedOption > selectedOption)
    {
      settings.setHistoryOption(selectedOption);
      settings.save();
      activity.onBackPressed();
      return;
    }
    // Equal options need no write; the screen just closes.
    activity.onBackPressed();
  }
}
