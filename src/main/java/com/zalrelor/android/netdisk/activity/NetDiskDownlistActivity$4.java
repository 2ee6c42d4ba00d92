package com.zalrelor.android.netdisk.activity;

import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;
import com.zalrelor.android.netdisk.view.BaseListViewAdapter;

class NetDiskDownlistActivity$4
  implements Runnable
{
  final NetDiskDownlistActivity this$0;
  final String val$path;
  final int val$result;
  final int val$type;

  NetDiskDownlistActivity$4(NetDiskDownlistActivity activity, String path, int result, int type)
  {
    this.this$0 = activity;
    this.val$path = path;
    this.val$result = result;
    this.val$type = type;
  }

  /**
   * Handles a transfer result. 0 moves the finished task from the in-progress list to the done
   * list, and -1 marks it failed. -5 and 31061 only show a toast, and any other code does nothing.
   */
  public void run()
  {
    if (this.val$path != null)
      if (this.val$result == 0) {
        int tmpIndex = -1;
        if (this.this$0.transportingData != null)
          for (int i = 0; i < this.this$0.transportingData.size(); i++) {
            DownloadListFileInfoBean bean = (DownloadListFileInfoBean)this.this$0.transportingData.get(i);
            // Uses the same key rule as the progress update: server path for downloads, local path
            // otherwise.
            String filePath = "";

            if (bean.getType() == 0) {
              filePath = bean.getServerPath();
            } else {
              filePath = bean.getLocalPath();
            }
            if (!this.val$path.equalsIgnoreCase(filePath))
              continue;
            tmpIndex = this.this$0.transportingData.indexOf(bean);
            // Status 3 and a timestamp mark the task finished before it changes lists.
            bean.setTaskStatus(3);
            bean.setDate(System.currentTimeMillis());

            break;
          }

        if (-1 != tmpIndex) {
          // Index 0 of each list is a header row (item type 1), so the first finished task creates
          // the done-list header.
          if (this.this$0.transportedData.size() == 0) {
            DownloadListFileInfoBean bean = new DownloadListFileInfoBean();
            bean.setServerPath(this.val$type == 0 ? "downloaded" : "uploaded");
            if (this.val$type == 0) {
              // The count is 0 here. The real count is written below, once the task has been
              // added.
              bean.setFileName(this.this$0.getResources().getString(R.string.zalrelor_netdisk_textview_downloaded, new Object[] { Integer.valueOf(this.this$0.transportedData.size()) }));
            }
            else if (1 == this.val$type) {
              bean.setFileName(this.this$0.getResources().getString(R.string.zalrelor_netdisk_textview_uploaded, new Object[] { Integer.valueOf(this.this$0.transportedData.size()) }));
            }

            bean.setItemType(1);
            this.this$0.transportedData.add(bean);
          }
          // Inserted at index 1, just under the header, so the newest finished task shows first.
          this.this$0.transportedData.add(1, this.this$0.transportingData.remove(tmpIndex));
          if (this.this$0.transportingData.size() > 0) {
            if (this.val$type == 0) {
              DownloadListFileInfoBean bean = (DownloadListFileInfoBean)this.this$0.transportingData.get(0);
              // Header counts exclude the header itself. For example, a list of 4 rows shows 3.
              bean.setFileName(this.this$0.getResources().getString(R.string.zalrelor_netdisk_textview_downloading, new Object[] { Integer.valueOf(this.this$0.transportingData.size() - 1) }));
            }
            else if (1 == this.val$type) {
              DownloadListFileInfoBean bean = (DownloadListFileInfoBean)this.this$0.transportingData.get(0);
              bean.setFileName(this.this$0.getResources().getString(R.string.zalrelor_netdisk_textview_uploading, new Object[] { Integer.valueOf(this.this$0.transportingData.size() - 1) }));
            }

          }

          if (this.this$0.transportedData.size() > 0) {
            if (this.val$type == 0) {
              DownloadListFileInfoBean bean = (DownloadListFileInfoBean)this.this$0.transportedData.get(0);
              bean.setFileName(this.this$0.getResources().getString(R.string.zalrelor_netdisk_textview_downloaded, new Object[] { Integer.valueOf(this.this$0.transportedData.size() - 1) }));
            }
            else if (1 == this.val$type) {
              DownloadListFileInfoBean bean = (DownloadListFileInfoBean)this.this$0.transportedData.get(0);
              bean.setFileName(this.this$0.getResources().getString(R.string.zalrelor_netdisk_textview_uploaded, new Object[] { Integer.valueOf(this.this$0.transportedData.size() - 1) }));
            }

          }

          // A list holding only its header has no tasks left, so the header row is dropped.
          if (this.this$0.transportingData.size() == 1) {
            this.this$0.hideChoiceButton();
            this.this$0.transportingData.remove(0);
          }

          if (this.this$0.transportedData.size() == 1) {
            this.this$0.transportedData.remove(0);
          }

        }

        // The adapters' backing lists are rebuilt for this direction only: in-progress rows first,
        // then done rows.
        if ((this.this$0.dataDownLoad != null) && (this.this$0.dataUpLoad != null)) {
          this.this$0.dataUpLoad.clear();
          this.this$0.dataDownLoad.clear();

          if (this.val$type == 0) {
            this.this$0.dataDownLoad.addAll(this.this$0.transportingData);
            this.this$0.dataDownLoad.addAll(this.this$0.transportedData);
          } else {
            this.this$0.dataUpLoad.addAll(this.this$0.transportingData);
            this.this$0.dataUpLoad.addAll(this.this$0.transportedData);
          }

          if (this.this$0.downloadListAdapter != null) {
            this.this$0.downloadListAdapter.notifyDataSetChanged();
          }

          if (this.this$0.uploadListAdapter != null) {
            this.this$0.uploadListAdapter.notifyDataSetChanged();
          }
        }

        if (this.this$0.downloadListAdapter != null) {
          this.this$0.downloadListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
        }

        if (this.this$0.uploadListAdapter != null) {
          this.this$0.uploadListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
        }

        this.this$0.changeButtomButton();

        if (this.this$0.MultipleChoiceMode) {
          this.this$0.exitMultiChoiceMode();
        }

        // Reloaded for the given type after the in-memory lists have been rearranged.
        this.this$0.loadDataFromLocal(this.val$type);

        this.this$0.refresh();
      } else if (-1 == this.val$result) {
        this.this$0.setTaskStatusByPath(this.val$path, -1);

        if (this.this$0.downloadListAdapter != null) {
          this.this$0.downloadListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
        }

        if (this.this$0.uploadListAdapter != null) {
          this.this$0.uploadListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
        }

        this.this$0.refresh();
      } else if (-5 == this.val$result) {
        Toast.makeText(this.this$0.getApplicationContext(), R.string.zalrelor_netdisk_toast_net_not_allow, 1).show();
      }
      else if (31061 == this.val$result)
        Toast.makeText(this.this$0.getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_upload_file_exist, 0).show();
  }
}
