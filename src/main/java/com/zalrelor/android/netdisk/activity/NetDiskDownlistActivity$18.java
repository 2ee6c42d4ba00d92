/*
 * Dialog button listener that closes mCommonDialog only when it exists and is showing, so a click
 * after the dialog is gone does nothing.
 */
package com.zalrelor.android.netdisk.activity;

import android.content.DialogInterface;

class NetDiskDownlistActivity$18
  implements DialogInterface.OnClickListener
{
  final NetDiskDownlistActivity activity;
  
  NetDiskDownlistActivity$18(NetDiskDownlistActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    if ((activity.mCommonDialog != null) && (activity.mCommonDialog.isShowing())) {
      activity.mCommonDialog.dismiss();
    }
  }
}
