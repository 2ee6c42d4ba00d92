/*
 * Handles the confirm click of the new-folder dialog. It turns the entered text into a folder name
 * and, when the network is up, shows loading and asks the controller to create that folder under
 * the path captured at construction.
 */
package com.zalrelor.android.netdisk.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.controller.Controller;
import com.zalrelor.android.netdisk.utils.DialogUtils;
import com.zalrelor.android.netdisk.utils.SystemUtils;

class NetDiskHomeActivity$34 implements DialogUtils.OnClickListener2
{
  final NetDiskHomeActivity activity;
  /**
   * Parent folder fixed when the listener is built, so the folder is made there even if the
   * activity's path changes later.
   */
  final String currentPath;

  NetDiskHomeActivity$34(NetDiskHomeActivity activity, String currentPath)
  {
    this.activity = activity;
    this.currentPath = currentPath;
  }

  @Override
  public void onClick(DialogInterface dialog, int which, String text)
  {
    String dirName;
    // Fall back to the default folder name when the input is empty or blank
    if (TextUtils.isEmpty(text))
      dirName = this.activity.getString(R.string.zalrelor_netdisk_textview_make_dir);
    else
    {
      // Trimming turns "  docs " into "docs"; input of only spaces trims to empty and gets the
      // default name.
      dirName = text.trim();
      if (TextUtils.isEmpty(dirName))
        dirName = this.activity.getString(R.string.zalrelor_netdisk_textview_make_dir);
    }
    if (SystemUtils.isNetworkAvailable(this.activity.getApplicationContext()))
    {
      // The web-cut button hides while the request is sent, and is shown when offline.
      this.activity.webcutBtn.setVisibility(View.GONE);
      if (this.activity.loadingLayout != null)
        this.activity.loadingLayout.setVisibility(View.VISIBLE);
      // The full path is parent, slash, name: "/photos" and "docs" give "/photos/docs".
      Controller.getInstance().makeDir(this.activity.getApplicationContext(), this.currentPath + "/" + dirName);
    }
    else
    {
      this.activity.webcutBtn.setVisibility(View.VISIBLE);
    }
  }
}
