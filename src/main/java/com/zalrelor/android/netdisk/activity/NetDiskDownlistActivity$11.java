/*
 * Item-click listener for the download list: it passes the tapped position and dataDownLoad to
 * clickListItem, so the position is resolved against the download data.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zalrelor.android.netdisk.view.BaseListView;

class NetDiskDownlistActivity$11
  implements BaseListView.OnItemClickListener
{
  final NetDiskDownlistActivity activity;
  
  NetDiskDownlistActivity$11(NetDiskDownlistActivity activity)
  {
    this.activity = activity;
  }
  
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    activity.clickListItem(position, activity.dataDownLoad);
  }
}
