/*
 * Click listener for the tab views. The view with id netdisk_transport_tab_r1 selects type 0 and
 * any other view selects type 1. Clicking the current tab does nothing.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

import com.android.coolwind.R;

class NetDiskDownlistActivity$20
  implements View.OnClickListener
{
  final NetDiskDownlistActivity activity;
  
  NetDiskDownlistActivity$20(NetDiskDownlistActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    int selectedType;
    if (view.getId() == R.id.netdisk_transport_tab_r1) {
      selectedType = 0;
    } else {
      selectedType = 1;
    }
    if (selectedType == activity.type) {
      return;
    }
    // type is set before setCurrentItem, so the page-change listener in $13 sees no change and
    // does not repeat these steps.
    activity.type = selectedType;
    activity.changeButtomButton();
    activity.changeRightLayout();
    if (activity.MultipleChoiceMode) {
      activity.exitMultiChoiceMode();
    }
    activity.netdisk_transport_viewpaper.setCurrentItem(activity.type);
    activity.loadDataFromLocal(activity.type);
    activity.lineAnimation(activity.type);
    activity.setImageBackground(activity.type);
  }
}
