/*
 * Flips the clicked switch and saves its new state under auto_upload_state, writing 3 when it is
 * checked and 1 when it is not.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

import com.zalrelor.android.netdisk.utils.DialogUtils;
import com.zalrelor.android.netdisk.utils.SharedPreferenceUtils;
import com.zalrelor.android.netdisk.view.WifiSwitchButton;

class WifiToggleClickListener implements DialogUtils.OnClickListener1 {

	final NetDiskHomeActivity activity;

	WifiToggleClickListener(NetDiskHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The cast requires the clicked view to be a WifiSwitchButton; any other view throws
		// ClassCastException before anything is saved.
		WifiSwitchButton toggle = (WifiSwitchButton) v;
		toggle.toggle();
		// isChecked is read after toggle(), so the saved value is the new state: a switch that was
		// off becomes checked and writes 3.
		SharedPreferenceUtils.setSettingItemInt(
				activity.getApplicationContext(),
				"auto_upload_state",
				((toggle.isChecked()) ? 3 : 1));
	}

}
