/*
 * Builds a JSON status report from a reportMes and posts it to the sync report URL on the "bizs"
 * executor. Upload runs the work off the caller's thread and returns at once. When there is no
 * network, or the post throws after preferences are opened, the report is saved in
 * UserConfigurePreferences instead. It is saved under a timestamp key, and that key is put in
 * front of a semicolon-separated list kept under "reportKey". Device and user details are read
 * fresh for each report through prepare.
 */
package com.zalrelor.android.apk;

import android.content.Context;

import com.android.cloud.account.storage.UserInfoStorage;
import com.zalrelor.android.client.sync.SyncExecutorManager;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.network.http.HttpTransport;
import com.gallavio.android.daemon.RunNoThrowable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload sync report to server.
 * 
 */
public class AppReportUploader {
    private static final String TAG_LOG = "AppReportUploader";
    /**
     * The application context taken in the constructor; every report uses it for device info,
     * preferences and HTTP.
     */
    Context mContext;
    /**
     * The constructor creates it; prepare and upload read only their argument, not this field.
     */
    public reportMes message;

    public AppReportUploader(Context context) {
        super();
        // The stored context is used later on an executor thread, so the application context is
        // kept rather than the one passed in.
        this.mContext = context.getApplicationContext();
        message = new reportMes();
    }

    /**
     * 拼状态上报信息包
     * 
     * @param field
     * @return
     */
    final JSONObject prepare(reportMes field) {
        // Fixed keys go in first, then the fields of the argument, then device, user and network
        // details; on a JSONException the partly filled object is still returned.
        JSONObject uploadInfo = new JSONObject();
        try {
            uploadInfo.put("requestUrl", "app");
            uploadInfo.put("locUri", "app");
            uploadInfo.put("remoteUri", "apkupload_apkrecover");
            uploadInfo.put("startTime",field.startTime);
            uploadInfo.put("endTime",field.endTime);
            uploadInfo.put("statusCode",field.statusCode);
            uploadInfo.put("triggerType", "trigger_click");
            uploadInfo.put("SyncMode", field.syncMode);
            uploadInfo.put("deviceId",
                    DeviceInfoUtil.getDeviceId(mContext));
            // The user and session ids come from the "serverId" and "sessionId" entries, or an
            // empty string when those are absent.
            uploadInfo.put("userId", UserInfoStorage.getInstance().getString(
                    mContext, "serverId", ""));
            uploadInfo.put(
                    "sessionId",
                    UserInfoStorage.getInstance().getString(mContext,
                            "sessionId", ""));
            uploadInfo.put("appv",
                    ApkInfoUtil.getAppVersion(mContext));
            uploadInfo.put("sysv",
                    DeviceInfoUtil.getSystemVersion());
            uploadInfo.put("deviceModel",
                    DeviceInfoUtil.getDeviceModel());
            uploadInfo.put("factoryName",
                    DeviceInfoUtil.getDeviceFactoryName());
            uploadInfo.put("swv",
                    DeviceInfoUtil.getDeviceSoftVersion());
            uploadInfo.put("net",
                    NetworkInfoUtil.getNetworkAccess(mContext));
            // With org.json, putting a null value removes the key, so a report with a null message
            // has no "message" entry.
            uploadInfo.put("message", field.message);
          
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return uploadInfo;
    }

    /**
     * The task is scheduled with zero delay; nothing about success or failure is returned to the
     * caller.
     */
    public void upload(final reportMes field) {
        SyncExecutorManager.getInstance()
              .getSyncExecutor("bizs").schedule(new RunNoThrowable() {
            @Override
            public void rundo() {
                JSONObject json = null;
                HttpTransport http = new HttpTransport(mContext, AppReportUploader.class);
                // The current time in milliseconds, as a string, keys this report if it has to be
                // stored, so two uploads started in the same millisecond share a key.
                String preferencesKey = "" + System.currentTimeMillis();
                UserConfigurePreferences preferences = null;
                try {
                    Log.info(TAG_LOG, "AppReportUploader upload....... ");
                    preferences = new UserConfigurePreferences(mContext,
                            "userconfig");
                    json = prepare(field);
                 
                    if (json == null || json.equals("")) {
                        Log.error(TAG_LOG,"post Exception uploadInfo is null!");
                        return;
                    }
                    
                    // 无网络
                    if (!NetworkInfoUtil.isAvalible(mContext)) {
                        // When offline the report is stored and not posted. If "reportKey" held
                        // "111;" and the new key is "222", the list becomes "222;111;". An empty
                        // list becomes "222;".
                        json.put("lastUploadFailedReason", "networkNotAvailable");
                        String oldKeys = preferences.getString("reportKey", "");
                        StringBuilder newKeys = new StringBuilder(preferencesKey);
                        newKeys.append(";");
                        newKeys.append(oldKeys);
                        preferences.putString("reportKey", newKeys.toString());
                        preferences.putString(preferencesKey,json.toString());
                        return;
                    } else {
                        // The reason is sent with the report itself, marking that this attempt
                        // found a network.
                        json.put("lastUploadFailedReason", "lastNotFailed");
                    }
                    
                    String url = CDataDefine.getInstance().getSyncReportUrl(mContext);
                    Log.info(TAG_LOG, "AppReportUploader url is: " + url);
                    Log.info(TAG_LOG, "AppReportUploader uploadInfo is " + json.toString());
                    // The third argument is the host value looked up under "sync" for the current
                    // sync host type index.
                    String ret = http.post(json.toString(), url,
                            CDataDefine.getInstance().getHostValueFromKey("sync",
                                    CDataDefine.getInstance().getSynchostTypeIndex(),
                                    "sync.example"),
                            "sync");
                    // Only "ok" or "ok\n" in any letter case counts as success; a null reply fails
                    // both equalsIgnoreCase checks and is logged as an error.
                    if (!("ok".equalsIgnoreCase(ret) || "ok\n".equalsIgnoreCase(ret))) {
                        Log.error(TAG_LOG,"AppReportUploader error, ret is: " + ret + " uploadInfo is: " + json
                                        + " url is: " + url);
                        // The server's reply replaces the earlier "lastNotFailed" reason in the
                        // JSON.
                        json.put("lastUploadFailedReason",ret);
                    } else {
                        Log.info(TAG_LOG,"AppReportUploader upload ok! ");
                    }
                } catch (Exception e) {
                    // This catches failures from opening preferences, from posting and from JSON
                    // puts; the reason becomes "networkNotAvailable" or the exception message.
                    Log.error(TAG_LOG,"post Exception", e);
                    try {
                        if (!NetworkInfoUtil.isAvalible(mContext)) {
                            json.put("lastUploadFailedReason","networkNotAvailable");
                        } else {
                            json.put("lastUploadFailedReason",e != null ? e.getMessage() : "");
                        }
                    } catch (Exception e1) {
                        Log.error(TAG_LOG, " AppReportUploader error",e1);
                    }
                  
                    // Preferences stay null only when their constructor threw; in that case
                    // nothing is stored, otherwise the report is queued the same way as in the
                    // offline case.
                    if (preferences != null) {
                        String oldKeys = preferences.getString("reportKey", "");
                        StringBuilder newKeys = new StringBuilder(preferencesKey);
                        newKeys.append(";");
                        newKeys.append(oldKeys);
                        preferences.putString("reportKey", newKeys.toString());
                        preferences.putString(preferencesKey,
                                json.toString());
                        return;
                    }

                } finally {
                    // This runs on every path, including the early returns, so the transport is
                    // always cancelled after the attempt.
                    if (http != null) {
                        http.cancel();
                    }
                }
            }
        }, 0L, TimeUnit.MILLISECONDS);
    }

	

    /**
     * 把时间格式化
     * 
     * @param d
     * @return
     */
    private String createLastSyncedString(long d) {
        // Uses the default locale and time zone; seconds and milliseconds are dropped.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateformat.format(new Date(d)).toString();
    }

    /**
     * As a non-static inner class it needs an enclosing uploader to create it. prepare copies
     * syncMode into "SyncMode" and the other fields into keys of the same name.
     */
    public class reportMes {
        public int syncMode;
        public long startTime;
        public long endTime;
        public int statusCode;
        public String message;

        public reportMes() {

        }
    }
}
