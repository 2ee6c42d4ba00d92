/*
 * Dialog click handler that calls startUploadActivityByType with type 3 and an empty string; the
 * clicked view is not used.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

import com.zalrelor.android.netdisk.utils.DialogUtils;

class UploadType3Listener implements DialogUtils.OnClickListener1 {

	final NetDiskHomeActivity activity;

	UploadType3Listener(NetDiskHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startUploadActivityByType(3, "");
	}

}
