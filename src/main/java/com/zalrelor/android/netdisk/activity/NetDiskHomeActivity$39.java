/*
 * Confirm listener for deleting the selected files. With a network it shows a deleting progress
 * dialog, hides the web-cut button and hands the activity's selected list to the controller.
 * Without one it shows the web-cut button and a network-unavailable toast, and no delete is
 * requested.
 */
package com.zalrelor.android.netdisk.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.controller.Controller;
import com.zalrelor.android.netdisk.utils.DialogUtils;
import com.zalrelor.android.netdisk.utils.SystemUtils;

class NetDiskHomeActivity$39 implements DialogInterface.OnClickListener
{
  final NetDiskHomeActivity activity;

  NetDiskHomeActivity$39(NetDiskHomeActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if (SystemUtils.isNetworkAvailable(this.activity.getApplicationContext()))
    {
      // The progress dialog is created before the delete request goes out, so it is already on
      // screen while the controller works.
      DialogUtils.getInstance().createProgressDialog(this.activity, R.string.zalrelor_netdisk_progress_dialog_msg_deling, false);
      this.activity.webcutBtn.setVisibility(View.GONE);
      Controller.getInstance().deleteFiles(this.activity.getApplicationContext(), this.activity.selectedList);
    }
    else
    {
      this.activity.webcutBtn.setVisibility(View.VISIBLE);
      Toast.makeText(this.activity, this.activity.getString(R.string.zalrelor_netdisk_toast_network_unavailable), Toast.LENGTH_SHORT).show();
    }
  }
}
