/*
 * Routes APK restore actions to the shared ApkRecoverModel through a lazily created controller.
 * The actions are downloading, reading APK details from a file path, deleting by id and
 * cancelling.
 */
package com.zalrelor.android.sync.view.biz;

import android.content.Context;

import com.zalrelor.android.common.log.Log;

/**
 * ApkRecoverController 自己封装的用于恢复APK时类相互之间发送通知及处理事情的类
 * 
 */
public final class ApkRecoverController {
	private static final String TAG_LOG = "ApkRecoverController";
	private static ApkRecoverController instance = null;
	/**
	 * This field is static and is set again by each run of the public constructor; every instance
	 * method delegates through it.
	 */
	private static ApkRecoverModel model = null;

	/**
	 * 获取对象
	 */
	public static ApkRecoverController getInstance() {
		if (instance == null) {
			Log.debug(TAG_LOG, "Creating " + TAG_LOG);
			instance = new ApkRecoverController();
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	public ApkRecoverController() {
		model = ApkRecoverModel.getInstance();
	}

	/**
	 * 恢复APK
	 */
	public void handleDownloadApk(Context c) {
		Log.debug(TAG_LOG, "handleDownloadApk called");
		// Order matters here: the model's data is destroyed before the download runnable is
		// started, not after.
		model.destroyData();
		model.downloadApkRunable(c);
	}

	public void handleApkMes(Context c, String filePath) {
		model.getApkDataRunable(c, filePath);
	}

	public void handledelApkDataRunable(Context c, String id) {
		model.delApkDataRunable(c, id);
	}

	/**
	 * 取消恢复APK
	 */
	public void cancleDownloadApk(Context c) {
		model.stopDownloadApk(c);
	}
}
