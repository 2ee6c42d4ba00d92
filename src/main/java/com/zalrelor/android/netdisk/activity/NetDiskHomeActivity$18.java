/*
 * Runnable that shows a short toast with the zalrelor_netdisk_toast_network_unavailable string
 * through the stored context; the activity reference is kept but run never uses it.
 */
package com.zalrelor.android.netdisk.activity;

import android.content.Context;
import android.widget.Toast;

import com.android.coolwind.R;

class NetDiskHomeActivity$18 implements Runnable {
   final NetDiskHomeActivity activity;
   final Context context;

   NetDiskHomeActivity$18(NetDiskHomeActivity activity, Context context) {
      this.activity = activity;
      this.context = context;
   }

   public void run() {
      Toast.makeText(this.context, R.string.zalrelor_netdisk_toast_network_unavailable, Toast.LENGTH_SHORT).show();
   }
}
