/*
 * Click handler for the bottom choice button that pauses or resumes every eligible transfer in the
 * current tab at once. The button's label decides the direction. If it reads the pause text, the
 * label changes to continue, and each task is set to status 2 and stopped. Otherwise the label
 * changes to pause, and each task is set to status 1 and restarted. Type 0 works on dataDownLoad
 * by server path, and type 1 works on dataUpLoad by local and server path.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

import com.android.coolwind.R;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;

import java.util.Iterator;

class NetDiskDownlistActivity$10
  implements View.OnClickListener
{
  final NetDiskDownlistActivity activity;
  
  NetDiskDownlistActivity$10(NetDiskDownlistActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    DownloadListFileInfoBean bean;
    Iterator iterator;
    try
    {
      switch (activity.type)
      {
      case 0: 
        // The trimmed label text is compared with the string resource, so the label itself holds
        // the toggle state; changing the label strings changes which branch runs.
        if (activity.choiceButton.getText().toString().trim().equals(activity.getResources().getString(R.string.zalrelor_netdisk_textview_task_status_pause_download)))
        {
          activity.choiceButton.setText(R.string.zalrelor_netdisk_textview_task_status_continue_download);
          iterator = activity.dataDownLoad.iterator();
          while (iterator.hasNext())
          {
            bean = (DownloadListFileInfoBean)iterator.next();
            // Tasks with status 3 and items whose item type is not 0 are skipped in both
            // directions.
            if ((bean.getTaskStatus() != 3) && (bean.getItemType() == 0))
            {
              bean.setTaskStatus(2);
              activity.stopDownload(bean.getServerPath());
            }
          }
          break;
        }
        activity.choiceButton.setText(R.string.zalrelor_netdisk_textview_task_status_pause_download);
        iterator = activity.dataDownLoad.iterator();
        while (iterator.hasNext())
        {
          bean = (DownloadListFileInfoBean)iterator.next();
          if ((bean.getTaskStatus() != 3) && (bean.getItemType() == 0))
          {
            bean.setTaskStatus(1);
            activity.downloadFiles(bean.getServerPath());
          }
        }
        break;
      case 1: 
        if (activity.choiceButton.getText().toString().trim().equals(activity.getResources().getString(R.string.zalrelor_netdisk_textview_task_status_pause_upload)))
        {
          activity.choiceButton.setText(R.string.zalrelor_netdisk_textview_task_status_continue_upload);
          iterator = activity.dataUpLoad.iterator();
          while (iterator.hasNext())
          {
            bean = (DownloadListFileInfoBean)iterator.next();
            if ((bean.getTaskStatus() != 3) && (bean.getItemType() == 0))
            {
              bean.setTaskStatus(2);
              activity.stopUpload(bean.getLocalPath());
            }
          }
          break;
        }
        activity.choiceButton.setText(R.string.zalrelor_netdisk_textview_task_status_pause_upload);
        iterator = activity.dataUpLoad.iterator();
        while (iterator.hasNext())
        {
          bean = (DownloadListFileInfoBean)iterator.next();
          if ((bean.getTaskStatus() != 3) && (bean.getItemType() == 0))
          {
            bean.setTaskStatus(1);
            activity.uploadFiles(bean.getLocalPath(), bean.getServerPath());
          }
        }
        break;
      // Any other type changes no task but still reaches refresh below.
      default: 
        break;
      }
      activity.refresh();
    }
    catch (Exception e)
    {
      // An exception from any stop or start call ends the loop partway. Tasks already handled keep
      // their new status and label, and refresh is skipped.
      Log.error("NetDiskDownlistActivity", "upload the error is ", e);
    }
  }
}
