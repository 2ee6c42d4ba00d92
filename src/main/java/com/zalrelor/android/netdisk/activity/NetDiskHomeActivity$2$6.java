/*
 * Runnable that reacts to an operation result for a path; it does nothing unless both the path and
 * the error code object are non-null.
 */
package com.zalrelor.android.netdisk.activity;

import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.exception.NetDiskErrorCode;

class NetDiskHomeActivity$2$6 implements Runnable {
   final NetDiskErrorCode exception;
   final String path;
   final NetDiskHomeActivity$2 outer;

   NetDiskHomeActivity$2$6(NetDiskHomeActivity$2 outer, String path, NetDiskErrorCode exception) {
      this.outer = outer;
      this.path = path;
      this.exception = exception;
   }

   public void run() {
      if(this.path != null && this.exception != null) {
         // Code 0 reloads the current path with type 7 and false, not with the activity's current
         // fileType.
         if(this.exception.getErrorCode() == 0) {
            this.outer.activity.loadLocalDataTask(this.outer.activity.currentPath, 7, false);
         } else if(31061 == this.exception.getErrorCode()) {
            Toast.makeText(this.outer.activity.getApplicationContext(), R.string.zalrelor_netdisk_toast_msg_folder_already_exist, Toast.LENGTH_SHORT).show();
         }
      }

   }
}
