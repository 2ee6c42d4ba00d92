/*
 * Focus change listener whose callback is empty, so gaining or losing focus has no effect here.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

class NetDiskHomeActivity$16 implements View.OnFocusChangeListener {
   final NetDiskHomeActivity activity;

   NetDiskHomeActivity$16(NetDiskHomeActivity activity) {
      this.activity = activity;
   }

   public void onFocusChange(View v, boolean hasFocus) {
   }
}
