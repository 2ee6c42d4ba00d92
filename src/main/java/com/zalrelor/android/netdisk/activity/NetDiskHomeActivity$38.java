/*
 * Dialog button listener that dismisses the activity's common dialog, first checking that it
 * exists and is showing, so a null or closed dialog is skipped.
 */
package com.zalrelor.android.netdisk.activity;

import android.content.DialogInterface;

class NetDiskHomeActivity$38 implements DialogInterface.OnClickListener
{
  final NetDiskHomeActivity activity;

  NetDiskHomeActivity$38(NetDiskHomeActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if ((this.activity.mCommonDialog != null) && (this.activity.mCommonDialog.isShowing()))
      this.activity.mCommonDialog.dismiss();
  }
}
