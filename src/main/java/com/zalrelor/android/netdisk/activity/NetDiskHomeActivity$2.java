/*
 * Receives the network disk controller's results for the home activity and turns them into screen
 * updates. Its listing callback compares item counts without marking a path as loaded, while each
 * stream callback marks activity.currentPath as no longer first-loaded before it compares counts.
 * Operation results such as make-dir, delete, search, task start and finish, and net state go to
 * small runnables posted on the UI thread. Every override returns the superclass result, except
 * syncNetStateBar, which is void and does not call the superclass.
 */
package com.zalrelor.android.netdisk.activity;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.controller.NetDiskCallback;
import com.zalrelor.android.netdisk.exception.NetDiskErrorCode;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;
import com.zalrelor.android.netdisk.utils.DialogUtils;
import com.zalrelor.android.netdisk.utils.FileType;

import java.io.File;
import java.util.List;

class NetDiskHomeActivity$2 extends NetDiskCallback {

	final NetDiskHomeActivity activity;

	NetDiskHomeActivity$2(NetDiskHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean listCallback(NetDiskErrorCode code,
			List<CommonFileInfoBean> data) {
		// A non-zero error code or a null list skips all UI work, but the superclass is still
		// called below.
		if (code.getErrorCode() == 0 && data != null) {
			if (activity.data != null)
				Log.info("NetDiskHomeActivity",
						"listCallback the currentPath is "
								+ activity.currentPath + " fileType is "
								+ activity.fileType + " fileInfos size is "
								+ data.size() + " data size is "
								+ activity.data.size());
			
			// The listed folder was marked as loaded by listFiles, which knows its path; the
			// folder shown now may be another one.
			// Only the item counts are compared, not the contents. For example, 12 server entries
			// against 10 shown triggers a full reload from local data; equal counts only refresh
			// the list.
			if (data.size() != activity.data.size()) {
				activity.loadLocalDataTask(activity.currentPath,
						activity.fileType, false);
			} else {
				// When the counts are equal, NetDiskHomeActivity$2$1 is posted to the UI thread
				// instead of reloading local data.
				activity.runOnUiThread(new NetDiskHomeActivity$2$1(this));
			}
		}
		return super.listCallback(code, data);
	}

	@Override
	public boolean imageStreamCallback(NetDiskErrorCode code,
			List<CommonFileInfoBean> data) {
		if (code.getErrorCode() == 0 && data != null) {
			// The path written is activity.currentPath as read when the callback runs, which may
			// not be the folder the stream request was made for.
			NetDiskDataManager.getInstance()
					.updateSpecifiedPathNotIsFirstLoaded(
							activity.getApplicationContext(),
							activity.currentPath, true);

			// An empty list posts NetDiskHomeActivity$2$2 and skips the count check. Otherwise
			// type 1 is reloaded only on a size mismatch, for example 5 received against 3 shown;
			// equal sizes do nothing.
			if (data.size() == 0) {
				activity.runOnUiThread(new NetDiskHomeActivity$2$2(this));
			} else if (data.size() != activity.data.size()) {
				activity.loadLocalDataTask(activity.currentPath,
						1, false);
			}
		}
		return super.imageStreamCallback(code, data);
	}

	@Override
	public boolean audioStreamCallback(NetDiskErrorCode code,
			List<CommonFileInfoBean> data) {
		if (code.getErrorCode() == 0 && data != null) {
			NetDiskDataManager.getInstance()
					.updateSpecifiedPathNotIsFirstLoaded(
							activity.getApplicationContext(),
							activity.currentPath, true);

			if (data.size() == 0) {
				// Same as the image case, posting NetDiskHomeActivity$2$3 when empty and reloading
				// with type 2.
				activity.runOnUiThread(new NetDiskHomeActivity$2$3(this));
			}
			else if (data.size() != activity.data.size()) {
				activity.loadLocalDataTask(activity.currentPath,
						2, false);
			}
		}
		return super.audioStreamCallback(code, data);
	}

	@Override
	public boolean videoStreamCallback(NetDiskErrorCode code,
			List<CommonFileInfoBean> data) {
		if (code.getErrorCode() == 0 && data != null) {
			NetDiskDataManager.getInstance()
					.updateSpecifiedPathNotIsFirstLoaded(
							activity.getApplicationContext(),
							activity.currentPath, true);

			if (data.size() == 0) {
				// Same as the image case, posting NetDiskHomeActivity$2$4 when empty and reloading
				// with type 3.
				activity.runOnUiThread(new NetDiskHomeActivity$2$4(this));
			}
			else if (data.size() != activity.data.size()) {
				activity.loadLocalDataTask(activity.currentPath,
						3, false);
			}
		}
		return super.videoStreamCallback(code, data);
	}

	@Override
	public boolean docStreamCallback(NetDiskErrorCode code,
			List<CommonFileInfoBean> data) {
		if (code.getErrorCode() == 0 && data != null) {
			NetDiskDataManager.getInstance()
					.updateSpecifiedPathNotIsFirstLoaded(
							activity.getApplicationContext(),
							activity.currentPath, true);

			if (data.size() == 0) {
				// Same as the image case, posting NetDiskHomeActivity$2$5 when empty and reloading
				// with type 4.
				activity.runOnUiThread(new NetDiskHomeActivity$2$5(this));
			}
			else if (data.size() != activity.data.size()) {
				activity.loadLocalDataTask(activity.currentPath,
						4, false);
			}
		}
		return super.docStreamCallback(code, data);
	}

	@Override
	public boolean makeDirCallback(String path, NetDiskErrorCode code) {
		// Success and failure alike are handed to the UI runnable together with the path and the
		// code.
		activity.runOnUiThread(new NetDiskHomeActivity$2$6(this, path, code));
		return super.makeDirCallback(path, code);
	}

	@Override
	public boolean deleteFileCallback(List<String> pathList,
			NetDiskErrorCode code) {
		// Closes the progress dialog on the callback's thread before the delete result is posted,
		// whatever the code is.
		DialogUtils.getInstance().cancelProgressDialog();
		activity.runOnUiThread(new NetDiskHomeActivity$2$7(this, code, pathList));
		return super.deleteFileCallback(pathList, code);
	}

	@Override
	public boolean refreshCallback(int action) {
		// Only action 0 triggers a reload of the current folder and type.
		if (action == 0)
			activity.loadLocalDataTask(activity.currentPath,
					activity.fileType, false);
		return super.refreshCallback(action);
	}

	@Override
	public boolean downloadFileDirectlyCallback(String strServerPath,
			String strLocalPath, String className, NetDiskErrorCode code) {
		try {
			// Requests started under another class name fall through untouched; only a matching
			// name closes the dialog.
			if (activity.getClass().getName().equals(className)) {
				DialogUtils.getInstance().cancelProgressDialog();
				// The local file is opened only for a zero error code with both paths non-null.
				if (strServerPath != null && strLocalPath != null
						&& code.getErrorCode() == 0) {
					FileType.getInstance().openFile(activity,
							new File(strLocalPath));
				}
			}
		} catch (Exception e) {
			// A failure while opening is printed and swallowed so that the superclass is still
			// notified.
			e.printStackTrace();
		}
		return super.downloadFileDirectlyCallback(strServerPath, strLocalPath,
				className, code);
	}

	@Override
	public boolean taskAllFinished(int category) {
		activity.runOnUiThread(new NetDiskHomeActivity$2$8(this));
		return super.taskAllFinished(category);
	}

	@Override
	public void syncNetStateBar(boolean isShow) {
		activity.runOnUiThread(new NetDiskHomeActivity$2$9(this, isShow));
	}

	@Override
	public boolean fileUploadedToNotify(String strLocalPath,
			CommonFileInfoBean bean) {
		// Both arguments are ignored; each upload notice reloads whatever folder and type are
		// currently shown.
		activity.loadLocalDataTask(activity.currentPath,
				activity.fileType, false);
		return super.fileUploadedToNotify(strLocalPath, bean);
	}

	@Override
	public boolean beginDownloadCallback(String serverPath) {
		activity.runOnUiThread(new NetDiskHomeActivity$2$10(this));
		return super.beginDownloadCallback(serverPath);
	}

	@Override
	public boolean beginUploadCallback(String localPath) {
		activity.runOnUiThread(new NetDiskHomeActivity$2$11(this));
		return super.beginUploadCallback(localPath);
	}

	@Override
	public boolean searchCallback(NetDiskErrorCode error,
			List<CommonFileInfoBean> list) {
		activity.runOnUiThread(new NetDiskHomeActivity$2$12(this, error, list));
		return super.searchCallback(error, list);
	}

}
