/*
 * Background task that walks the activity's selected paths and passes each path whose FileType
 * MIME code is 1 to NetOperationImpl to share. It reports each outcome by posting a Runnable to
 * the UI thread: a failure toast, an empty run on success, or an unsupported toast for other
 * types.
 */
package com.zalrelor.android.netdisk.activity;

import java.util.Iterator;

import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.netdisk.utils.FileType;

class NetDiskHomeActivity$37
  implements Runnable
{
  final NetDiskHomeActivity activity;

  NetDiskHomeActivity$37(NetDiskHomeActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    Iterator<String> iterator = this.activity.selectedList.iterator();
    while (true)
    {
      if (iterator.hasNext())
      {
        String path = iterator.next();
        // Only images can be shared
        if (1 == FileType.getInstance().getMIMETypeInt(path))
        {
          if (!NetOperationImpl.getInstance().shareImageToDalvanex(this.activity, path))
          {
            this.activity.runOnUiThread(new NetDiskHomeActivity$37$1(this));
            // Each continue moves on to the next path; the loop ends only through the return once
            // the iterator has no more paths.
            continue;
          }
          this.activity.runOnUiThread(new NetDiskHomeActivity$37$2(this));
          continue;
        }
        this.activity.runOnUiThread(new NetDiskHomeActivity$37$3(this));
        continue;
      }
      return;
    }
  }
}
