/*
 * Dialog text listener bound to the home activity; its click handler ignores the dialog, the
 * button pressed and the entered text.
 */
package com.zalrelor.android.netdisk.activity;

import android.content.DialogInterface;

import com.zalrelor.android.netdisk.utils.DialogUtils;

class NetDiskHomeActivity$35 implements DialogUtils.OnClickListener2
{
  final NetDiskHomeActivity activity;

  NetDiskHomeActivity$35(NetDiskHomeActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which, String text)
  {
  }
}
