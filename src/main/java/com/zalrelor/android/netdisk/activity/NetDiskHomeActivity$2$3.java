/*
 * Runs only while fileType is 2: clears the data list and calls refresh. A null list skips the
 * clear, but refresh still runs.
 */
package com.zalrelor.android.netdisk.activity;

class NetDiskHomeActivity$2$3 implements Runnable {
   final NetDiskHomeActivity$2 outer;

   NetDiskHomeActivity$2$3(NetDiskHomeActivity$2 outer) {
      this.outer = outer;
   }

   public void run() {
      if(this.outer.activity.fileType == 2) {
         if(this.outer.activity.data != null) {
            this.outer.activity.data.clear();
         }

         this.outer.activity.refresh();
      }

   }
}
