/*
 * Sends a one-off JSON report of device id, app version, channel name and user id to a fixed
 * analytics URL. upload() schedules a task with zero delay on the app's shared scheduled executor.
 * That task builds the body through prepare(), posts it without gzip, and cancels the transport in
 * its finally block. The channel is read from a string resource named "app_channel", looked up by
 * name at run time.
 */
package com.zalrelor.android.sync.biz;

import android.content.Context;

import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.common.utils.CDataDefine;
import com.gallavio.android.App;
import com.gallavio.util.Log;
import com.zenlalio.android.contacts.util.LogUtil;
import com.zenlalio.android.contacts.util.StringUtil;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * App Channel signal upload 
 *
 */
public class AppChannelUploader {
	private static final String TAG_LOG = "AppChannelUploader";
	private Context mContext;
	private final String url = "http://analytics.sync-service.example/fankui/app/appclick?method=report";

	public AppChannelUploader(Context context) {
		mContext = context;
	}

	private String prepare() {
		String uploadInfo = null;
		DeviceInfoImpl di = new DeviceInfoImpl(mContext);
		ApkInfoImpl apki = new ApkInfoImpl(mContext);
		JSONObject js = new JSONObject();
		try {
			UserInfoPreferences userPreferences = new UserInfoPreferences(mContext, "userinfo");
			// If no server id has been stored, this is "", and it is sent as "0" below.
			String userId = userPreferences.getString("serverId", "");
			String deviceId = di.getDeviceId();
			String appv = apki.getAppVersion();
			
			js.put("deviceId", deviceId);
			js.put("appv", appv);
			// If the resource is missing, getStringByName returns null, and org.json's put with a
			// null value leaves appChannel out of the body.
			js.put("appChannel", getStringByName(mContext, "app_channel"));
			js.put("prov", "1");
			if(userId == null || userId.equals("")) {
				userId = "0";
			}
			js.put("userId", userId);
			uploadInfo = js.toString();
		} catch (Exception e) {
			// Any failure while building the body returns null, so the upload task logs an error
			// and posts nothing.
			Log.error(TAG_LOG, "AppChannelUploader");
		}
		
		return uploadInfo;
	}
	
	public void upload() {
		CCScheduledThreadPoolExecutor ccstpe = App.getInstance().getThreadPoolExecutor();
		// If the app has no executor, nothing is scheduled and no error is reported.
		if(ccstpe != null) {
			ccstpe.schedule(new Runnable() {
				@Override
				public void run() {
					HttpTransport http = null;
					try {
						
						http = new HttpTransport(mContext, AppChannelUploader.class);
						http.setIsContentGzip(false);
						Log.info(TAG_LOG, "AppChannelUploader upload....... ");
						String uploadInfo = prepare();
						if(uploadInfo != null && !uploadInfo.equals("")) {
							String u = getAppChannelUploaderUrl(mContext);
							// The host argument comes from CDataDefine for the "analytics" key and
							// the current sync host index. It falls back to the literal host name
							// when no value is found there.
							String r = http.post(uploadInfo, u, CDataDefine.getInstance().getHostValueFromKey("analytics", CDataDefine.getInstance().getSynchostTypeIndex(), "analytics.sync-service.example"), "analytics");
							Log.info(TAG_LOG, "AppChannelUploader upload  url: " + u + "ret: " + r);
						} else {
							Log.error(TAG_LOG, "post Exception uploadInfo is null!");
						}
					} catch (Exception e) {
						Log.error(TAG_LOG, "post Exception", e);
					} finally {
						if(http != null) {
							http.cancel();
						}
					}
				}
			}, (long)0, TimeUnit.MILLISECONDS);
		}
	}
	
	private int getStringIdByName(Context context, String resourceName) {
		int idValue = 0;
		if (StringUtil.isEmpty(resourceName)) {
			return idValue;
		}
		// A name in the form "R.string.app_channel" has its first 9 characters, "R.string.",
		// removed, which leaves "app_channel".
		if (resourceName.startsWith("R.string")) {
			resourceName = resourceName.substring(9);
		}
		try {
			if (context != null) {
				// getIdentifier returns 0 when no string of that name exists in the package.
				idValue = context.getResources().getIdentifier(
						resourceName, "string",
						context.getPackageName());
			}
		} catch (Exception e) {
			LogUtil.d("can't find resource :" + resourceName);
			LogUtil.printError(e);
		}
		return idValue;
	}

	private String getStringByName(Context context, String resourceName) {
		int id = getStringIdByName(context, resourceName);
		// Id 0, meaning not found or no context, makes the caller receive null instead of an
		// exception from getString.
		if (id <= 0) {
			return null;
		}
		return context.getString(id);
	}
	
	/**
	 * The context is ignored; the URL is always the fixed field value.
	 */
	private String getAppChannelUploaderUrl(Context mContext) {
		return url;
	}
	
}
