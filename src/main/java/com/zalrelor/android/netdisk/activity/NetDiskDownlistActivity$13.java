/*
 * Keeps the activity's tab type in step with swipes on the ViewPager. Selecting a new page makes
 * its index the type, updates the bottom button and right layout, and leaves multi-choice mode. It
 * then reloads local data and moves the tab indicator.
 */
package com.zalrelor.android.netdisk.activity;

import android.support.v4.view.ViewPager;

class NetDiskDownlistActivity$13
  implements ViewPager.OnPageChangeListener
{
  final NetDiskDownlistActivity activity;
  
  NetDiskDownlistActivity$13(NetDiskDownlistActivity activity)
  {
    this.activity = activity;
  }
  
  public void onPageScrollStateChanged(int state) {}
  
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
  
  public void onPageSelected(int position)
  {
    // Selecting the current page again does nothing. Because the tab click handler sets type
    // before calling setCurrentItem, the same steps are not repeated here.
    if (position != activity.type)
    {
      activity.type = position;
      activity.changeButtomButton();
      activity.changeRightLayout();
      if (activity.MultipleChoiceMode) {
        activity.exitMultiChoiceMode();
      }
      activity.loadDataFromLocal(activity.type);
      activity.lineAnimation(activity.type);
      activity.setImageBackground(activity.type);
    }
  }
}
