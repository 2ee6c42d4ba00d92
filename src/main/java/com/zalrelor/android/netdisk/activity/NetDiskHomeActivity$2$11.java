/*
 * Starts the action bar's task animation, skipping the call when the bar is null or its animation
 * is already running, so overlapping posts stay harmless.
 */
package com.zalrelor.android.netdisk.activity;

class NetDiskHomeActivity$2$11 implements Runnable {
   final NetDiskHomeActivity$2 outer;

   NetDiskHomeActivity$2$11(NetDiskHomeActivity$2 outer) {
      this.outer = outer;
   }

   public void run() {
      if(this.outer.activity.customActionBar != null && !this.outer.activity.customActionBar.isAnimRunning()) {
         this.outer.activity.customActionBar.startTaskAnim();
      }

   }
}
