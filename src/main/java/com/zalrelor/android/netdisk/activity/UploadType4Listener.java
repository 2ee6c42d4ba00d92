/*
 * Dialog click handler that calls startUploadActivityByType with type 4 and an empty string; the
 * clicked view is not used.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

import com.zalrelor.android.netdisk.utils.DialogUtils;

class UploadType4Listener implements DialogUtils.OnClickListener1 {

	final NetDiskHomeActivity activity;

	UploadType4Listener(NetDiskHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startUploadActivityByType(4, "");
	}

}
