/*
 * Runs on the UI thread after a bind attempt: it always dismisses the shared progress dialog, and
 * for any non-zero result it shows a short bind-failure toast and closes the activity.
 */
package com.zalrelor.android.netdisk.activity;

import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.utils.DialogUtils;

class NetDiskDownlistActivity$25$1$2
  implements Runnable
{
  final NetDiskDownlistActivity$25$1 outer;
  /**
   * Bind result passed from the listener; 0 means success, and any other value takes the failure
   * path.
   */
  final int resultCode;

  NetDiskDownlistActivity$25$1$2(NetDiskDownlistActivity$25$1 listener, int resultCode)
  {
    this.outer = listener;
    this.resultCode = resultCode;
  }

  public void run() {
    try {
      DialogUtils.getInstance().cancelProgressDialog();
      if (this.resultCode != 0) {
        Toast.makeText(this.outer.outer.context, this.outer.outer.activity.getString(R.string.zalrelor_netdisk_tip_bind_exception), Toast.LENGTH_SHORT).show();

        this.outer.outer.activity.finish();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
