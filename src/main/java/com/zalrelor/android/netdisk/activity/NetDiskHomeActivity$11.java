/*
 * List item click listener that passes only the clicked position to the activity's clickListItem;
 * the parent, item view and row id are ignored.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zalrelor.android.netdisk.view.BaseListView;

class NetDiskHomeActivity$11 implements BaseListView.OnItemClickListener {
   final NetDiskHomeActivity activity;

   NetDiskHomeActivity$11(NetDiskHomeActivity activity) {
      this.activity = activity;
   }

   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      this.activity.clickListItem(position);
   }
}
