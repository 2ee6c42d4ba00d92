/*
 * Runnable that sets the task at path to status 1 and redraws. A failure in setTaskStatusByPath is
 * printed, and refresh still runs afterwards.
 */
package com.zalrelor.android.netdisk.activity;

class NetDiskDownlistActivity$2
  implements Runnable
{
  final NetDiskDownlistActivity activity;
  final String path;
  
  NetDiskDownlistActivity$2(NetDiskDownlistActivity activity, String path)
  {
    this.activity = activity;
    this.path = path;
  }
  
  public void run()
  {
    try
    {
      activity.setTaskStatusByPath(path, 1);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    activity.refresh();
  }
}
