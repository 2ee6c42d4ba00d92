/*
 * Checks the account before sharing: it reads the default account's uid. With no uid it opens the
 * account info screen and closes this activity with a slide animation; otherwise it collects the
 * files from the incoming intent and passes them to checkBind.
 */
package com.zalrelor.android.netdisk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.coolwind.R;
import com.zalrelor.uac.android.api.internal.Zalrelor2;

import java.util.ArrayList;

class NetDiskDownlistActivity$5
  implements Runnable
{
  final NetDiskDownlistActivity activity;
  final Intent intent;

  NetDiskDownlistActivity$5(NetDiskDownlistActivity activity, Intent intent)
  {
    this.activity = activity;
    this.intent = intent;
  }

  public void run()
  {
    Zalrelor2 zalrelor2 = Zalrelor2.get(this.activity.getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_KEY");
    Bundle bundle = zalrelor2.getDefaultAccount(this.activity.getApplicationContext(), null, null, null).getResult();
    // A null bundle gives an empty uid, which takes the same path as a signed-out account.
    String cooluid = bundle != null ? bundle.getString("uid") : "";
    if (TextUtils.isEmpty(cooluid)) {
      zalrelor2.showUserInfo(this.activity.getApplicationContext(), null, null, null);
      this.activity.overridePendingTransition(R.anim.zalrelor_cc_push_left_in_new, R.anim.zalrelor_cc_push_left_out_new);
      this.activity.finish();
    } else {
      ArrayList<String> fileList = this.activity.uploadSharePicture(this.intent);
      this.activity.checkBind(this.activity, fileList);
    }
  }
}
