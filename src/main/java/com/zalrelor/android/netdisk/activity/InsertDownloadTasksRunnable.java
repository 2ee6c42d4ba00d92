package com.zalrelor.android.netdisk.activity;

import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;
import com.zalrelor.android.netdisk.controller.Controller;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;
import com.zalrelor.android.netdisk.utils.BeanUtils;

import java.util.ArrayList;
import java.util.List;

class InsertDownloadTasksRunnable implements Runnable {

	final NetDiskHomeActivity activity;

	InsertDownloadTasksRunnable(NetDiskHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Task rows are inserted for selectedBeanList before any download starts.
		List<DownloadListFileInfoBean> list = new ArrayList<DownloadListFileInfoBean>();
		for (CommonFileInfoBean bean : activity.selectedBeanList) {
			DownloadListFileInfoBean downBean = BeanUtils
					.commonFileInfoBean2DownloadListFileInfoBean(bean, 0);
			list.add(downBean);
		}
		NetDiskDataManager.getInstance().insertTasks(
				activity.getApplicationContext(), list);
		if (activity.selectedList != null) {
			// Downloads go by selectedList. Each failure is caught so the rest still start.
			for (int i = 0, len = activity.selectedList.size(); i < len; i++) { // 下载所有选中的文件
				try {
					Controller.getInstance().downloadFile(
							activity.getApplicationContext(),
							activity.selectedList.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Sent once after the loop. HomeHandler then dismisses the dialog, shows the toast and
			// leaves multiple-choice mode.
			activity.handler.sendEmptyMessage(NetDiskHomeActivity.MESSAGE_ADD_FILES_TO_DOWN_TASK_SUCCESS);
		}
	}

}
