/*
 * Turns APK backup actions into calls on the shared ApkBackupModel. A lazily created controller
 * forwards upload, one-key upload, APK-data loading and cancel requests to the model, each with
 * the caller's Context.
 */
package com.zalrelor.android.sync.view.biz;

import android.content.Context;

import com.zalrelor.android.common.log.Log;

/**
 * ApkBackupController 自己封装的用于备份APK时类相互之间发送通知及处理事情的类
 * 
 */
public final class ApkBackupController {
	private static final String TAG_LOG = "ApkBackupController";
	private static ApkBackupController instance = null;
	/**
	 * This field is static, so each run of the constructor sets it again, and every instance
	 * method reads it.
	 */
	private static ApkBackupModel model = null;

	/**
	 * 获取对象
	 */
	public static ApkBackupController getInstance() {
		if (instance == null) {
			Log.debug(TAG_LOG, "Creating " + TAG_LOG);
			instance = new ApkBackupController();
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	public ApkBackupController() {
		model = ApkBackupModel.getInstance();
	}

	public void handleUploadApk(Context c) {
	}

	public void handleUploadApkEx(Context c) {
		model.startUploadThread(c);
	}

	public void handleSinalUploadApk(Context c, int position) {
	}

	public void handleApkMes(Context c) {
		model.getApkDataRunable(c);
	}

	/**
	 * 取消备份APK
	 */
	public void cancleUploadApk(Context c) {
		// Cancelling an ordinary upload goes through the model's FTP stop, while the one-key
		// upload below has its own stop call.
		model.stopFtp(c);
	}

	public void handleOneKeyUploadApk(Context c) {
		model.oneKeystartUploadThread(c);
	}

	public void cancleOneKeyUploadApk(Context c) {
		model.oneKeystopUploadThread();
	}

}
