/*
 * Applies a transfer's final result to the lists. For result 0 it moves the matching entry from
 * the in-progress list to the finished list, keeps a header entry at index 0 of each list with its
 * item count, rebuilds the displayed list for the transfer type and reloads data. For -1 it marks
 * the task failed, while -5 and 31061 only show toasts. A null path or any other result does
 * nothing.
 */
package com.zalrelor.android.netdisk.activity;

import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;
import com.zalrelor.android.netdisk.view.BaseListViewAdapter;

class NetDiskDownlistActivity$4
  implements Runnable
{
  final NetDiskDownlistActivity activity;
  final String path;
  final int result;
  /**
   * 0 selects download header text and dataDownLoad, 1 selects upload header text, and any other
   * value fills dataUpLoad and sets no header text.
   */
  final int type;

  NetDiskDownlistActivity$4(NetDiskDownlistActivity activity, String path, int result, int type)
  {
    this.activity = activity;
    this.path = path;
    this.result = result;
    this.type = type;
  }

  public void run()
  {
    if (this.path != null)
      if (this.result == 0) {
        // Stays -1 when no entry matches, which skips the whole list move below.
        int tmpIndex = -1;
        if (this.activity.transportingData != null)
          for (int i = 0; i < this.activity.transportingData.size(); i++) {
            DownloadListFileInfoBean bean = this.activity.transportingData.get(i);
            String filePath = "";

            if (bean.getType() == 0) {
              filePath = bean.getServerPath();
            } else {
              filePath = bean.getLocalPath();
            }
            if (!this.path.equalsIgnoreCase(filePath))
              continue;
            // The matched entry is stamped with status 3 and the current time before it is moved.
            tmpIndex = this.activity.transportingData.indexOf(bean);
            bean.setTaskStatus(3);
            bean.setDate(System.currentTimeMillis());

            break;
          }

        if (-1 != tmpIndex) {
          // The finished list gets a header item (item type 1) at index 0 when it is first used;
          // its name is set again below with the real count.
          if (this.activity.transportedData.size() == 0) {
            DownloadListFileInfoBean bean = new DownloadListFileInfoBean();
            bean.setServerPath(this.type == 0 ? "downloaded" : "uploaded");
            if (this.type == 0) {
              bean.setFileName(this.activity.getResources().getString(R.string.zalrelor_netdisk_textview_downloaded, new Object[] { Integer.valueOf(this.activity.transportedData.size()) }));
            }
            else if (1 == this.type) {
              bean.setFileName(this.activity.getResources().getString(R.string.zalrelor_netdisk_textview_uploaded, new Object[] { Integer.valueOf(this.activity.transportedData.size()) }));
            }

            bean.setItemType(1);
            this.activity.transportedData.add(bean);
          }
          // Inserting at index 1 keeps the header first and places the newest finished entry
          // directly under it.
          this.activity.transportedData.add(1, this.activity.transportingData.remove(tmpIndex));
          // Header counts leave out the header itself, hence size - 1. For example, in-progress
          // [header, A, B] with A done becomes [header, B] named with 1, and the finished list
          // becomes [header, A], also named with 1.
          if (this.activity.transportingData.size() > 0) {
            if (this.type == 0) {
              DownloadListFileInfoBean bean = this.activity.transportingData.get(0);
              bean.setFileName(this.activity.getResources().getString(R.string.zalrelor_netdisk_textview_downloading, new Object[] { Integer.valueOf(this.activity.transportingData.size() - 1) }));
            }
            else if (1 == this.type) {
              DownloadListFileInfoBean bean = this.activity.transportingData.get(0);
              bean.setFileName(this.activity.getResources().getString(R.string.zalrelor_netdisk_textview_uploading, new Object[] { Integer.valueOf(this.activity.transportingData.size() - 1) }));
            }

          }

          if (this.activity.transportedData.size() > 0) {
            if (this.type == 0) {
              DownloadListFileInfoBean bean = this.activity.transportedData.get(0);
              bean.setFileName(this.activity.getResources().getString(R.string.zalrelor_netdisk_textview_downloaded, new Object[] { Integer.valueOf(this.activity.transportedData.size() - 1) }));
            }
            else if (1 == this.type) {
              DownloadListFileInfoBean bean = this.activity.transportedData.get(0);
              bean.setFileName(this.activity.getResources().getString(R.string.zalrelor_netdisk_textview_uploaded, new Object[] { Integer.valueOf(this.activity.transportedData.size() - 1) }));
            }

          }

          // When only the header is left, nothing is in progress, so the header is dropped and the
          // choice button is hidden; [header, A] with A done ends up empty.
          if (this.activity.transportingData.size() == 1) {
            this.activity.hideChoiceButton();
            this.activity.transportingData.remove(0);
          }

          if (this.activity.transportedData.size() == 1) {
            this.activity.transportedData.remove(0);
          }

        }

        // Both display lists are cleared, and only the one for this type is refilled, with
        // in-progress entries first and finished entries after them.
        if ((this.activity.dataDownLoad != null) && (this.activity.dataUpLoad != null)) {
          this.activity.dataUpLoad.clear();
          this.activity.dataDownLoad.clear();

          if (this.type == 0) {
            this.activity.dataDownLoad.addAll(this.activity.transportingData);
            this.activity.dataDownLoad.addAll(this.activity.transportedData);
          } else {
            this.activity.dataUpLoad.addAll(this.activity.transportingData);
            this.activity.dataUpLoad.addAll(this.activity.transportedData);
          }

          if (this.activity.downloadListAdapter != null) {
            this.activity.downloadListAdapter.notifyDataSetChanged();
          }

          if (this.activity.uploadListAdapter != null) {
            this.activity.uploadListAdapter.notifyDataSetChanged();
          }
        }

        // Returns both adapters to the normal refresh type that progress updates switch to check.
        if (this.activity.downloadListAdapter != null) {
          this.activity.downloadListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
        }

        if (this.activity.uploadListAdapter != null) {
          this.activity.uploadListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
        }

        this.activity.changeButtomButton();

        if (this.activity.MultipleChoiceMode) {
          this.activity.exitMultiChoiceMode();
        }

        this.activity.loadDataFromLocal(this.type);

        this.activity.refresh();
      } else if (-1 == this.result) {
        // On failure the matching task gets status -1 and the list is redrawn without moving any
        // entry.
        this.activity.setTaskStatusByPath(this.path, -1);

        if (this.activity.downloadListAdapter != null) {
          this.activity.downloadListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
        }

        if (this.activity.uploadListAdapter != null) {
          this.activity.uploadListAdapter.setRefreshType(BaseListViewAdapter.REFRESH_TYPE_NORMAL);
        }

        this.activity.refresh();
      } else if (-5 == this.result) {
        // Results -5 and 31061 only show a toast; no entry status changes and the list is not
        // refreshed.
        Toast.makeText(this.activity.getApplicationContext(), R.string.zalrelor_netdisk_toast_net_not_allow, Toast.LENGTH_LONG).show();
      }
      else if (31061 == this.result)
        Toast.makeText(this.activity.getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_upload_file_exist, Toast.LENGTH_SHORT).show();
  }
}
