/*
 * Scroll listener that toggles the image fetcher on scroll state. Every state other than fling,
 * whether idle or touch scroll, resumes work. A null fetcher is skipped in both cases, and
 * onScroll is left empty.
 */
package com.zalrelor.android.netdisk.activity;

import android.widget.AbsListView;

import com.zalrelor.android.netdisk.view.BaseListView;

class NetDiskDownlistActivity$17
  implements BaseListView.OnScrollListener
{
  final NetDiskDownlistActivity activity;
  
  NetDiskDownlistActivity$17(NetDiskDownlistActivity activity)
  {
    this.activity = activity;
  }
  
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
  
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    // pause image loading while the list is flinging
    if (scrollState == SCROLL_STATE_FLING)
    {
      if (activity.mImageFetcher != null) {
        activity.mImageFetcher.setPauseWork(true);
      }
      // Returning here keeps the resume call below from undoing the pause.
      return;
    }
    if (activity.mImageFetcher != null) {
      activity.mImageFetcher.setPauseWork(false);
    }
  }
}
