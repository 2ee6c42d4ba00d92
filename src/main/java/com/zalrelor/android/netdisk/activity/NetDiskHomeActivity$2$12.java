package com.zalrelor.android.netdisk.activity;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.exception.NetDiskErrorCode;

import java.util.List;

class NetDiskHomeActivity$2$12 implements Runnable {
   final NetDiskErrorCode exception;
   final List fileList;
   final NetDiskHomeActivity$2 outer;

   NetDiskHomeActivity$2$12(NetDiskHomeActivity$2 outer, NetDiskErrorCode exception, List fileList) {
      this.outer = outer;
      this.exception = exception;
      this.fileList = fileList;
   }

   public void run() {
      // Only error code 0 counts as success. A null error or any other code hides the loading
      // layout and shows the list again.
      if(this.exception != null && this.exception.getErrorCode() == 0) {
         if(this.fileList != null) {
            if(this.outer.activity.data != null) {
               // The new list replaces the old rows rather than being appended to them.
               this.outer.activity.data.clear();
            }

            this.outer.activity.data.addAll(this.fileList);
            if(this.outer.activity.mListAdapter != null) {
               this.outer.activity.mListAdapter.notifyDataSetChanged();
            }

            if(this.outer.activity.loadingLayout != null) {
               // The loading view is hidden and the list is shown.
               this.outer.activity.loadingLayout.setVisibility(View.GONE);
            }

            if(this.outer.activity.baseListView != null) {
               this.outer.activity.baseListView.setVisibility(View.VISIBLE);
            }

            // An empty result still shows the list, plus a long toast.
            if(this.outer.activity.data != null && this.outer.activity.data.isEmpty()) {
               Toast.makeText(this.outer.activity.getApplicationContext(), this.outer.activity.getString(R.string.zalrelor_netdisk_string_find_files_failed_null), Toast.LENGTH_LONG).show();
            }
         }

         // History is fetched even when fileList is null, as long as the code was 0.
         Handler search = new Handler();
         search.postDelayed(new NetDiskHomeActivity$2$12$1(this), 50L);
      } else {
         if(this.outer.activity.loadingLayout != null) {
            this.outer.activity.loadingLayout.setVisibility(View.GONE);
         }

         if(this.outer.activity.baseListView != null) {
            this.outer.activity.baseListView.setVisibility(View.VISIBLE);
         }
      }

   }
}
