/*
 * Runnable that asks NetOperationImpl to refresh in the background, using the context held by the
 * $25$1 object it is reached through (outer.outer).
 */
package com.zalrelor.android.netdisk.activity;

import com.zalrelor.android.netdisk.model.NetOperationImpl;

class NetDiskDownlistActivity$25$1$1
  implements Runnable
{
  final NetDiskDownlistActivity$25$1 outer;
  
  NetDiskDownlistActivity$25$1$1(NetDiskDownlistActivity$25$1 outer)
  {
    this.outer = outer;
  }
  
  public void run()
  {
    NetOperationImpl.getInstance().refreshInBackground(outer.outer.context);
  }
}
