/*
 * Back button handler: it leaves multi-choice mode when that mode is active, and closes the
 * activity otherwise.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

class NetDiskDownlistActivity$8
  implements View.OnClickListener
{
  final NetDiskDownlistActivity activity;

  NetDiskDownlistActivity$8(NetDiskDownlistActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View v)
  {
    if (this.activity.MultipleChoiceMode)
    {
      this.activity.exitMultiChoiceMode();
    }
    else
      this.activity.finish();
  }
}
