/*
 * Runnable posted to the UI thread after a successful share; its run method takes no action.
 */
package com.zalrelor.android.netdisk.activity;

class NetDiskHomeActivity$37$2 implements Runnable
{
  final NetDiskHomeActivity$37 task;

  NetDiskHomeActivity$37$2(NetDiskHomeActivity$37 task)
  {
    this.task = task;
  }

  @Override
  public void run()
  {
  }
}
