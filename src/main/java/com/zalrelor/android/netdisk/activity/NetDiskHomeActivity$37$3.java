/*
 * Runnable posted to the UI thread for a selected file whose MIME type code is not 1; it shows a
 * short unsupported-share toast.
 */
package com.zalrelor.android.netdisk.activity;

import android.widget.Toast;

import com.android.coolwind.R;

class NetDiskHomeActivity$37$3 implements Runnable
{
  final NetDiskHomeActivity$37 task;

  NetDiskHomeActivity$37$3(NetDiskHomeActivity$37 task)
  {
    this.task = task;
  }

  @Override
  public void run()
  {
    Toast.makeText(this.task.activity, this.task.activity.getResources().getString(R.string.zalrelor_netdisk_share_failed_unsupport), Toast.LENGTH_SHORT).show();
  }
}
