package com.zalrelor.android.netdisk.activity;

import android.view.View;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;

import java.util.List;

class NetDiskDownlistActivity$9
  implements View.OnClickListener
{
  final NetDiskDownlistActivity this$0;

  NetDiskDownlistActivity$9(NetDiskDownlistActivity activity)
  {
    this.this$0 = activity;
  }

  /**
   * Toggles select-all. The selection is cleared first and rebuilt only when selecting, so
   * deselecting leaves it empty.
   */
  public void onClick(View v)
  {
    if (this.this$0.selectedList != null) {
      this.this$0.selectedList.clear();
    }

    List dataList;
    // Type 0 means the download tab. Any other type uses the upload list.
    if (this.this$0.type == 0)
      dataList = this.this$0.dataDownLoad;
    else {
      dataList = this.this$0.dataUpLoad;
    }

    if (!this.this$0.MultipleChoiceMode) {
      // Both lists enter choice mode, whichever tab is shown.
      this.this$0.enterMultiChoiceMode(this.this$0.downloadListAdapter, this.this$0.downloadBaseListView);

      this.this$0.enterMultiChoiceMode(this.this$0.uploadListAdapter, this.this$0.uploadBaseListView);
    }

    if (this.this$0.isAllSelected) {
      for (int i = 0; i < dataList.size(); i++) {
        DownloadListFileInfoBean bean = (DownloadListFileInfoBean)dataList.get(i);

        // Only item type 0 rows are tasks, so header rows are skipped.
        if (bean.getItemType() == 0)
        {
          String path = "";

          if (bean.getType() == 0) {
            path = bean.getServerPath();
          } else if (1 == bean.getType()) {
            path = bean.getLocalPath();
          }

          this.this$0.checkedItems.put(path, Boolean.valueOf(false));
        }
      }
      this.this$0.refresh();

      this.this$0.customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
      this.this$0.customActionBar.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);
    }
    else
    {
      String filePath;
      for (int i = 0; i < dataList.size(); i++) {
        filePath = "";
        DownloadListFileInfoBean bean = (DownloadListFileInfoBean)dataList.get(i);

        if (bean.getItemType() == 0)
        {
          filePath = "";

          // The key is the server path for type 0 and the local path for type 1. Any other type is
          // keyed by the empty string.
          if (bean.getType() == 0) {
            filePath = bean.getServerPath();
          } else if (1 == bean.getType()) {
            filePath = bean.getLocalPath();
          }

          this.this$0.checkedItems.put(filePath, Boolean.valueOf(true));
          this.this$0.selectedList.add(filePath);
        }
      }

      this.this$0.refresh();

      this.this$0.customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_3);
      this.this$0.customActionBar.setRightTextViewTopImage(R.drawable.zalrelor_ic_cancel_all);
    }

    NetDiskDownlistActivity activity = this.this$0;
    // Flipped last, so the branch above acts on the state from before this click.
    activity.isAllSelected = (!activity.isAllSelected);
  }
}
