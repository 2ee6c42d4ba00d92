/*
 * Routes messages posted by SyncCardContactActivity to its refresh and toast methods on the
 * handler's thread.
 */
package com.zalrelor.android.sync.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class SyncCardContactHandler extends Handler {
	
	final SyncCardContactActivity activity;
	
	SyncCardContactHandler (SyncCardContactActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		final Bundle bundle = msg.getData();
		// Codes 0, 1 and 2 mirror the activity's MSG_ constants, and code 1 expects msg.obj to be
		// the toast text as a String.
		switch (msg.what) {
		case 0:
			this.activity.refreshInitView();
			break;
		case 1:
			Toast.makeText(this.activity.getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
			break;
		case 2:				
			this.activity.refreshSummaryView(bundle);
			break;
		default:
			break;
		}
	}
}
