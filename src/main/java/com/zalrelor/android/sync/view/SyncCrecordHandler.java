/*
 * Dispatches the activity's message codes on the handler's thread: 0 rebuilds the initial view, 1
 * toasts msg.obj as a String, 2 refreshes progress and summary from the message data, 3 opens the
 * recover screen; other codes are ignored.
 */
package com.zalrelor.android.sync.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class SyncCrecordHandler extends Handler {
    final SyncCrecordActivity activity;

    SyncCrecordHandler(SyncCrecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only code 2 uses this bundle; the other codes ignore it.
        Bundle bundle = msg.getData(); 
        switch (msg.what) {
        case 0:
            activity.refreshInitView();
            break;
        case 1:
            Toast.makeText(activity.getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
            break;
        case 2:
            activity.refreshSummaryView(bundle);
            break;
        case 3:
            activity.launchRecoverActivity();
            break;
        default:
            break;
        }
   }
}
