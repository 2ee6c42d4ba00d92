/*
 * Start-up task for the home activity that prepares local data and hooks the activity into network
 * callbacks. It creates the database only while the is_create_db setting is false. It then calls
 * updateSpecifiedPathNotIsFirstLoaded for the fixed apps path, registers the activity's callback
 * with ProxyListener and asks NetOperationImpl to run its tasks on network connection.
 */
package com.zalrelor.android.netdisk.activity;

import com.zalrelor.android.netdisk.controller.ProxyListener;
import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;
import com.zalrelor.android.netdisk.utils.SharedPreferenceUtils;

class NetDiskHomeActivity$4
  implements Runnable
{
  final NetDiskHomeActivity activity;

  NetDiskHomeActivity$4(NetDiskHomeActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    // Create the database once on first launch
    if (!SharedPreferenceUtils.getSettingItemBoolean(this.activity.getApplicationContext(), "is_create_db"))
    {
      NetDiskDataManager.getInstance().createDb(this.activity.getApplicationContext());
      // Saving the flag right after creation stops later runs from creating the database again;
      // is_first_bind is set true only on that same run.
      SharedPreferenceUtils.setSettingItemBoolean(this.activity.getApplicationContext(), "is_create_db", true);
      SharedPreferenceUtils.setSettingItemBoolean(this.activity.getApplicationContext(), "is_first_bind", true);
    }
    NetDiskDataManager.getInstance().updateSpecifiedPathNotIsFirstLoaded(this.activity.getApplicationContext(), "/apps/酷云", true);
    ProxyListener.getInstance(this.activity.getApplicationContext()).addCallback(this.activity.callback);
    NetOperationImpl.getInstance().runTaskWhenNetConnected(this.activity.getApplicationContext());
    // The activity's current path gets the same update as the fixed apps path, after the callback
    // is registered.
    NetDiskDataManager.getInstance().updateSpecifiedPathNotIsFirstLoaded(this.activity.getApplicationContext(), this.activity.currentPath, true);
  }
}
