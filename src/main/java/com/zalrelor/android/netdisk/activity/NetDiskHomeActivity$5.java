/*
 * Click listener that opens the activity's upload dialog through showUploadDialog when its view is
 * tapped.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

class NetDiskHomeActivity$5
  implements View.OnClickListener
{
  final NetDiskHomeActivity activity;

  NetDiskHomeActivity$5(NetDiskHomeActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.showUploadDialog();
  }
}
