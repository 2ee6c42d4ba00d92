/*
 * Dialog click handler that calls startUploadImgActivityByType with type 2 and an empty string and
 * ignores the clicked view; the type listeners call startUploadActivityByType instead.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

import com.zalrelor.android.netdisk.utils.DialogUtils;

class UploadImageClickListener implements DialogUtils.OnClickListener1 {

	final NetDiskHomeActivity activity;

	UploadImageClickListener(NetDiskHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startUploadImgActivityByType(2, "");
	}

}
