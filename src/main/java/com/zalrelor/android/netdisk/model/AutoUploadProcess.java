package com.zalrelor.android.netdisk.model;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.baidu.pcs.BaiduPCSStatusListener;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.SystemUtils;

import java.io.File;

/**
 * Uploads photos for the picture sync (and recordings for the audio sync), one at a time on the
 * caller's thread, into the cloud disk root or a folder under it. uploadFiles answers 0 on
 * success, -4 when the file is gone, -5 when the network may not be used now, -6 when stopped,
 * -1 when the storage could not be reached (after the retries this process has left), or the
 * storage server's error code.
 */
public class AutoUploadProcess {

	private static final int MAX_RETRY = 3;

	private final Context context;
	private volatile boolean stopped;
	private int retryCount;

	/** The cloud-disk folder the files go to, e.g. "/我的录音/" for the audio sync. */
	private final String folder;

	public AutoUploadProcess(Context context) {
		this(context, "/");
	}

	public AutoUploadProcess(Context context, String folder) {
		this.context = context.getApplicationContext();
		this.folder = folder;
	}

	public int uploadFiles(String path) {
		stopped = false;
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return -4;
		}
		if (!mayTransport()) {
			return -5;
		}
		NetOperationImpl operation = NetOperationImpl.getInstance();
		if (TextUtils.isEmpty(operation.getAccessToken(context))) {
			operation.bindBaidu(context, null);
			if (TextUtils.isEmpty(operation.getAccessToken(context))) {
				return -1;
			}
		}
		String target = NetOperationImpl.ROOT_PATH + folder + FileUtils.getFileName(path);
		while (true) {
			BaiduPCSActionInfo.PCSFileInfoResponse response = new BaiduPCSClient(context, operation.getAccessToken(context))
					.uploadFile(path, target, new BaiduPCSStatusListener() {
						@Override
						public void onProgress(long bytes, long total) {
						}

						@Override
						public boolean toContinue() {
							return !stopped;
						}
					}, BaiduPCSActionInfo.PCSUploadSameNameFile.overwrite);
			int code = response.status.errorCode;
			if (code == 0) {
				CommonFileInfoBean bean = new CommonFileInfoBean(response.commonFileInfo);
				NetDiskDataManager.getInstance().insertCachedFiles(context, bean);
				NetDiskDataManager.getInstance().insertTypeFiles(context, bean);
				return 0;
			}
			if (stopped) {
				return -6;
			}
			if (code != -1 || retryCount >= MAX_RETRY) {
				operation.retryIfFailed(context, code);
				return code;
			}
			retryCount++;
		}
	}

	/**
	 * The picture sync (into the root) follows its own setting, photo_net: "3g" any connected network, else
	 * Wi-Fi only; the other uploads follow the cloud disk's.
	 */
	private boolean mayTransport() {
		if (!"/".equals(folder)) {
			return SystemUtils.isCanTransportData(context);
		}
		return SystemUtils.isNetworkAvailable(context) && ("3g".equals(new UserConfigurePreferences(context, "userconfig")
				.getString("photo_net", "wifi")) || NetworkInfoUtil.isWiFiConnected(context));
	}

	public void stopUploadTask() {
		stopped = true;
	}

	public void resetRetryCount() {
		retryCount = 0;
	}
}
