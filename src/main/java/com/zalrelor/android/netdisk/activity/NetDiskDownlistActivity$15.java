/*
 * Checkbox listener for a transfer-list row: it passes the position and new checked state to
 * checkedChanged, together with the list this listener was built with, so one class serves both
 * lists.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

import com.zalrelor.android.netdisk.view.BaseListViewAdapter;

import java.util.ArrayList;

class NetDiskDownlistActivity$15
  implements BaseListViewAdapter.OnItemCheckedChangeListener
{
  final NetDiskDownlistActivity activity;
  final ArrayList data;
  
  NetDiskDownlistActivity$15(NetDiskDownlistActivity activity, ArrayList data)
  {
    this.activity = activity;
    this.data = data;
  }
  
  public void onCheckedChanged(int position, View view, boolean isChecked)
  {
    activity.checkedChanged(position, isChecked, data);
  }
}
