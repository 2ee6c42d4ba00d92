/*
 * Runnable that calls the activity's refresh through the enclosing NetDiskHomeActivity$2's
 * activity field.
 */
package com.zalrelor.android.netdisk.activity;

class NetDiskHomeActivity$2$1 implements Runnable {
   final NetDiskHomeActivity$2 outer;

   NetDiskHomeActivity$2$1(NetDiskHomeActivity$2 outer) {
      this.outer = outer;
   }

   public void run() {
      this.outer.activity.refresh();
   }
}
