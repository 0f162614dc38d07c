/*
 * Positive answer of the save dialog: stores the activity's selected option through the shared
 * ProcessInit, saves it and closes the history settings screen.
 */
package com.belvidor.android.widgets.battery.activity;

import android.content.DialogInterface;

class ConfirmSaveListener
  implements DialogInterface.OnClickListener
{
  final SaveClickListener saveListener;
  
  ConfirmSaveListener(SaveClickListener saveListener)
  {
    this.saveListener = saveListener;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    saveListener.settings.setHistoryOption(saveListener.activity.selectedOption);
    saveListener.settings.save();
    saveListener.activity.onBackPressed();
  }
}
