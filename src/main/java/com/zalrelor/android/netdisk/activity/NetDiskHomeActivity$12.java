package com.zalrelor.android.netdisk.activity;

import android.widget.AbsListView;

import com.zalrelor.android.netdisk.view.BaseListView;

class NetDiskHomeActivity$12 implements BaseListView.OnScrollListener {
   final NetDiskHomeActivity activity;

   NetDiskHomeActivity$12(NetDiskHomeActivity activity) {
      this.activity = activity;
   }

   public void onScrollStateChanged(AbsListView view, int scrollState) {
      // Image loading pauses while the list flings and resumes on idle or
      // touch scrolling. Each call is skipped when there is no fetcher.
      if(scrollState == SCROLL_STATE_FLING) {
         if(this.activity.mImageFetcher != null) {
            this.activity.mImageFetcher.setPauseWork(true);
         }
      } else if(this.activity.mImageFetcher != null) {
         this.activity.mImageFetcher.setPauseWork(false);
      }

   }

   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
   }
}
