/*
 * Dispatches messages sent to the activity's handler. A download-task success closes the progress
 * dialog, animates the task icon, shows a toast, records a flag and leaves multiple-choice mode.
 * Code 2 and MESSAGE_LOAD_DATA both close the dialog and reload the fixed root path, with file
 * types 0 and 7.
 */
package com.zalrelor.android.netdisk.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.utils.DialogUtils;
import com.zalrelor.android.netdisk.utils.SharedPreferenceUtils;

class HomeHandler extends Handler {
	
	final NetDiskHomeActivity activity;

	HomeHandler(NetDiskHomeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case NetDiskHomeActivity.MESSAGE_ADD_FILES_TO_DOWN_TASK_SUCCESS:
			
			DialogUtils.getInstance().cancelProgressDialog();
			if (activity.customActionBar != null) {
				activity.customActionBar.startTaskAnim();
			}
			Toast.makeText(activity.getApplicationContext(),
					R.string.zalrelor_netdisk_toast_msg_add_to_downlist,
					Toast.LENGTH_SHORT).show();
			// Stored as true on every successful add; nothing in this handler ever sets it back to
			// false.
			SharedPreferenceUtils.setSettingItemBoolean(
					activity.getApplicationContext(),
					"is_downlaod_on_last_action", true);
			activity.customActionBar.switchMultipleChoiceMode(false);
			break;
		// Matched by its literal value. It differs from the MESSAGE_LOAD_DATA branch only in the
		// file type passed, 0 instead of 7.
		case 2:
			DialogUtils.getInstance().cancelProgressDialog();
			activity.loadLocalDataTask("/apps/\u9177\u4e91", 0, true);
			break;
		case NetDiskHomeActivity.MESSAGE_LOAD_DATA:
			DialogUtils.getInstance().cancelProgressDialog();
			activity.loadLocalDataTask("/apps/\u9177\u4e91", 7, true);
			break;
		default:
			break;
		}
		
	}
	
	
}
