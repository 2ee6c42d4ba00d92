/*
 * Runnable that opens the binding progress dialog on the given Activity, stores it in
 * activity.progressDialog and makes it non-cancelable, so the back key cannot dismiss it. Any
 * exception is printed and any other Throwable is ignored, so run never throws to whoever posted
 * it.
 */
package com.zalrelor.android.netdisk.activity;

import android.app.Activity;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.utils.DialogUtils;

class NetDiskDownlistActivity$24
  implements Runnable
{
  final NetDiskDownlistActivity activity;
  final Activity context;
  
  NetDiskDownlistActivity$24(NetDiskDownlistActivity activity, Activity context)
  {
    this.activity = activity;
    this.context = context;
  }
  
  public void run()
  {
    try
    {
      activity.progressDialog = DialogUtils.getInstance().createProgressDialog(context, activity.getString(R.string.zalrelor_netdisk_tip_binding), false);
      activity.progressDialog.setCancelable(false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    catch (Throwable t) {}
  }
}
