/*
 * Builds a JSON report of one finished sync and posts it to the sync report URL on the "bizs"
 * executor, keeping reports that could not be sent in the "userconfig" preferences.
 * upload(SyncReport) calls prepare and posts once. With no network, a reply other than "ok", or an
 * exception, it stores the report through cache under a millisecond-timestamp key. upload() later
 * reads that key index, re-posts up to ten stored reports, removes each one the server accepts and
 * writes the index back. Both paths cancel every transport they open and log reports with
 * sessionId removed.
 */
package com.zalrelor.android.client.sync;

import android.content.Context;

import com.android.account.common.data.UserInfoStorage;
import com.zalrelor.android.client.SyncApplication;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.android.daemon.RunNoThrowable;
import com.gallavio.sync.SyncReport;
import com.gallavio.sync.SyncSource;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.pim.PIMSyncSource;
import com.gallavio.syncml.spds.SyncStatus;
import com.gallavio.syncml.spds.TimeCostBean;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SyncReportUploader
 * @Description: upload sync result info
 */
public class SyncReportUploader {
	private static final String TAG_LOG = "SyncResultUploader";

	/**
	 * This context serves preference, device and network lookups and every HttpTransport; it is
	 * set once in the constructor.
	 */
	Context mContext;

	public SyncReportUploader(Context context) {
		this.mContext = context;
	}

	/**
	 * The same fields are filled for SyncStatus and SlowSyncReport; only the sources of URL, sync
	 * mode and cost list differ. Any other report type yields an empty object, never null. A
	 * JSONException keeps the fields added before it, so a partial report can still be sent.
	 */
	final JSONObject prepare(SyncReport report) {
		JSONObject uploadInfo = new JSONObject();

		if (report instanceof SyncStatus) 
		{
			SyncStatus sr = (SyncStatus) report;
			
			try {

				uploadInfo.put("requestUrl", sr.getServerUrl());
				uploadInfo.put("locUri", sr.getLocUri());
				uploadInfo.put("remoteUri", sr.getRemoteUri());
				uploadInfo.put("startTime", sr.getStartTime());
				uploadInfo.put("endTime", sr.getEndTime());
				uploadInfo.put("statusCode", sr.getStatusCode());
				uploadInfo.put("triggerType",sr.getTriggerType());
				uploadInfo.put("SyncMode", sr.getAlertedSyncMode());
				
		        // 特别加入：deviceId/userId/sessionId
				uploadInfo.put("deviceId",DeviceInfoUtil.getDeviceId(mContext));
				UserInfoStorage data = UserInfoStorage.getInstance();
				uploadInfo.put("userId", data.getString(mContext, "serverId", ""));
				uploadInfo.put("sessionId",data.getString(mContext, "sessionId", ""));
				uploadInfo.put("appv", ApkInfoUtil.getAppVersion(mContext));
				uploadInfo.put("sysv", DeviceInfoUtil.getSystemVersion());
				uploadInfo.put("deviceModel",DeviceInfoUtil.getDeviceModel());
				uploadInfo.put("factoryName",DeviceInfoUtil.getDeviceFactoryName());
				uploadInfo.put("swv", DeviceInfoUtil.getDeviceSoftVersion());
				uploadInfo.put("net",NetworkInfoUtil.getNetworkAccess(mContext));
				// Colons in the message become "->", so "a:b" is sent as "a->b".
				uploadInfo.put("message", replaceSpecialSymbol(sr.getMessage(), ":", "->"));
				uploadInfo.put("reportType", "1");
				
				//1)添加userStartTime/userEndTime用于上传
				uploadInfo.put("userStartTime", AndroidAppSyncSourceManager.getInstance(SyncApplication.getContext()).getSource(sr.getLocUri()).getUserStartTime());
				uploadInfo.put("userEndTime", sr.getEndTime());

				// 添加了每个source的costList， 用于上传
				JSONArray jsonArray = new JSONArray();
				// Each entry becomes an object with type, cost and times; with no entries, "cost"
				// is still sent as an empty array.
				if (sr.costList != null && sr.costList.size() > 0) {
					for (int i = 0; i < sr.costList.size(); i++) {
						JSONObject object = new JSONObject();
						object.put("type", sr.costList.get(i).type);
						object.put("cost", sr.costList.get(i).cost);
						object.put("times", sr.costList.get(i).times);
						jsonArray.put(object);
					}
				}
				uploadInfo.put("cost", jsonArray);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
		else if (report instanceof SlowSyncReport)
		{
			SlowSyncReport slowReport = (SlowSyncReport) report;
			
			try {

				uploadInfo.put("requestUrl", slowReport.getUrl());
				uploadInfo.put("locUri", slowReport.getLocUri());
				uploadInfo.put("remoteUri", slowReport.getRemoteUri());
				uploadInfo.put("startTime", slowReport.getStartTime());
				uploadInfo.put("endTime", slowReport.getEndTime());
				uploadInfo.put("statusCode", slowReport.getStatusCode());
				uploadInfo.put("triggerType",slowReport.getTriggerType());
				uploadInfo.put("SyncMode", slowReport.getSence());
				
				// 特别加入：deviceId/userId/sessionId
				uploadInfo.put("deviceId",DeviceInfoUtil.getDeviceId(mContext));
				UserInfoStorage data = UserInfoStorage.getInstance();
				uploadInfo.put("userId", data.getString(mContext, "serverId", ""));
				uploadInfo.put("sessionId",data.getString(mContext, "sessionId", ""));
				uploadInfo.put("appv", ApkInfoUtil.getAppVersion(mContext));
				uploadInfo.put("sysv", DeviceInfoUtil.getSystemVersion());
				uploadInfo.put("deviceModel",DeviceInfoUtil.getDeviceModel());
				uploadInfo.put("factoryName",DeviceInfoUtil.getDeviceFactoryName());
				uploadInfo.put("swv", DeviceInfoUtil.getDeviceSoftVersion());
				uploadInfo.put("net",NetworkInfoUtil.getNetworkAccess(mContext));
				uploadInfo.put("message", replaceSpecialSymbol(slowReport.getMessage(), ":", "->"));			
				uploadInfo.put("reportType", "1");
				
				//1)添加userStartTime/userEndTime用于上传
				AppSyncSource source = AndroidAppSyncSourceManager.getInstance(SyncApplication.getContext()).getSource(slowReport.getLocUri());
				uploadInfo.put("userStartTime", source.getUserStartTime());
				uploadInfo.put("userEndTime", slowReport.getEndTime());

				// 添加了每个source的costList， 用于上传
				JSONArray jsonArray = new JSONArray();
				// For slow-sync reports, the cost list is read from the source's PIMSyncSource
				// rather than the report; any other source kind sends an empty array.
				SyncSource ss = source.getSyncSource();
				if(ss instanceof PIMSyncSource) {
					PIMSyncSource pimSS = (PIMSyncSource)ss;
					if (pimSS.costList != null && pimSS.costList.size() > 0) {
						for (int i = 0; i < pimSS.costList.size(); i++) {
							JSONObject object = new JSONObject();		
							object.put("type", ((TimeCostBean) pimSS.costList.get(i)).type);
							object.put("cost", ((TimeCostBean) pimSS.costList.get(i)).cost);
							object.put("times", ((TimeCostBean) pimSS.costList.get(i)).times);
							jsonArray.put(object);
						}
					}
				}
				uploadInfo.put("cost", jsonArray);

			} catch (JSONException e) {
				Log.error(TAG_LOG, "JSONException", e);
			}
		}
		else
		{
			Log.error(TAG_LOG, "prepare no such report, report is: " + report);
		}
		
		return uploadInfo;
	}

	/**
	 * The post is scheduled with no delay. The timestamp string becomes the cache key if the
	 * report is kept. The stored lastUploadFailedReason is "networkNotAvailable", the server's
	 * reply, or the exception message.
	 */
	public void upload(final SyncReport report) {
		SyncExecutorManager sm = SyncExecutorManager.getInstance();
		sm.getSyncExecutor("bizs").schedule(new RunNoThrowable() {

			@Override
			public void rundo() {

				JSONObject uploadInfo = null;
                HttpTransport httpTransport = new HttpTransport(mContext, SyncReportUploader.class);
                String reportKey = System.currentTimeMillis() + "";
                try {

                UserConfigurePreferences caches = null;
				try {
					Log.info(TAG_LOG, "SyncReportUploader upload....... ");
					caches = new UserConfigurePreferences(mContext, "userconfig");
					uploadInfo = prepare(report);
					if (uploadInfo == null|| uploadInfo.equals("")) {
						Log.error(TAG_LOG, "post Exception uploadInfo is null!");
						return;
					}

					// 网络不可用时，先缓存，下次再上传
					if (!NetworkInfoUtil.isAvalible(mContext)) {
						uploadInfo.put("lastUploadFailedReason","networkNotAvailable");
						cache(caches, reportKey, uploadInfo);
					} 
					else {
						
						uploadInfo.put("lastUploadFailedReason","lastNotFailed");
						final String url = CDataDefine.getInstance().getSyncReportUrl(mContext);
						String ret = httpTransport.post(uploadInfo.toString(),
								url,
								CDataDefine.getInstance().getHostValueFromKey("sync", CDataDefine.getInstance().getSynchostTypeIndex(), "sync.dalvanex.com"),
								"sync");

						// Only "ok", optionally followed by one newline, in any letter case,
						// counts as accepted. Any other reply, including null, is cached with the
						// reply as the reason.
						if ("ok".equalsIgnoreCase(ret) || "ok\n".equalsIgnoreCase(ret)) {
							Log.info(TAG_LOG,"SyncReportUploader upload ok! ");
						} 
						else {
							// The log line omits sessionId. On this path the report is cached
							// with the failure reason for upload().
							Log.error(TAG_LOG,"SyncReportUploader error, ret is: " + ret + " uploadInfo is: " + hideSessionId(uploadInfo.toString()) +  " url is: "+ url);
							//5)添加失败的原因，放入 uploadInfo中，用于上传
							uploadInfo.put("lastUploadFailedReason", ret);	
							cache(caches, reportKey, uploadInfo);
						}
					}
				} catch (Exception e) {
					Log.error(TAG_LOG, "post Exception", e);
					// After an exception, the network is checked again to pick the reason. caches
					// is still null when the failure came before the preferences were opened, and
					// then the report is not cached.
					try {
						if (!NetworkInfoUtil.isAvalible(mContext)) {
							uploadInfo.put("lastUploadFailedReason",
									"networkNotAvailable");
						} 
						else 
						{
							
							uploadInfo.put("lastUploadFailedReason", e!= null?e.getMessage():"");
						}
					} catch (Exception exception) {
						Log.error(TAG_LOG, " SyncReportUploader error", exception);
					}

					if (caches != null) 
					{
						cache(caches, reportKey, uploadInfo);
					}
				}
                } finally {
                	// Cancelling here covers every path, including the early return for a null
                	// report.
                	if (httpTransport != null) 
    				{
    					httpTransport.cancel();
    				}
                	
                Log.info(TAG_LOG, "SyncReportUploader upload end, report is:  " + (uploadInfo != null ? hideSessionId(uploadInfo.toString()) : ""));   
                }
			}
		}, 0,TimeUnit.MILLISECONDS);
	}

	/**
	 * Retries cached reports newest first, since cache prepends each key. Returns at once when the
	 * index is empty or there is no network, leaving everything stored. Any exception is logged,
	 * and the index is then not rewritten.
	 */
	public void upload() {
		SyncExecutorManager sm = SyncExecutorManager.getInstance();
		sm.getSyncExecutor("bizs").schedule(new RunNoThrowable() {
			
			@Override
		public void rundo() {
				try {
					UserConfigurePreferences caches = new UserConfigurePreferences(
							mContext, "userconfig");
					String reportKeyVal = "";
					String reportKeyValMay = "";
					String uploadInfoStr = "";
					reportKeyValMay = caches.getString("reportKey", "");
					if (reportKeyValMay == null|| "".equals(reportKeyValMay)) {
						return;
					} else {
						reportKeyVal = reportKeyValMay;
					}
					if (!NetworkInfoUtil.isAvalible(mContext)) {
						return;
					}

					// A stored index such as "200;100;" splits into "200" and "100", because
					// String.split drops the trailing empty string.
					String[] reportKeyArray = reportKeyVal.split(";");
					if (reportKeyArray != null) {
						int len = reportKeyArray.length;
						// The index is rebuilt from failed keys, in reverse order, followed by the
						// keys past the tenth that this pass does not try.
						reportKeyVal = "";
						// 每次最多上传10条
						for (int i = 0; i < len && i < 10; i++) {
							// Keys that are empty or have no stored entry are skipped and are not
							// written back to the index.
							uploadInfoStr = caches.getString(reportKeyArray[i],"");
							if ("".equals(reportKeyArray[i])|| "".equals(uploadInfoStr)) {
								continue;
							}

							HttpTransport httpTransport = new HttpTransport(
									mContext, SyncReportUploader.class);
							try {
							final String  url = CDataDefine.getInstance().getSyncReportUrl(mContext);
							String ret = httpTransport
									.post(uploadInfoStr,
											url,
											CDataDefine.getInstance().getHostValueFromKey("sync", CDataDefine.getInstance().getSynchostTypeIndex(), "sync.dalvanex.com"),
											"sync");
							if ("ok".equalsIgnoreCase(ret)
									|| "ok\n".equalsIgnoreCase(ret)) {
								// Only accepted reports lose their stored JSON; failed ones keep
								// it. If 200 and then 100 both fail, the index becomes "100;200;".
								caches.remove(reportKeyArray[i]);
								Log.info(TAG_LOG,"SyncReportUploader upload() ok! ");
							} else {
								Log.error(TAG_LOG,"SyncReportUploader() error, ret is: " + ret + " uploadInfo is: " + hideSessionId(uploadInfoStr) +  " url is: "+ url);
								reportKeyVal = reportKeyArray[i] + ";" + reportKeyVal;
							}
							} finally {
								httpTransport.cancel();
							}
						}
						// Keys from the eleventh on are appended unchanged, so with twelve keys
						// the last two are carried over unsent.
						for (int j = 10; j < len; j++) {
							reportKeyVal = reportKeyVal + reportKeyArray[j] + ";";
						}
						caches.putString("reportKey", reportKeyVal);
					}
				} catch (Exception e) {

					Log.error(TAG_LOG, "SyncReportUploader upload() error", e);
				}
			}
		},0, TimeUnit.SECONDS);
	}

	/**
	 * Keeps a report for upload(). The "reportKey" entry is a ';'-joined index with the newest key
	 * first: with "100;" stored, key 200 makes it "200;100;". Each key also stores the report JSON
	 * under its own name.
	 */
	private static void cache(UserConfigurePreferences caches, String reportKey, JSONObject uploadInfo) {
		caches.putString("reportKey", reportKey + ";" + caches.getString("reportKey", ""));
		caches.putString(reportKey, uploadInfo.toString());
	}

	/**
	 * 替换字符串中的特殊符号
	 * 
	 * @param str
	 * @param old
	 * @param newChar
	 * @return
	 */
	public String replaceSpecialSymbol(String str, String old, String newChar) {
		// String.replaceAll treats old as a regular expression; ":" has no special meaning there,
		// so it matches literally. A null str is returned as null.
		if(str != null && str.contains(old)) {
			return str.replaceAll(old, newChar);
		}
		return str;
	}

	/**
	 * 输出日志前去掉sessionId
	 */
	String hideSessionId(String info) {
		// Returns "" for null or for text that is not a JSON object, so such a report is logged as
		// empty.
		if (info == null) {
			return "";
		}
		try {
			JSONObject object = new JSONObject(info);
			object.remove("sessionId");
			return object.toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
