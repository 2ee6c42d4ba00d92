/*
 * Listens for the bind result. It starts a background NetDiskDownlistActivity$25$1$1 and posts
 * NetDiskDownlistActivity$25$1$2 to the UI thread to handle the dialog and the failure case. On
 * code 0 it also uploads each saved file path.
 */
package com.zalrelor.android.netdisk.activity;

import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.netdisk.utils.FileUtils;

import java.util.ArrayList;

class NetDiskDownlistActivity$25$1
  implements NetOperationImpl.NetdiskBindResultListener
{
  final NetDiskDownlistActivity$25 outer;

  NetDiskDownlistActivity$25$1(NetDiskDownlistActivity$25 task)
  {
    this.outer = task;
  }

  public void bindResult(int code)
  {
    new Thread(new NetDiskDownlistActivity$25$1$1(this)).start();

    // Posting only queues the runnable, so the upload loop below may start before the dialog is
    // dismissed.
    this.outer.activity.runOnUiThread(new NetDiskDownlistActivity$25$1$2(this, code));

    // filePathList must be non-null here because the for-each throws on null; each remote path is
    // the fixed folder prefix followed by FileUtils.getFileName(path).
    if (code == 0)
      for (String path : (ArrayList<String>)this.outer.filePathList)
        this.outer.activity.uploadFiles(path, "/apps/\u9177\u4e91/" + FileUtils.getFileName(path));
  }
}
