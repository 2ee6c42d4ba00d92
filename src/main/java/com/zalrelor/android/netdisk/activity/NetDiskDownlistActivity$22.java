/*
 * Runnable that deletes the selected transfer tasks. It asks the Controller to delete each String
 * in selectList, as a download task when type is 0 or as an upload task otherwise. It then removes
 * them all from NetDiskDataManager in one call and sends message 1001 so the activity's handler
 * updates the UI.
 */
package com.zalrelor.android.netdisk.activity;

import android.content.Context;

import com.zalrelor.android.netdisk.controller.Controller;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;

import java.util.ArrayList;
import java.util.Iterator;

class NetDiskDownlistActivity$22
  implements Runnable
{
  final NetDiskDownlistActivity activity;
  final ArrayList selectList;
  final Context context;
  
  NetDiskDownlistActivity$22(NetDiskDownlistActivity activity, ArrayList selectList, Context context)
  {
    this.activity = activity;
    this.selectList = selectList;
    this.context = context;
  }
  
  public void run()
  {
    Iterator iterator;
    if (activity.type == 0)
    {
      iterator = selectList.iterator();
      while (iterator.hasNext())
      {
        String task = (String)iterator.next();
        Controller.getInstance().deleteDownloadTask(context, task);
      }
    }
    else
    {
      iterator = selectList.iterator();
      while (iterator.hasNext())
      {
        String task = (String)iterator.next();
        Controller.getInstance().deleteUploadTask(context, task);
      }
    }
    // This runs only after every Controller call has returned; an exception from any of them ends
    // run before the records are removed and before message 1001 is sent.
    NetDiskDataManager.getInstance().delTasks(activity.getApplicationContext(), activity.type, selectList);
    activity.handler.sendEmptyMessage(1001);
  }
}
