/*
 * Callback that passes each download and upload event on to the activity. Download events reach
 * the activity's shared begin, rate and result handlers as type 0, and upload events as type 1.
 * Stop and network-state events are wrapped in small Runnables and posted with runOnUiThread,
 * since those change list status and views. Every override except syncNetStateBar then returns the
 * superclass result.
 */
package com.zalrelor.android.netdisk.activity;

import com.zalrelor.android.netdisk.controller.NetDiskCallback;

class NetDiskDownlistActivity$1
  extends NetDiskCallback
{
  final NetDiskDownlistActivity activity;
  
  NetDiskDownlistActivity$1(NetDiskDownlistActivity activity)
  {
    super();
    this.activity = activity;
  }
  
  public boolean beginDownloadCallback(String path)
  {
    // Unlike beginUploadCallback, this calls showChoiceButton directly on the calling thread
    // instead of posting it to the UI thread.
    activity.showChoiceButton();
    activity.beginTransportCallbackProcess(0, path);
    return super.beginDownloadCallback(path);
  }
  
  public boolean beginUploadCallback(String path)
  {
    activity.runOnUiThread(new NetDiskDownlistActivity$1$1(this));
    activity.beginTransportCallbackProcess(1, path);
    return super.beginUploadCallback(path);
  }
  
  public boolean downloadRateCallback(String path, long current, long total)
  {
    activity.transportRateCallbackProcess(0, path, current, total);
    return super.downloadRateCallback(path, current, total);
  }
  
  public boolean downloadResultCallback(String path, int result)
  {
    activity.transportResultCallbackProcess(0, path, result);
    return super.downloadResultCallback(path, result);
  }
  
  public boolean stopDownloadingCallback(String path, int result)
  {
    activity.runOnUiThread(new NetDiskDownlistActivity$1$2(this, path, result));
    return super.stopDownloadingCallback(path, result);
  }
  
  public boolean stopTaskByNetReason(String path, int result)
  {
    // Network stops go through $1$4, which sets status 0, while user stops set status 2.
    activity.runOnUiThread(new NetDiskDownlistActivity$1$4(this, path, result));
    return super.stopTaskByNetReason(path, result);
  }
  
  public boolean stopUploadingCallback(String path, int result)
  {
    // Upload stops use $1$3, which also resets both adapters' refresh type; download stops use
    // $1$2, which does not.
    activity.runOnUiThread(new NetDiskDownlistActivity$1$3(this, path, result));
    return super.stopUploadingCallback(path, result);
  }
  
  public void syncNetStateBar(boolean isShow)
  {
    activity.runOnUiThread(new NetDiskDownlistActivity$1$5(this, isShow));
  }
  
  public boolean uploadRateCallback(String path, long current, long total)
  {
    activity.transportRateCallbackProcess(1, path, current, total);
    return super.uploadRateCallback(path, current, total);
  }
  
  public boolean uploadResultCallback(String path, int result)
  {
    activity.transportResultCallbackProcess(1, path, result);
    return super.uploadResultCallback(path, result);
  }
}
