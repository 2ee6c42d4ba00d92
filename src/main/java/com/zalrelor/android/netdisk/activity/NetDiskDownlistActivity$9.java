/*
 * Toggles select-all for the transfer lists. It enters multi-choice mode on both lists if needed,
 * then either checks every file entry of the current list and records its path in selectedList, or
 * unchecks them all. It then swaps the action bar label and icon to match and flips isAllSelected.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;

import java.util.List;

class NetDiskDownlistActivity$9
  implements View.OnClickListener
{
  final NetDiskDownlistActivity activity;

  NetDiskDownlistActivity$9(NetDiskDownlistActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View v)
  {
    // Clearing first means a deselect leaves selectedList empty and a select rebuilds it from
    // scratch.
    if (this.activity.selectedList != null) {
      this.activity.selectedList.clear();
    }

    List dataList;
    // Type 0 uses the download list; any other type uses the upload list.
    if (this.activity.type == 0)
      dataList = this.activity.dataDownLoad;
    else {
      dataList = this.activity.dataUpLoad;
    }

    if (!this.activity.MultipleChoiceMode) {
      this.activity.enterMultiChoiceMode(this.activity.downloadListAdapter, this.activity.downloadBaseListView);

      this.activity.enterMultiChoiceMode(this.activity.uploadListAdapter, this.activity.uploadBaseListView);
    }

    if (this.activity.isAllSelected) {
      for (int i = 0; i < dataList.size(); i++) {
        DownloadListFileInfoBean bean = (DownloadListFileInfoBean)dataList.get(i);

        // Only item type 0 entries are files, so header entries are skipped; an entry whose type
        // is neither 0 nor 1 is keyed by an empty path.
        if (bean.getItemType() == 0)
        {
          String path = "";

          if (bean.getType() == 0) {
            path = bean.getServerPath();
          } else if (1 == bean.getType()) {
            path = bean.getLocalPath();
          }

          // Only entries in the current list are set to false; other keys in checkedItems keep
          // their values.
          this.activity.checkedItems.put(path, Boolean.valueOf(false));
        }
      }
      this.activity.refresh();

      this.activity.customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
      this.activity.customActionBar.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);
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

          if (bean.getType() == 0) {
            filePath = bean.getServerPath();
          } else if (1 == bean.getType()) {
            filePath = bean.getLocalPath();
          }

          this.activity.checkedItems.put(filePath, Boolean.valueOf(true));
          this.activity.selectedList.add(filePath);
        }
      }

      this.activity.refresh();

      this.activity.customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_3);
      this.activity.customActionBar.setRightTextViewTopImage(R.drawable.zalrelor_ic_cancel_all);
    }

    // The flag flips after acting, so isAllSelected describes the state just applied.
    this.activity.isAllSelected = (!this.activity.isAllSelected);
  }
}
