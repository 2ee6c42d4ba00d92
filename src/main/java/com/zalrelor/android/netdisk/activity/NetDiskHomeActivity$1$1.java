/*
 * Runnable that sets the progress dialog's message to a percentage such as "25%", reaching the
 * dialog through the listener's activity.
 */
package com.zalrelor.android.netdisk.activity;

class NetDiskHomeActivity$1$1 implements Runnable {
   final int progressRate;
   final NetDiskHomeActivity$1 outer;

   NetDiskHomeActivity$1$1(NetDiskHomeActivity$1 outer, int progressRate) {
      this.outer = outer;
      this.progressRate = progressRate;
   }

   public void run() {
      this.outer.activity.progressDialog.setMessage(this.progressRate + "%");
   }
}
