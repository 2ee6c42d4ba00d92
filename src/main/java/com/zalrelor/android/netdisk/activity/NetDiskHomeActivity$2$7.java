/*
 * Runnable that applies a delete result: error code 0 drops the given paths from the data manager,
 * shows a deleted toast, empties both selection lists, leaves multiple-choice mode and reloads the
 * listing, while any other code shows only a failure toast.
 */
package com.zalrelor.android.netdisk.activity;

import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.exception.NetDiskErrorCode;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;

import java.util.List;

class NetDiskHomeActivity$2$7 implements Runnable {
   final NetDiskErrorCode exception;
   final List paths;
   final NetDiskHomeActivity$2 outer;

   NetDiskHomeActivity$2$7(NetDiskHomeActivity$2 outer, NetDiskErrorCode exception, List paths) {
      this.outer = outer;
      this.exception = exception;
      this.paths = paths;
   }

   public void run() {
      if(this.exception.getErrorCode() == 0) {
         if(this.paths != null) {
            // The data manager is updated before the reload at the end of the success branch.
            NetDiskDataManager.getInstance().deleteSpecifiedPathNotIsFirstLoaded(this.outer.activity.getApplicationContext(), this.paths);
            Toast.makeText(this.outer.activity.getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_deleted, Toast.LENGTH_SHORT).show();
            // Both selection lists are cleared together, so the size check below sees zero and
            // multiple-choice mode is switched off.
            if(this.outer.activity.selectedList != null) {
               this.outer.activity.selectedList.clear();
               this.outer.activity.selectedBeanList.clear();
            }

            if(this.outer.activity.selectedList.size() == 0) {
               this.outer.activity.customActionBar.switchMultipleChoiceMode(false);
            }
         }

         // This reload runs on code 0 even when paths is null, and it keeps the current path and
         // fileType.
         this.outer.activity.loadLocalDataTask(this.outer.activity.currentPath, this.outer.activity.fileType, false);
      } else {
         Toast.makeText(this.outer.activity.getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_del_failed, Toast.LENGTH_SHORT).show();
      }

   }
}
