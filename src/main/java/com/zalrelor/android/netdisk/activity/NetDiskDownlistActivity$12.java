/*
 * Item-click listener for the upload list: it passes the tapped position and dataUpLoad to
 * clickListItem, so the position is resolved against the upload data.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zalrelor.android.netdisk.view.BaseListView;

class NetDiskDownlistActivity$12
  implements BaseListView.OnItemClickListener
{
  final NetDiskDownlistActivity activity;
  
  NetDiskDownlistActivity$12(NetDiskDownlistActivity activity)
  {
    this.activity = activity;
  }
  
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    activity.clickListItem(position, activity.dataUpLoad);
  }
}
