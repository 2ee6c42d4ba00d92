/*
 * Runnable that the share task posts to the UI thread when sharing a file of MIME type code 1
 * returns false; it shows the file-unexist share failure toast.
 */
package com.zalrelor.android.netdisk.activity;

import android.widget.Toast;

import com.android.coolwind.R;

class NetDiskHomeActivity$37$1 implements Runnable
{
  final NetDiskHomeActivity$37 task;

  NetDiskHomeActivity$37$1(NetDiskHomeActivity$37 task)
  {
    this.task = task;
  }

  @Override
  public void run()
  {
    // Shown for one image whose share failed.
    Toast.makeText(this.task.activity, this.task.activity.getResources().getString(R.string.zalrelor_netdisk_share_failed_file_unexist), Toast.LENGTH_SHORT).show();
  }
}
