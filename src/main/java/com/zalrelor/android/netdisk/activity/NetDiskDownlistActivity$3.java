/*
 * Updates progress for one transfer: it finds the in-progress entry whose path matches, stores its
 * percentage and refreshes the list.
 */
package com.zalrelor.android.netdisk.activity;

import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;
import com.zalrelor.android.netdisk.view.BaseListViewAdapter;

class NetDiskDownlistActivity$3
  implements Runnable
{
  final NetDiskDownlistActivity activity;
  final String path;
  final long download;
  final long total;

  NetDiskDownlistActivity$3(NetDiskDownlistActivity activity, String path, long download, long total)
  {
    this.activity = activity;
    this.path = path;
    this.download = download;
    this.total = total;
  }

  public void run() {
    try {
      // Download entries (type 0) match on server path and all others on local path, compared
      // ignoring case; only the first match is updated. The adapters switch to the check refresh
      // type only when the list has at least one entry.
      for (DownloadListFileInfoBean bean : this.activity.transportingData) {
        if (this.activity.downloadListAdapter != null) {
          this.activity.downloadListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_CHECK);
        }

        if (this.activity.uploadListAdapter != null) {
          this.activity.uploadListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_CHECK);
        }

        String beanPath = bean.getType() == 0 ? bean.getServerPath() : bean.getLocalPath();

        if (this.path.equalsIgnoreCase(beanPath)) {
          // The percentage truncates toward zero, so 512 of 2048 bytes gives 25; with total 0 the
          // double division gives Infinity or NaN, which the cast turns into Integer.MAX_VALUE or
          // 0.
          bean.setProgressRate((int)((double)this.download / this.total * 100.0D));
          break;
        }
      }

      // A null transportingData throws in the loop and lands in this catch, so refresh is skipped
      // in that case.
      this.activity.refresh(); } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
