/*
 * Click listener that opens NetDiskConfigActivity from the home activity.
 */
package com.zalrelor.android.netdisk.activity;

import android.content.Intent;
import android.view.View;

import com.android.coolwind.R;

class NetDiskHomeActivity$8
  implements View.OnClickListener
{
  final NetDiskHomeActivity activity;

  NetDiskHomeActivity$8(NetDiskHomeActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.activity, NetDiskConfigActivity.class);
    this.activity.startActivity(intent);
    // Called right after startActivity so the switch uses the push-left-in and push-left-out
    // animations in place of the default transition.
    this.activity.overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
  }
}
