/*
 * Keeps the bottom action bar in step with the selection. After the activity records the change, a
 * non-empty selection replaces the upload button with the animated download, share and delete bar;
 * an empty selection brings back the upload button and the action bar's center image.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;

import com.zalrelor.android.netdisk.view.BaseListViewAdapter;

class ItemCheckedListener implements BaseListViewAdapter.OnItemCheckedChangeListener {

	final NetDiskHomeActivity activity;

	ItemCheckedListener(NetDiskHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(int position, View view, boolean isChecked) {
		activity.checkedChanged(position, isChecked);
		// Once the last item is unchecked, the center text switches to its no-selection form
		// before the bars are swapped.
		if (activity.selectedList.size() == 0) {
			activity.setActionBarCenterTextNoSelect();
		}
		if (activity.selectedList != null && activity.selectedList.size() > 0) {
			// The animations run only on the first selection, while the bar is still gone; later
			// checks leave the bar as it is.
			if (activity.bottomBar.getVisibility() == View.GONE) {
				activity.bottomBar.setVisibility(View.VISIBLE);
				activity.uploadButtonContainer.setVisibility(View.GONE);

				activity.showMenuLayoutWithAnimate(activity.bottomBar);
				activity.showMenuImageWithAnimate(activity.downloadButton);
				activity.showMenuImageWithAnimate(activity.shareButton);
				activity.showMenuImageWithAnimate(activity.deleteButton);
			}
		} else {
			activity.bottomBar.setVisibility(View.GONE);
			activity.uploadButtonContainer.setVisibility(View.VISIBLE);
			activity.showMenuLayoutWithAnimate(activity.uploadButtonContainer);
			activity.customActionBar.setCenterImageVisibility(true);
		}
	}

}
