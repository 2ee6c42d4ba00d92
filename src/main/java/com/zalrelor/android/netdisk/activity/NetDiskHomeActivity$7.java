/*
 * Click listener that shows or hides the activity's navigation popup window by calling
 * toggleNavPopupWindow on each tap.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

class NetDiskHomeActivity$7
  implements View.OnClickListener
{
  final NetDiskHomeActivity activity;

  NetDiskHomeActivity$7(NetDiskHomeActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.toggleNavPopupWindow();
  }
}
