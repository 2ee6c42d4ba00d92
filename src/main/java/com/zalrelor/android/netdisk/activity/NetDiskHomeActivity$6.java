/*
 * Back-style click listener: if any file is selected, it re-enters multi-choice mode and resets
 * the centre title to its no-selection text; otherwise it calls backToLast.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

class NetDiskHomeActivity$6
  implements View.OnClickListener
{
  final NetDiskHomeActivity activity;

  NetDiskHomeActivity$6(NetDiskHomeActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    if (this.activity.selectedList.size() != 0)
    {
      this.activity.enterMultiChoiceMode();
      this.activity.setActionBarCenterTextNoSelect();
    }
    else
    {
      this.activity.backToLast();
    }
  }
}
