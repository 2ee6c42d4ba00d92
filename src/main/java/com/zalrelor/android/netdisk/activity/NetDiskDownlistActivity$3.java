package com.zalrelor.android.netdisk.activity;

import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;
import com.zalrelor.android.netdisk.view.BaseListViewAdapter;

class NetDiskDownlistActivity$3
  implements Runnable
{
  final NetDiskDownlistActivity this$0;
  final String val$path;
  final long val$download;
  final long val$total;

  NetDiskDownlistActivity$3(NetDiskDownlistActivity activity, String path, long download, long total)
  {
    this.this$0 = activity;
    this.val$path = path;
    this.val$download = download;
    this.val$total = total;
  }

  /**
   * Updates the progress of the one transfer whose key matches path. Downloads (type 0) are keyed
   * by server path, and every other type by local path.
   */
  public void run() {
    try {
      for (DownloadListFileInfoBean bean : this.this$0.transportingData) {
        if (this.this$0.downloadListAdapter != null) {
          this.this$0.downloadListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_CHECK);
        }

        if (this.this$0.uploadListAdapter != null) {
          this.this$0.uploadListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_CHECK);
        }

        String path = bean.getType() == 0 ? bean.getServerPath() : bean.getLocalPath();

        if (this.val$path.equalsIgnoreCase(path)) {
          // Percentage of bytes done. For example, 512 of 2048 gives 25, and the cast truncates.
          bean.setProgressRate((int)((double)this.val$download / this.val$total * 100.0D));
          break;
        }
      }

      this.this$0.refresh(); } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
