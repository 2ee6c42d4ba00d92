/*
 * Runnable that reloads the activity's search history; a successful search result posts it after a
 * 50 ms delay.
 */
package com.zalrelor.android.netdisk.activity;

class NetDiskHomeActivity$2$12$1 implements Runnable {
   final NetDiskHomeActivity$2$12 outer;

   NetDiskHomeActivity$2$12$1(NetDiskHomeActivity$2$12 outer) {
      this.outer = outer;
   }

   public void run() {
      this.outer.outer.activity.getSearchHistory();
   }
}
