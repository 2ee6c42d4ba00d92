/*
 * When the dialog it is attached to is cancelled, it tells the activity's download file listener
 * to stop downloading.
 */
package com.zalrelor.android.netdisk.activity;

import android.content.DialogInterface;

class NetDiskHomeActivity$36 implements DialogInterface.OnCancelListener
{
  final NetDiskHomeActivity activity;

  NetDiskHomeActivity$36(NetDiskHomeActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog)
  {
    this.activity.downloadFileListener.stopDownloading();
  }
}
