/*
 * Adapter check-state listener that only forwards the position and its new checked state to the
 * activity's checkedChanged; unlike ItemCheckedListener, it leaves the bottom bar and the action
 * bar untouched.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

import com.zalrelor.android.netdisk.view.BaseListViewAdapter;

class CheckedChangeForwarder implements BaseListViewAdapter.OnItemCheckedChangeListener {

	private NetDiskHomeActivity activity;

	CheckedChangeForwarder(NetDiskHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(int position, View view, boolean isChecked) {
		activity.checkedChanged(position, isChecked);
	}

}
