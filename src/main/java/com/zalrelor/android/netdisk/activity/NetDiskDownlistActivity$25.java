/*
 * Starts the netdisk bind call on the NetOperationImpl singleton with the given context, and keeps
 * the activity and file paths so the result listener can upload them once binding succeeds.
 */
package com.zalrelor.android.netdisk.activity;

import android.app.Activity;

import com.zalrelor.android.netdisk.model.NetOperationImpl;

import java.util.ArrayList;

class NetDiskDownlistActivity$25
  implements Runnable
{
  final NetDiskDownlistActivity activity;
  final Activity context;
  /**
   * Raw list of local file paths; the listener casts it to ArrayList<String> before iterating.
   */
  final ArrayList filePathList;

  NetDiskDownlistActivity$25(NetDiskDownlistActivity activity, Activity context, ArrayList filePathList)
  {
    this.activity = activity;
    this.context = context;
    this.filePathList = filePathList;
  }

  public void run()
  {
    NetOperationImpl.getInstance().bindBaidu(this.context, new NetDiskDownlistActivity$25$1(this));
  }
}
