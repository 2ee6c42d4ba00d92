/*
 * Handler that finishes task deletion. Every message first cancels the progress dialog. Only
 * message 1001, which the $22 Runnable sends, also leaves multi-choice mode, reloads the current
 * tab's data, sets both adapters that exist to the normal refresh type and redraws.
 */
package com.zalrelor.android.netdisk.activity;

import android.os.Handler;
import android.os.Message;

import com.zalrelor.android.netdisk.utils.DialogUtils;
import com.zalrelor.android.netdisk.view.BaseListViewAdapter;

class NetDiskDownlistActivity$21
  extends Handler
{
  final NetDiskDownlistActivity activity;
  
  NetDiskDownlistActivity$21(NetDiskDownlistActivity activity)
  {
    super();
    this.activity = activity;
  }
  
  public void handleMessage(Message message)
  {
    DialogUtils.getInstance().cancelProgressDialog();
    // 1001: selected tasks have been deleted
    if (message.what == 1001)
    {
      activity.exitMultiChoiceMode();
      activity.loadDataFromLocal(activity.type);
      if (activity.downloadListAdapter != null) {
        activity.downloadListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
      }
      if (activity.uploadListAdapter != null) {
        activity.uploadListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
      }
      activity.refresh();
    }
    super.handleMessage(message);
  }
}
