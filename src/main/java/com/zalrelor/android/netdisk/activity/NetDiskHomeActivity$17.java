/*
 * Touch listener with no handling; returning false leaves every touch event unconsumed, so the
 * view's own touch behaviour still runs.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.MotionEvent;
import android.view.View;

class NetDiskHomeActivity$17 implements View.OnTouchListener {
   final NetDiskHomeActivity activity;

   NetDiskHomeActivity$17(NetDiskHomeActivity activity) {
      this.activity = activity;
   }

   public boolean onTouch(View v, MotionEvent event) {
      return false;
   }
}
