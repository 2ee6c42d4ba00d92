/*
 * Handles the per-row button in a transfer list, toggling one task between running and stopped.
 * Bean type 0 acts on downloads by server path, and type 1 on uploads by local path. A status of 2
 * or -1 sets status 0, redraws and restarts the task; a status of 0 or 1 stops it; any other
 * status is ignored.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;
import com.zalrelor.android.netdisk.view.BaseListViewAdapter;

import java.util.ArrayList;

class NetDiskDownlistActivity$14
  implements BaseListViewAdapter.OnItemImgButtonClickListener
{
  final NetDiskDownlistActivity activity;
  final ArrayList data;
  
  NetDiskDownlistActivity$14(NetDiskDownlistActivity activity, ArrayList data)
  {
    this.activity = activity;
    this.data = data;
  }
  
  public void onClick(View view, int position)
  {
    if (data == null) {
      return;
    }
    // A null list or a null entry ends the click quietly.
    DownloadListFileInfoBean bean = (DownloadListFileInfoBean)data.get(position);
    if (bean == null) {
      return;
    }
    if (bean.getType() == 0)
    {
      if ((2 == bean.getTaskStatus()) || (-1 == bean.getTaskStatus()))
      {
        // The status is written through transportingData at the same position, not through bean,
        // so the same index is taken to mean the same task in both lists.
        activity.transportingData.get(position).setTaskStatus(0);
        activity.refresh();
        activity.downloadFiles(bean.getServerPath());
      }
      else if ((bean.getTaskStatus() == 0) || (1 == bean.getTaskStatus()))
      {
        activity.stopDownload(bean.getServerPath());
      }
    }
    else if (1 == bean.getType())
    {
      if ((2 == bean.getTaskStatus()) || (-1 == bean.getTaskStatus()))
      {
        activity.transportingData.get(position).setTaskStatus(0);
        activity.refresh();
        activity.uploadFiles(bean.getLocalPath(), bean.getServerPath());
      }
      else if ((bean.getTaskStatus() == 0) || (1 == bean.getTaskStatus()))
      {
        activity.stopUpload(bean.getLocalPath());
      }
    }
  }
}
