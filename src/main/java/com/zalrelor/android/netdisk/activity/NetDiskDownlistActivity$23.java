/*
 * Runnable that shows a short toast with the network-unavailable message.
 */
package com.zalrelor.android.netdisk.activity;

import android.app.Activity;
import android.widget.Toast;

import com.android.coolwind.R;

class NetDiskDownlistActivity$23
  implements Runnable
{
  final NetDiskDownlistActivity activity;
  final Activity context;
  
  NetDiskDownlistActivity$23(NetDiskDownlistActivity activity, Activity context)
  {
    this.activity = activity;
    this.context = context;
  }
  
  public void run()
  {
    // The toast uses the given context, not the activity field.
    Toast.makeText(context, R.string.zalrelor_netdisk_toast_network_unavailable, Toast.LENGTH_SHORT).show();
  }
}
