/*
 * Runs only while fileType is 1: clears the data list and calls refresh. A null list skips the
 * clear, but refresh still runs.
 */
package com.zalrelor.android.netdisk.activity;

class NetDiskHomeActivity$2$2 implements Runnable {
   final NetDiskHomeActivity$2 outer;

   NetDiskHomeActivity$2$2(NetDiskHomeActivity$2 outer) {
      this.outer = outer;
   }

   public void run() {
      if(this.outer.activity.fileType == 1) {
         if(this.outer.activity.data != null) {
            this.outer.activity.data.clear();
         }

         this.outer.activity.refresh();
      }

   }
}
