/*
 * Runnable that stops the action bar's task animation, skipped when the bar is null; unlike the
 * start runnables, it does not check isAnimRunning first.
 */
package com.zalrelor.android.netdisk.activity;

class NetDiskHomeActivity$2$8 implements Runnable {
   final NetDiskHomeActivity$2 outer;

   NetDiskHomeActivity$2$8(NetDiskHomeActivity$2 outer) {
      this.outer = outer;
   }

   public void run() {
      if(this.outer.activity.customActionBar != null) {
         this.outer.activity.customActionBar.stopTaskAnim();
      }

   }
}
