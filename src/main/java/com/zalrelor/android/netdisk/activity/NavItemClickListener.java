/*
 * Handles a pick from the navigation popup. It closes the popup, shows the chosen title, shows
 * loading, then points the activity at the matching folder and file type and loads its local data
 * with the flag set to true. Positions 0 to 3 map to category folders under /NetdiskServerRoot/
 * with types 1 to 4, and position 4 maps to the fixed root path with type 7. Every matched branch
 * uses that root as the parent and sets isToTop.
 */
package com.zalrelor.android.netdisk.activity;

import android.view.View;
import android.widget.AdapterView;

import com.android.coolwind.R;

class NavItemClickListener implements AdapterView.OnItemClickListener {

	final NetDiskHomeActivity activity;

	NavItemClickListener(NetDiskHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.navPopupWindow.dismiss();
		// The title is looked up by position, so the order of this array must match the order of
		// the branches below.
		String[] navList = activity.getResources().getStringArray(
				R.array.zalrelor_netdisk_actionbar_navigation_menu_list);
		activity.customActionBar.setCenterText(navList[position]);
		activity.showLoading();

		// For example, position 2 sets the path to /NetdiskServerRoot/ followed by the video
		// category string, and sets file type 3.
		if ((position == 0)) {
			activity.currentPath = "/NetdiskServerRoot/"
					+ activity
							.getString(R.string.zalrelor_netdisk_category_picture); // 当前所在目录
			activity.parentPath = "/apps/\u9177\u4e91"; // 当前父目录
			activity.isToTop = true;
			activity.fileType = 1;
			activity.loadLocalDataTask(activity.currentPath, activity.fileType,
					true);
		} else if (position == 1) {
			activity.currentPath = "/NetdiskServerRoot/"
					+ activity
							.getString(R.string.zalrelor_netdisk_category_music);
			activity.parentPath = "/apps/\u9177\u4e91";
			activity.isToTop = true;
			activity.fileType = 2;
			activity.loadLocalDataTask(activity.currentPath, activity.fileType,
					true);
		} else if (position == 2) {
			activity.currentPath = "/NetdiskServerRoot/"
					+ activity
							.getString(R.string.zalrelor_netdisk_category_video);
			activity.parentPath = "/apps/\u9177\u4e91";
			activity.isToTop = true;
			activity.fileType = 3;
			activity.loadLocalDataTask(activity.currentPath, activity.fileType,
					true);
		} else if (position == 3) {
			activity.currentPath = "/NetdiskServerRoot/"
					+ activity
							.getString(R.string.zalrelor_netdisk_category_document);
			activity.parentPath = "/apps/\u9177\u4e91";
			activity.isToTop = true;
			activity.fileType = 4;
			activity.loadLocalDataTask(activity.currentPath, activity.fileType,
					true);
		} else if (position == 4) {
			// The root view is both the current path and the parent, so there is no level above
			// it.
			activity.currentPath = "/apps/\u9177\u4e91";
			activity.parentPath = "/apps/\u9177\u4e91";
			activity.isToTop = true;
			activity.fileType = 7;
			activity.loadLocalDataTask(activity.currentPath, activity.fileType,
					true);
		}
		// Called for every position, after the path and type fields have been updated.
		activity.removeOrAddCreateDirItem();
	}

}
