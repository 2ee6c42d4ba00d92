/*
 * Search button handler that runs the activity's search with the current search box text, then
 * records the press in isSearchBtnPress once search has returned.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

class NetDiskHomeActivity$13 implements View.OnClickListener {
   final NetDiskHomeActivity activity;

   NetDiskHomeActivity$13(NetDiskHomeActivity activity) {
      this.activity = activity;
   }

   public void onClick(View v) {
      String query = this.activity.customSearchBox.getEditText().getText().toString();
      this.activity.search(query);
      this.activity.isSearchBtnPress = true;
   }
}
