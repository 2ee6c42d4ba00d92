/*
 * Click handler that opens the system wireless settings, falls back to accessibility settings if
 * that launch throws, and logs the error when both fail.
 */
package com.zalrelor.android.netdisk.activity;

import android.content.Intent;
import android.view.View;

import com.android.coolwind.R;
import com.zalrelor.android.common.log.Log;

class NetDiskDownlistActivity$6
  implements View.OnClickListener
{
  final NetDiskDownlistActivity activity;

  NetDiskDownlistActivity$6(NetDiskDownlistActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View v)
  {
    try
    {
      Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
      this.activity.startActivity(intent);
    }
    catch (Throwable e)
    {
      try
      {
        Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        this.activity.startActivity(intent);
      }
      catch (Throwable e1)
      {
        Log.error("", "Throwable: ", e1);
      }
    }

    // The slide animation is applied whether or not a settings screen was started.
    this.activity.overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
  }
}
