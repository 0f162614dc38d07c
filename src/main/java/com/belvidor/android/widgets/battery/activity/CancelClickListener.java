package com.belvidor.android.widgets.battery.activity;

import android.content.DialogInterface;

/**
 * No button of the raise dialog. Nothing is stored and the screen stays open; the dialog closes by
 * itself.
 */
class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final SaveClickListener saveListener;
  
  CancelClickListener(SaveClickListener saveListener)
  {
    this.saveListener = saveListener;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
  }
}
