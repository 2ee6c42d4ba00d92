package com.zalrelor.android.netdisk.activity;

import android.view.View;

class NetDiskDownlistActivity$8
  implements View.OnClickListener
{
  final NetDiskDownlistActivity this$0;

  NetDiskDownlistActivity$8(NetDiskDownlistActivity activity)
  {
    this.this$0 = activity;
  }

  /**
   * Back leaves multiple-choice mode first. Only outside that mode does it close the activity.
   */
  public void onClick(View v)
  {
    if (this.this$0.MultipleChoiceMode)
    {
      this.this$0.exitMultiChoiceMode();
    }
    else
      this.this$0.finish();
  }
}
