/*
 * Runnable that starts the action bar's task animation only when the bar exists and no animation
 * is already running, so repeated posts never restart it.
 */
package com.zalrelor.android.netdisk.activity;

class NetDiskHomeActivity$2$10 implements Runnable {
   final NetDiskHomeActivity$2 outer;

   NetDiskHomeActivity$2$10(NetDiskHomeActivity$2 outer) {
      this.outer = outer;
   }

   public void run() {
      if(this.outer.activity.customActionBar != null && !this.outer.activity.customActionBar.isAnimRunning()) {
         this.outer.activity.customActionBar.startTaskAnim();
      }

   }
}
