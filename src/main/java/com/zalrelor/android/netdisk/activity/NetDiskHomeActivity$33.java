/*
 * Dialog click listener that asks the home activity to start the upload screen by type, passing 7
 * and the local root path.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

import com.zalrelor.android.netdisk.utils.DialogUtils;

class NetDiskHomeActivity$33 implements DialogUtils.OnClickListener1
{
  final NetDiskHomeActivity activity;

  NetDiskHomeActivity$33(NetDiskHomeActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.startUploadActivityByType(7, "/NetdiskLocalRootPath");
  }
}
