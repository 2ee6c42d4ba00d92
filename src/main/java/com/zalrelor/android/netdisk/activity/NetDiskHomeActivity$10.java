/*
 * Click handler that opens the system wireless settings screen and swaps the default transition
 * for the push-left in and out animations.
 */
package com.zalrelor.android.netdisk.activity;

import android.content.Intent;
import android.view.View;

import com.android.coolwind.R;

class NetDiskHomeActivity$10 implements View.OnClickListener {
   final NetDiskHomeActivity activity;

   NetDiskHomeActivity$10(NetDiskHomeActivity activity) {
      this.activity = activity;
   }

   public void onClick(View v) {
      Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
      this.activity.startActivity(intent);
      // Applies only to the launch just started, so it must follow startActivity.
      this.activity.overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
   }
}
