/*
 * Select-all toggle for the action bar's right button. It first empties both selection lists, then
 * checks the button's current text. For the select-all text it marks each item in data as checked,
 * adds its server path and bean to the lists, and switches the button to the cancel-all text and
 * icon. For the cancel-all text it marks each item unchecked and switches back.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

import com.android.coolwind.R;

class NetDiskHomeActivity$9
  implements View.OnClickListener
{
  final NetDiskHomeActivity activity;

  NetDiskHomeActivity$9(NetDiskHomeActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    int size;
    if (this.activity.selectedList != null)
    {
      this.activity.selectedList.clear();
      this.activity.selectedBeanList.clear();
    }
    // The right action bar text toggles between "select all" and "deselect all"
    if (this.activity.getResources().getString(R.string.zalrelor_netdisk_actionbar_text_2).equals(this.activity.customActionBar.getRightTextview()))
    {
      size = this.activity.data.size();
      for (int index = 0; index < size; index++)
      {
        this.activity.checkedItems.put(this.activity.data.get(index).getServerPath(), Boolean.valueOf(true));
        this.activity.selectedList.add(this.activity.data.get(index).getServerPath());
        this.activity.selectedBeanList.add(this.activity.data.get(index));
      }
      this.activity.refresh();
      this.activity.customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_3);
      this.activity.customActionBar.setRightTextViewTopImage(R.drawable.zalrelor_ic_cancel_all);
    }
    else if (this.activity.getResources().getString(R.string.zalrelor_netdisk_actionbar_text_3).equals(this.activity.customActionBar.getRightTextview()))
    {
      size = this.activity.data.size();
      // Deselecting needs no list changes, since both lists were already cleared above; only the
      // checked flags are reset to false.
      for (int index = 0; index < size; index++)
        this.activity.checkedItems.put(this.activity.data.get(index).getServerPath(), Boolean.valueOf(false));
      this.activity.refresh();
      this.activity.customActionBar.setRightText(R.string.zalrelor_netdisk_actionbar_text_2);
      this.activity.customActionBar.setRightTextViewTopImage(R.drawable.zalrelor_ic_select_all);
    }
    // With 5 items, select-all shows a count of 5 and deselect shows 0; if the text matches
    // neither string, the lists are still cleared and 0 is shown.
    this.activity.customActionBar.setCenterText(this.activity.getResources().getString(R.string.zalrelor_netdisk_actionbar_text_1, new Object[] { Integer.valueOf(this.activity.selectedList.size()) }));
  }
}
