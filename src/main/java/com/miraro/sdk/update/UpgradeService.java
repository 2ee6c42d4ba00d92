/*
 * Runs upgrade requests on a private worker thread, with each start intent queued and handled in
 * order, and stops itself by start id. Intents carrying the upgrade action pass to dealUpdate,
 * which handles only the user-check method. That method saves the app's current version to
 * UpdateDao and asks INetUpgradeImpl for a newer one. Its callback either triggers a forced
 * download and install through SdkMainService or opens DownloadNotification for the user to
 * confirm. Toast results are posted to mHandler.
 */
package com.miraro.sdk.update;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.miraro.logger.Logger;
import com.miraro.sdk.PushSdk;
import com.miraro.sdk.SdkMainService;
import com.miraro.sdk.activity.DownloadNotification;
import com.miraro.sdk.provider.App;
import com.miraro.sdk.provider.UpdateDao;
import com.miraro.utils.L10NString;
import com.miraro.utils.NetworkInfoManager;
import com.miraro.utils.UpgradeWindowManager;

public final class UpgradeService extends Service {

	// 消息队列
	private volatile Looper mServiceLooper;
	/**
	 * Created in onCreate before any onStartCommand call arrives. Volatile so that the value
	 * written in onCreate is visible to later readers.
	 */
	private volatile ServiceHandler mServiceHandler;

	// Handler
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				Toast.makeText(getApplicationContext(),
						L10NString.getInstance().getString("update_no_new_version"),
						Toast.LENGTH_SHORT).show();
				break;
			case 12:
				Toast.makeText(getApplicationContext(),
						L10NString.getInstance().getString("update_update_connect_failer"),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	// --------------------------基本方法-------------------------------//

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service works only through start intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 启动工作线程和消息队列
		HandlerThread thread = new HandlerThread("UpgradeService");
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start becomes one message carrying its startId. START_REDELIVER_INTENT has the
		// system redeliver the intent if the process dies before stopSelf is called for that id.
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		// Quitting the looper ends the worker thread and drops any messages still queued.
		mServiceLooper.quit();
	}

	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		// Other actions, and intents without extras, are ignored, but the handler still calls
		// stopSelf for them.
		if ("com.selrelia.android.action.START_UPGRADESERVICE".equals(action)) {
			Bundle data = intent.getExtras();
			if (data != null) {
				dealUpdate(data);
			}
		}
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			onHandleIntent((Intent) msg.obj);
			// stopSelf(startId) stops the service only when this is the latest start id, so
			// intents still queued keep it running.
			stopSelf(msg.arg1);
		}
	}

	/**
	 * @Description: 用户触发版本更新
	 * 
	 */
	private void userCheckUpgrade(final String pkgName, final String appName, String verName,
			boolean update_show_toast) {
		// The check is skipped while an upgrade window for this package already shows appName.
		String appUpgradeWindow = UpgradeWindowManager.getInstance().getUpgradeWindow(pkgName);
		// 该应用的升级窗口未打开时才检测
		if (TextUtils.isEmpty(appUpgradeWindow) || !appUpgradeWindow.equals(appName)) {
			// Insert or update keeps one stored record per package, holding the caller's current
			// version.
			boolean isExist = UpdateDao.getInstance(getApplicationContext()).isExistApp(pkgName);
			App app = new App();
			app.setAppAlias(pkgName);
			app.setName(appName);
			app.setPackageName(pkgName);
			app.setVersion(verName);// 应用的当前版本
			if (!isExist) {
				// 本地DB里还没有版本信息
				UpdateDao.getInstance(getApplicationContext()).insertApp(app);
			} else {
				UpdateDao.getInstance(getApplicationContext()).updateApp(app);
			}

			// 请求服务器是否有新版本
			INetUpgradeImpl.getInstance().userCheckUpdate(getApplicationContext(), app, new UpgradeCallback() {
				@Override
				public void updateAppCallback(boolean success, UpgradeException ue) {
					Logger.info("SdkMainService  userCheckUpgrade-->updateAppCallback: success = " + success);
					// 请求更新新版本成功（成功链接服务器）
					if (success) {
						// The stored record is read back by appName, and its isNeedsUpdate and
						// isFroce flags decide the next step.
						App update = UpdateDao.getInstance(getApplicationContext()).getApp(appName);
						Logger.info("SdkMainService  userCheckUpgrade-->updateAppCallback:update.isNeedsUpdate() = "
								+ update.isNeedsUpdate());
						// 服务端和本地比较，有新版本
						if (update.isNeedsUpdate()) {
							// 强制升级，直接下载安装
							if (update.isFroce()) {
								// Passed to SdkMainService as an update request with child_upgrade
								// set to down_install, so the package is downloaded and installed
								// without prompting.
								Bundle installData = new Bundle();
								installData.putString("method", "com.android.coolpush.action.UPDATE");
								installData.putString("child_upgrade", "down_install");
								installData.putString("packagename", pkgName);
								installData.putString("ApkName", appName);
								PushSdk.startTargetService(getApplicationContext(),SdkMainService.class, installData);
							} else {
								// 下载安装需要用户确认升级
								Intent mIntent = new Intent(getApplicationContext(), DownloadNotification.class);
								mIntent.putExtra("new_version", update.getNewVersion());
								mIntent.putExtra("pkg_size", update.getSize());
								mIntent.putExtra("pkg_description", update.getDescription());
								mIntent.putExtra("packagename", update.getAppAlias());
								mIntent.putExtra("ApkName", update.getName());
								// Required because the activity is started from a Service context
								// rather than an activity.
								mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(mIntent);
							}
						} else {// 服务端和本地比较，无新版本
							if (update_show_toast) {
								Message msg = mHandler.obtainMessage();
								msg.what = 11;
								mHandler.sendMessage(msg);
							}
						}
					} else {// 请求更新新版本失败（失败链接服务器）
						// Toasts appear only when requested. With the network disabled the
						// connect-failure text (12) is shown; otherwise the no-new-version text
						// (11) is shown.
						if (update_show_toast) {
							if (!NetworkInfoManager.getInstance(getApplicationContext()).isNetworkEnabled()) {
								Message msg = mHandler.obtainMessage();
								msg.what = 12;
								mHandler.sendMessage(msg);
							} else {
								// 失败链接服务器
								Message msg = mHandler.obtainMessage();
								msg.what = 11;
								mHandler.sendMessage(msg);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * @Description: 更新通知推送，然后进行下一步处理
	 * 
	 */
	private void dealUpdate(Bundle data) {
		if (data != null) {
			String update_method = data.getString("update_method");
			if (TextUtils.isEmpty(update_method)) {
				// 未指定更新方式
				Logger.info("UpgradeService dealUpdate()-->action is null or empty.");
			} else {
				// 用户触发的升级检测
				if ("com.miraro.push.action.UPDATE_USERCHECK".equals(update_method)) {
					String pkg_Name = data.getString("packagename");
					String apk_Name = data.getString("ApkName");
					String ver_Name = data.getString("VersionName");
					// Bundle.getBoolean returns false when show_toast is absent, so no toast is
					// shown by default.
					boolean update_show_toast = data.getBoolean("show_toast");
					userCheckUpgrade(pkg_Name, apk_Name, ver_Name, update_show_toast);
				}
			}
		}
	}
}
