/*
 * Clear handler that empties the search box, then reloads local data for the current path and file
 * type with true as the third argument.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

class NetDiskHomeActivity$14 implements View.OnClickListener {
   final NetDiskHomeActivity activity;

   NetDiskHomeActivity$14(NetDiskHomeActivity activity) {
      this.activity = activity;
   }

   public void onClick(View v) {
      this.activity.customSearchBox.getEditText().setText("");
      this.activity.loadLocalDataTask(this.activity.currentPath, this.activity.fileType, true);
   }
}
