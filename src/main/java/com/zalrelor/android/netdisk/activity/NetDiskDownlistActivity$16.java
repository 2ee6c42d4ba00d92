/*
 * Lets the list leave multi-choice mode by calling exitMultiChoiceMode, and always returns false
 * to the list's exit hook.
 */
package com.zalrelor.android.netdisk.activity;

import com.zalrelor.android.netdisk.view.BaseListView;

class NetDiskDownlistActivity$16
  implements BaseListView.OnExitMultiChoiceModeListener
{
  final NetDiskDownlistActivity activity;
  
  NetDiskDownlistActivity$16(NetDiskDownlistActivity activity)
  {
    this.activity = activity;
  }
  
  public boolean onExit()
  {
    activity.exitMultiChoiceMode();
    return false;
  }
}
