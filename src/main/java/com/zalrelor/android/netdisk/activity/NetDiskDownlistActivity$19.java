/*
 * Confirm listener that shows a progress dialog and then starts deleting the tasks in
 * selectedList. The Handler in $21 cancels that progress dialog when the deletion's message
 * arrives.
 */
package com.zalrelor.android.netdisk.activity;

import android.content.DialogInterface;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.utils.DialogUtils;

class NetDiskDownlistActivity$19
  implements DialogInterface.OnClickListener
{
  final NetDiskDownlistActivity activity;
  
  NetDiskDownlistActivity$19(NetDiskDownlistActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    DialogUtils.getInstance().createProgressDialog(activity, R.string.zalrelor_netdisk_toast_processing_task, false);
    activity.deleteSelectTasks(activity, activity.selectedList);
  }
}
