/*
 * Resets the action bar's center image by calling centerImageRotate(false) each time the popup
 * window is dismissed.
 */
package com.zalrelor.android.netdisk.activity;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

	private NetDiskHomeActivity activity;

	PopupDismissListener(NetDiskHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.customActionBar.centerImageRotate(false);
	}

}
