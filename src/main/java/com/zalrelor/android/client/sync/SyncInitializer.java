/*
 * One-time, process-wide setup of the sync client. init, guarded by a static flag under the class
 * lock, registers a default sync listener, sets up logging, loads the stored configuration and
 * registers each available sync source, then builds the shared configurer, scheduler and agents,
 * in that order. The static getters return null until init has run.
 */
package com.zalrelor.android.client.sync;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.a.a.a.c;
import com.zalrelor.android.client.SyncApplication;
import com.zalrelor.android.client.SyncLocalAgent;
import com.zalrelor.android.client.SyncRemoteAgent;
import com.zalrelor.android.common.log.AndroidLogAppender;
import com.zalrelor.android.common.log.FileAppender;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.log.MultipleAppender;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.PathUtil;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.dao.configration.AndroidConfiguration;
import com.zalrelor.android.dao.configration.AndroidCustomization;
import com.gallavio.android.daemon.LOG;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;

import java.util.Enumeration;

public class SyncInitializer {
	private static final String TAG_LOG = "SyncInitializer";

	/**
	 * Set before the setup steps run, so if one of them throws, later init calls do nothing and
	 * setup is not retried.
	 */
	private static boolean isInitial = false;
	private static Context mContext;
	private static SyncConfigurer mSyncConfigurer;
	private static SyncScheduler mSyncScheduler;
	private static SyncLocalAgent mSyncLocalAgent;
	private static SyncRemoteAgent mSyncRemoteAgent;
	private static UserInfoConfigurer mUserInfoConfigurer;
	
	/**
	 * Only the first call's context is kept; later calls ignore their argument.
	 */
	public synchronized static void init(Context context) {
		if (!isInitial) {
			isInitial = true;
			mContext = context;
			register();
			initLog();
			initSource();
			initObject();
		}
	}
	
	public static SyncConfigurer getSyncConfigurer() {
		return mSyncConfigurer;
	}
	
	public static SyncScheduler getSyncScheduler() {
		return mSyncScheduler;
	}
	
	public static UserInfoConfigurer getUserInfoConfigurer() {
		return mUserInfoConfigurer;
	}
	
	public static SyncLocalAgent geSyncLocalAgent() {
		return mSyncLocalAgent;
	}
	
	public static SyncRemoteAgent geSyncRemoteAgent() {
		return mSyncRemoteAgent;
	}
	
	/**
	 * Registers a DefaultSyncListener flagged as the default one.
	 */
	private static void register(){
		DefaultSyncListener dl = new DefaultSyncListener();
		dl.setDefault(true);
		dl.register();
	}

	/**
	 * Combines a file appender and an Android log appender. The file is named "cloudcontacts" for
	 * that package and "gallavio" otherwise, capped at 1 * 1024 * 1024 = 1,048,576 bytes.
	 * Log.initLog runs only when the "sessionId" lookup returns a non-empty string; any exception
	 * there is swallowed, leaving Log as it was.
	 */
	private static void initLog() {
		MultipleAppender multiAppender = new MultipleAppender();
		String packageName = "gallavio";
		// log content type depends on whether the SD card is mounted
		boolean isLogContent = !PathUtil.isSDCardMounted();
		String path = PathUtil.getFilePath(mContext, "");

		if (mContext.getPackageName().equalsIgnoreCase(
				"com.zalrelor.android.cloudcontacts")) {
			packageName = "cloudcontacts";

		}

		FileAppender fileappender = new FileAppender(path, packageName);
		fileappender.setLogContentType(isLogContent);
		fileappender.setMaxFileSize(1 * 1024 * 1024);
		multiAppender.addAppender(fileappender);
		multiAppender.addAppender(new AndroidLogAppender("ZalreLorSync"));

		try {
			if (!TextUtils.isEmpty(c.a().a(
					SyncApplication.getContext(), "sessionId", ""))) {
				Log.initLog(multiAppender, 2);
			}
		} catch (Exception e) {
		}

		Log.info(TAG_LOG, ApkInfoUtil.getAppVersion(SyncApplication
				.getContext())
				+ ", model is "
				+ Build.MODEL.toLowerCase()
				+ ",CPB version is "
				+ Build.FINGERPRINT
				+ " MANUFACTURER is "
				+ android.os.Build.MANUFACTURER);

		if (Log.isLoggable(2)) {
			Log.info(TAG_LOG, "Log file created into: " + path + packageName);
		}
	}

	/**
	 * For the coolwind package it first exports upgrade information and migrates one preference:
	 * when photo_net is not "3g", SYNC_SOURCE_ENABLED-16 is true and no wifi key exists, the wifi
	 * key is set true, so an existing key is never overwritten. Then every available source id is
	 * set up and registered. A source whose setup throws is logged and skipped so the rest still
	 * register, and a null result is not registered.
	 */
	private static void initSource() {

		if (mContext.getPackageName().equalsIgnoreCase(
				"com.android.coolwind")) {
			new UpgradeInformation(mContext).exportAllInfo(mContext);
			try {
				UserConfigurePreferences userPref = new UserConfigurePreferences(
						mContext, "userconfig");
				String photoNet = userPref
						.getString("photo_net",
								"wifi");

				if (!"3g".equals(photoNet)) {
					if (userPref.getBoolean(
							"SYNC_SOURCE_ENABLED-16",
							false)
							&& !userPref
									.isKeyExist("SYNC_SOURCE_ENABLED_IN_WIFI-16")) {
						userPref.putBoolean(
								"SYNC_SOURCE_ENABLED_IN_WIFI-16",
								true);
					}
				}
			} catch (Exception ex) {
				LOG.e(TAG_LOG,
						" photo UserConfigurePreferences error: ", ex);
			}
		}
		AndroidCustomization customization  = AndroidCustomization.getInstance();
        AndroidAppSyncSourceManager appSourceManager = AndroidAppSyncSourceManager.getInstance(mContext);
        
        // Load stored configuration
		AndroidConfiguration configuration = AndroidConfiguration.getInstance();
		configuration.load();
		// Setup sync sources
		Enumeration<Integer> ids = customization.getAvailableSources();
		while (ids.hasMoreElements()) {
			Integer id = ids.nextElement();
			try {
				AppSyncSource appSource = appSourceManager.setupSource(id, configuration);
				if (appSource != null) {
					appSourceManager.registerSource(appSource);
				}
			} catch (Throwable t) {
				Log.error(TAG_LOG, "Cannot setup source: "+id+" Message is: " + t.getMessage());
			}
		}
		Log.info(TAG_LOG, "initController sucess initialized = true");
	}
	
	/**
	 * Creates the shared objects from the stored context; the static getters return them after
	 * init.
	 */
	private static void initObject() {
		mSyncConfigurer = new SyncConfigurer(mContext);
		mSyncScheduler = new SyncScheduler(mContext);
		mUserInfoConfigurer = new UserInfoConfigurer(mContext);
		mSyncLocalAgent = new SyncLocalAgent(mContext);
		mSyncRemoteAgent = new SyncRemoteAgent(mContext);
	}
}
