/*
 * Receives the bind outcome from NetOperationImpl and routes it. Action 0 starts a background
 * refresh thread and asks the activity's handler to load data; any other value posts the failure
 * UI to the UI thread.
 */
package com.zalrelor.android.netdisk.activity;

import android.os.Message;

import com.zalrelor.android.netdisk.model.NetOperationImpl;

class BindResultListener implements NetOperationImpl.NetdiskBindResultListener {

	final BindBaiduRunnable bindRunnable;


	BindResultListener(BindBaiduRunnable bindRunnable) {
		this.bindRunnable = bindRunnable;
	}

	@Override
	public void bindResult(int action) {
		if (action == 0) {
			/** 绑定完毕之后才获取百度帐户的信息数据 */
			new Thread(new RefreshAfterBindRunnable(this)).start();
			// HomeHandler handles MESSAGE_LOAD_DATA by closing the progress dialog and reloading
			// the fixed root path with file type 7. The refresh thread above and this reload start
			// independently, with no ordering between them.
			Message msg = bindRunnable.activity.handler.obtainMessage();
			msg.what = NetDiskHomeActivity.MESSAGE_LOAD_DATA;
			msg.sendToTarget();
		} else {
			bindRunnable.activity.runOnUiThread(new BindFailedRunnable(this));
		}
	}

}
