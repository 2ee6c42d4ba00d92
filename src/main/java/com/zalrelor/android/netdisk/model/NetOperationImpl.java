package com.zalrelor.android.netdisk.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.android.account.user.storage.UserInfoStorage;
import com.baidu.oauth.BaiduOAuth;
import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.baidu.pcs.FileDownloader;
import com.zalrelor.android.netdisk.activity.NetDiskHomeActivity;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.controller.ProxyListener;
import com.zalrelor.android.netdisk.exception.NetDiskErrorCode;
import com.zalrelor.android.netdisk.internet.FileDownloadListener;
import com.zalrelor.android.netdisk.internet.FileDownloadManager;
import com.zalrelor.android.netdisk.internet.FileUploadListener;
import com.zalrelor.android.netdisk.internet.FileUploadManager;
import com.zalrelor.android.netdisk.provider.NetDiskDataManager;
import com.zalrelor.android.netdisk.provider.NetDiskSettings;
import com.zalrelor.android.netdisk.utils.FileType;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.SharedPreferenceUtils;
import com.zalrelor.android.netdisk.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The netdisk backend behind Controller: binds the storage account, runs the storage calls and
 * reports every result through ProxyListener. Transfers go through the upload and download
 * managers.
 */
public class NetOperationImpl {

	public static final String ROOT_PATH = "/apps/\u9177\u4e91";

	/** Error codes after which the stored token is dropped, so the next refresh binds again. */
	private static final int ERROR_TOKEN_INVALID = 110;
	private static final int ERROR_TOKEN_EXPIRED = 111;

	private static final NetOperationImpl instance = new NetOperationImpl();

	public interface NetdiskBindResultListener {
		void bindResult(int result);
	}

	private NetOperationImpl() {
	}

	public static NetOperationImpl getInstance() {
		return instance;
	}

	public String getAccessToken(Context ctx) {
		return SharedPreferenceUtils.getSettingItemString(ctx, NetDiskSettings.LOGIN_BAIDU_TOKEN);
	}

	private BaiduPCSClient client(Context ctx) {
		return new BaiduPCSClient(ctx, getAccessToken(ctx));
	}

	private static NetDiskErrorCode code(BaiduPCSActionInfo.PCSSimplefiedResponse status) {
		return new NetDiskErrorCode(status.errorCode, status.message);
	}

	private static List<CommonFileInfoBean> beans(List<BaiduPCSActionInfo.PCSCommonFileInfo> infos) {
		List<CommonFileInfoBean> list = new ArrayList<CommonFileInfoBean>();
		for (BaiduPCSActionInfo.PCSCommonFileInfo info : infos) {
			list.add(new CommonFileInfoBean(info));
		}
		return list;
	}

	/**
	 * Opens the cloud disk from the "more" screen of the sync part; the home screen binds the
	 * signed-in account's storage when no binding is kept for it.
	 */
	public void bind(Context ctx) {
		Intent intent = new Intent(ctx, NetDiskHomeActivity.class);
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	private boolean isBound(Context ctx) {
		String uid = SharedPreferenceUtils.getSettingItemString(ctx, NetDiskSettings.LOGIN_USER_UID);
		return !TextUtils.isEmpty(getAccessToken(ctx))
				&& uid.equalsIgnoreCase(UserInfoStorage.getInstance().getString(ctx, "serverId", ""));
	}

	/**
	 * Trades the signed-in account's session for a storage token and keeps it with the account's
	 * uid. The listener gets 0 on success, -1 otherwise. A caller that prepared a Looper on its
	 * own thread to wait for the result has that Looper quit afterwards.
	 */
	public void bindBaidu(Context ctx, NetdiskBindResultListener listener) {
		int result = -1;
		String uid = UserInfoStorage.getInstance().getString(ctx, "serverId", "");
		String session = UserInfoStorage.getInstance().getString(ctx, "sessionId", "");
		if (!TextUtils.isEmpty(uid)) {
			BaiduOAuth.BaiduOAuthResponse response = BaiduOAuth.implicitBind(session, uid);
			if (response != null && !TextUtils.isEmpty(response.getAccessToken())) {
				if (!uid.equalsIgnoreCase(SharedPreferenceUtils.getSettingItemString(ctx, NetDiskSettings.LOGIN_USER_UID))) {
					SharedPreferenceUtils.setSettingItemBoolean(ctx, NetDiskSettings.IS_FIRST_BIND_ACCOUNT, true);
				}
				SharedPreferenceUtils.setSettingItemString(ctx, NetDiskSettings.LOGIN_BAIDU_TOKEN, response.getAccessToken());
				SharedPreferenceUtils.setSettingItemString(ctx, NetDiskSettings.BAIDU_REFRESH_TOKEN, response.getRefreshToken());
				SharedPreferenceUtils.setSettingItemString(ctx, NetDiskSettings.LOGIN_USER_UID, uid);
				result = 0;
			}
		}
		if (listener != null) {
			listener.bindResult(result);
		}
		Looper looper = Looper.myLooper();
		if (looper != null && looper != Looper.getMainLooper()) {
			looper.quit();
		}
	}

	/**
	 * Reloads the root folder of the bound account; refreshCallback gets 0 when the root was
	 * listed, -1 otherwise (also when no account is bound).
	 */
	public void refresh(Context ctx) {
		int result = -1;
		if (isBound(ctx)) {
			result = listFiles(ctx, ROOT_PATH) ? 0 : -1;
		}
		ProxyListener.getInstance(ctx).refreshCallback(result);
	}

	public void refreshInBackground(Context ctx) {
		listFiles(ctx, ROOT_PATH);
		quota(ctx);
	}

	public void logout(Context ctx) {
		FileUploadManager.getInstance(ctx).stopAllUploadTask(ctx);
		FileDownloadManager.getInstance(ctx).stopAllDownloadTask(ctx);
		SharedPreferenceUtils.setSettingItemString(ctx, NetDiskSettings.LOGIN_BAIDU_TOKEN, "");
		SharedPreferenceUtils.setSettingItemString(ctx, NetDiskSettings.LOGIN_USER_UID, "");
		NetDiskDataManager.getInstance().clearDataBases(ctx);
	}

	/** Lists one server folder, caches it and reports it; true when the server answered. */
	public boolean listFiles(Context ctx, String path) {
		BaiduPCSActionInfo.PCSListInfoResponse response = client(ctx).list(path, "name", "asc");
		List<CommonFileInfoBean> list = beans(response.list);
		if (response.status.errorCode == 0) {
			NetDiskDataManager.getInstance().deleteCachedChildren(ctx, path);
			NetDiskDataManager.getInstance().insertCachedFiles(ctx, list);
			NetDiskDataManager.getInstance().updateSpecifiedPathNotIsFirstLoaded(ctx, path, true);
		} else {
			retryIfFailed(ctx, response.status.errorCode);
		}
		ProxyListener.getInstance(ctx).listCallback(code(response.status), list);
		return response.status.errorCode == 0;
	}

	public void search(Context ctx, String key) {
		BaiduPCSActionInfo.PCSListInfoResponse response = client(ctx).search(ROOT_PATH, key, true);
		if (response.status.errorCode == 0) {
			NetDiskDataManager.getInstance().insertSearchHistory(ctx, key);
		}
		ProxyListener.getInstance(ctx).searchCallback(code(response.status), beans(response.list));
	}

	/** All files of one type (1 image, 2 audio, 3 video, 4 document) under the root, cached by type. */
	private List<CommonFileInfoBean> typeStream(Context ctx, int type, NetDiskErrorCode[] error) {
		BaiduPCSActionInfo.PCSListInfoResponse response = client(ctx).search(ROOT_PATH, "", true);
		List<BaiduPCSActionInfo.PCSCommonFileInfo> infos = new ArrayList<BaiduPCSActionInfo.PCSCommonFileInfo>();
		for (BaiduPCSActionInfo.PCSCommonFileInfo info : response.list) {
			if (!info.isDir && FileType.getInstance().getMIMETypeInt(info.path) == type) {
				infos.add(info);
			}
		}
		if (response.status.errorCode == 0) {
			NetDiskDataManager.getInstance().insertTypeFiles2(ctx, type, infos);
		}
		error[0] = code(response.status);
		return beans(infos);
	}

	public void imageStream(Context ctx) {
		NetDiskErrorCode[] error = new NetDiskErrorCode[1];
		List<CommonFileInfoBean> list = typeStream(ctx, 1, error);
		ProxyListener.getInstance(ctx).imageStreamCallback(error[0], list);
	}

	public void audioStream(Context ctx) {
		NetDiskErrorCode[] error = new NetDiskErrorCode[1];
		List<CommonFileInfoBean> list = typeStream(ctx, 2, error);
		ProxyListener.getInstance(ctx).audioStreamCallback(error[0], list);
	}

	public void videoStream(Context ctx) {
		NetDiskErrorCode[] error = new NetDiskErrorCode[1];
		List<CommonFileInfoBean> list = typeStream(ctx, 3, error);
		ProxyListener.getInstance(ctx).videoStreamCallback(error[0], list);
	}

	public void docStream(Context ctx) {
		NetDiskErrorCode[] error = new NetDiskErrorCode[1];
		List<CommonFileInfoBean> list = typeStream(ctx, 4, error);
		ProxyListener.getInstance(ctx).docStreamCallback(error[0], list);
	}

	public void quota(Context ctx) {
		BaiduPCSActionInfo.PCSQuotaResponse response = client(ctx).quota();
		ProxyListener.getInstance(ctx).quotaCallback(response.used, response.total, code(response.status));
	}

	public void makeDir(Context ctx, String serverPath) {
		BaiduPCSActionInfo.PCSFileInfoResponse response = client(ctx).makeDir(serverPath);
		if (response.status.errorCode == 0 && response.commonFileInfo != null) {
			NetDiskDataManager.getInstance().insertCachedFiles(ctx, new CommonFileInfoBean(response.commonFileInfo));
		}
		ProxyListener.getInstance(ctx).makeDirCallback(serverPath, code(response.status));
	}

	public void delete(Context ctx, String serverPath) {
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(serverPath);
		deleteFiles(ctx, paths);
	}

	public void deleteFiles(Context ctx, ArrayList<String> serverPaths) {
		BaiduPCSActionInfo.PCSSimplefiedResponse response = client(ctx).deleteFiles(serverPaths);
		if (response.errorCode == 0) {
			NetDiskDataManager.getInstance().deleteCachedFiles(ctx, serverPaths);
			NetDiskDataManager.getInstance().deleteTypeFiles(ctx, serverPaths);
		}
		ProxyListener.getInstance(ctx).deleteFileCallback(serverPaths, code(response));
	}

	public void downloadFiles(Context ctx, String serverPath) {
		FileDownloadManager.getInstance(ctx).addDownloadTask(ctx, serverPath);
	}

	public void downloadFiles(Context ctx, String serverPath, FileDownloadListener listener) {
		FileDownloadManager.getInstance(ctx).addDownloadTask(ctx, serverPath, listener);
	}

	public void downloadBatchFiles(Context ctx, List<String> serverPaths, String path) {
		FileDownloadManager.getInstance(ctx).addBatchDownloadTask(ctx, serverPaths, path);
	}

	public void stopDownloading(Context ctx, String serverPath) {
		FileDownloadManager.getInstance(ctx).stopTask(serverPath);
	}

	public void stopUploading(Context ctx, String localPath) {
		FileUploadManager.getInstance(ctx).stopTask(ctx, localPath);
	}

	public void deleteDownloadTask(Context ctx, String serverPath) {
		FileDownloadManager.getInstance(ctx).stopTask(serverPath);
		FileDownloadManager.getInstance(ctx).removeDownloadTask(serverPath);
		NetDiskDataManager.getInstance().removeDownloadTask(ctx, serverPath);
	}

	public void deleteUploadTask(Context ctx, String localPath) {
		FileUploadManager.getInstance(ctx).stopTask(ctx, localPath);
		NetDiskDataManager.getInstance().removeUploadTask(ctx, localPath);
	}

	/** As below, without progress: the full-size image viewer names itself as the requester. */
	public void downloadFileDirectly(Context ctx, String serverPath, String requester) {
		downloadFileDirectly(ctx, serverPath, requester, null);
	}

	/**
	 * Downloads at once, on the caller's thread, into the download folder. The third argument is
	 * handed back to downloadFileDirectlyCallback so a screen can tell its own requests apart.
	 */
	public void downloadFileDirectly(Context ctx, String serverPath, String requester, FileDownloadListener listener) {
		downloadDirectly(ctx, serverPath, FileUtils.getFileSaveAbsulatePath(ctx, serverPath), requester, listener);
	}

	private void downloadDirectly(Context ctx, String serverPath, String localPath, String requester,
			FileDownloadListener listener) {
		FileDownloader downloader = new FileDownloader();
		downloader.setAccessToken(getAccessToken(ctx));
		if (listener != null) {
			listener.beginDownload(serverPath);
		}
		BaiduPCSActionInfo.PCSSimplefiedResponse response = downloader.downloadFile(serverPath, localPath, listener);
		if (listener != null) {
			listener.resetStopFlag();
		}
		ProxyListener.getInstance(ctx).downloadFileDirectlyCallback(serverPath,
				response.errorCode == 0 ? localPath : null, requester, code(response));
	}

	public void uploadFiles(Context ctx, String path, FileUploadListener listener) {
		FileUploadManager.getInstance(ctx).addUploadTask(ctx, path, listener);
	}

	public void uploadFiles(Context ctx, String path, String cloudPath, FileUploadListener listener) {
		FileUploadManager.getInstance(ctx).addUploadTask(ctx, path, cloudPath, listener);
	}

	public void autoUploadFiles(Context ctx, String path, FileUploadListener listener) {
		FileUploadManager.getInstance(ctx).addUploadTask(ctx, path, listener);
	}

	public void autoUploadFiles(Context ctx, String path, String cloudPath, FileUploadListener listener) {
		FileUploadManager.getInstance(ctx).addUploadTask(ctx, path, cloudPath, listener);
	}

	/** An invalid or expired token is dropped, so the next refresh binds again. */
	public void retryIfFailed(Context ctx, int errorCode) {
		if (errorCode == ERROR_TOKEN_INVALID || errorCode == ERROR_TOKEN_EXPIRED) {
			SharedPreferenceUtils.setSettingItemString(ctx, NetDiskSettings.LOGIN_BAIDU_TOKEN, "");
		}
	}

	/** Restarts the transfers that waited for a network. */
	public void runTaskWhenNetConnected(Context ctx) {
		if (SystemUtils.isCanTransportData(ctx)) {
			FileUploadManager.getInstance(ctx).scheduleWaitingTask(ctx);
			FileDownloadManager.getInstance(ctx).scheduleWaitingTask(ctx);
		}
	}

	public boolean isRunningTaskExist(Context ctx) {
		return FileUploadManager.getInstance(ctx).checkRunningTaskExist()
				|| FileDownloadManager.getInstance(ctx).checkRunningTaskExist();
	}

	/**
	 * Shares the downloaded copy of a server image; false when it has not been downloaded yet.
	 */
	public boolean shareImageToDalvanex(Context ctx, String serverPath) {
		File file = FileType.getInstance().fileIsExist(ctx, serverPath);
		if (file == null) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}
}
