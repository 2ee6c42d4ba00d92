/*
 * Runnable that shows the webcut button when isShow is true and otherwise hides it with GONE, so
 * it takes no layout space; a null button is left alone.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

class NetDiskHomeActivity$2$9 implements Runnable {
   final boolean isShow;
   final NetDiskHomeActivity$2 outer;

   NetDiskHomeActivity$2$9(NetDiskHomeActivity$2 outer, boolean isShow) {
      this.outer = outer;
      this.isShow = isShow;
   }

   public void run() {
      if(this.outer.activity.webcutBtn != null) {
         if(!this.isShow) {
            this.outer.activity.webcutBtn.setVisibility(View.GONE);
         } else {
            this.outer.activity.webcutBtn.setVisibility(View.VISIBLE);
         }
      }

   }
}
