/*
 * Delete button handler: with a non-empty selection it asks for confirmation in a yes/no dialog,
 * with an empty one it shows a "nothing selected" toast, and with a null selection list it does
 * nothing.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;
import android.widget.Toast;

import com.android.coolwind.R;

class NetDiskDownlistActivity$7
  implements View.OnClickListener
{
  final NetDiskDownlistActivity activity;

  NetDiskDownlistActivity$7(NetDiskDownlistActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View v)
  {
    if (this.activity.selectedList != null)
      if (!this.activity.selectedList.isEmpty())
        this.activity.showCommonDialog(android.R.string.dialog_alert_title, R.string.zalrelor_netdisk_dialog_msg_comfirm_del, android.R.string.yes, android.R.string.no);
      else
        Toast.makeText(this.activity, this.activity.getString(R.string.zalrelor_netdisk_toast_task_unselected), Toast.LENGTH_SHORT).show();
  }
}
