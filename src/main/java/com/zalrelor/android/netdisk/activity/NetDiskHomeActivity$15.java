/*
 * Key listener for the search box: Enter runs a search with the box text and consumes the key,
 * while Back only clears the box's focus.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.KeyEvent;
import android.view.View;

class NetDiskHomeActivity$15 implements View.OnKeyListener {
   final NetDiskHomeActivity activity;

   NetDiskHomeActivity$15(NetDiskHomeActivity activity) {
      this.activity = activity;
   }

   public boolean onKey(View v, int keyCode, KeyEvent event) {
      boolean result = false;
      // 0 is ACTION_DOWN, so key-up events fall through and return false.
      if(event.getAction() == 0) {
         // 66 is KEYCODE_ENTER; 4 is KEYCODE_BACK, which returns false so the Back key keeps its
         // normal handling.
         if(event.getKeyCode() == 66) {
            String query = this.activity.customSearchBox.getEditText().getText().toString();
            this.activity.search(query);
            result = true;
         } else if(event.getKeyCode() == 4) {
            this.activity.customSearchBox.getEditText().clearFocus();
         }
      }

      return result;
   }
}
