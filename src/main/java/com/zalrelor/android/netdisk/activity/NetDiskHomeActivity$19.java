/*
 * Runnable wrapper around the activity's showLoading, so that call can be posted to a thread or
 * handler.
 */
package com.zalrelor.android.netdisk.activity;

class NetDiskHomeActivity$19 implements Runnable {
   final NetDiskHomeActivity activity;

   NetDiskHomeActivity$19(NetDiskHomeActivity activity) {
      this.activity = activity;
   }

   public void run() {
      this.activity.showLoading();
   }
}
