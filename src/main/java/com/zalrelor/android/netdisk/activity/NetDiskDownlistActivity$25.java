package com.zalrelor.android.netdisk.activity;

import android.app.Activity;

import com.zalrelor.android.netdisk.model.NetOperationImpl;

import java.util.ArrayList;

class NetDiskDownlistActivity$25
  implements Runnable
{
  final NetDiskDownlistActivity this$0;
  final Activity val$context;
  final ArrayList val$filePathList;

  NetDiskDownlistActivity$25(NetDiskDownlistActivity activity, Activity context, ArrayList filePathList)
  {
    this.this$0 = activity;
    this.val$context = context;
    this.val$filePathList = filePathList;
  }

  /**
   * Starts the bind. The listener gets the result code, and uploads the file list captured here if
   * the bind succeeds.
   */
  public void run()
  {
    NetOperationImpl.getInstance().bindBaidu(this.val$context, new NetDiskDownlistActivity$25$1(this));
  }
}
