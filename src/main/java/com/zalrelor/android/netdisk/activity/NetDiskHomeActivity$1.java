/*
 * Download listener that turns progress callbacks into a whole percentage and posts it to the UI
 * thread for the progress dialog; the finish and result callbacks do nothing.
 */
package com.zalrelor.android.netdisk.activity;

import com.zalrelor.android.netdisk.internet.FileDownloadListener;

class NetDiskHomeActivity$1 extends FileDownloadListener {
   final NetDiskHomeActivity activity;

   NetDiskHomeActivity$1(NetDiskHomeActivity activity) {
      super();
      this.activity = activity;
   }

   public void finishDownload(String fileId, boolean isSucess) {
   }

   public void onProgress(String fileId, long currentSize, long totalSize) {
      // Truncates toward zero: 512 of 2048 bytes gives 25; a total of zero makes the double
      // division NaN or infinite before the int cast.
      int progressRate = (int)((double)currentSize / (double)totalSize * 100.0D);
      // Progress is dropped while the dialog is null or hidden.
      if(this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
         this.activity.runOnUiThread(new NetDiskHomeActivity$1$1(this, progressRate));
      }

   }

   public void downloadResult(String tag, int result) {
   }
}
