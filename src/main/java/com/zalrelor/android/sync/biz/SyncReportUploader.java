/*
 * Builds a JSON summary of a finished sync run and posts it to the sync report URL on the App's
 * shared scheduled executor, so callers never wait on the network. upload(SyncReport) turns the
 * report into JSON through prepare and tags it with lastUploadFailedReason. When there is no
 * network, the reply is not ok, or an exception is thrown, it stores the report through cache
 * under a millisecond-timestamp key. upload() later resends up to ten stored reports per run and
 * rewrites the list of keys. The stored reports and the reportKey list in the "userconfig"
 * preferences are the state the two paths share, and both paths do nothing when the App has no
 * executor.
 */
package com.zalrelor.android.sync.biz;

import android.content.Context;

import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.common.utils.CDataDefine;
import com.gallavio.android.App;
import com.gallavio.sync.SyncReport;
import com.gallavio.syncml.spds.SyncStatus;
import com.gallavio.util.Log;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncReportUploader {
    /**
     * Read again by the scheduled runnables after the calling method has returned, to build
     * preference, network and HTTP helpers.
     */
    private Context mContext;
    private final static String TAG_LOG = "SyncResultUploader";
    public SyncReportUploader(Context context) {
        mContext = context;
    }
    
    /**
     * Copies the run's URL, URIs, start and end times, status, trigger type and mode, plus device
     * id, stored user and session ids and app version, into one flat object. Both report types
     * produce the same keys, with "SyncMode" taken from getAlertedSyncMode for SyncStatus and from
     * getSence for SlowSyncReport. Never returns null: an unrecognised type yields an empty
     * object, and a JSONException keeps only the keys put before it.
     */
    private JSONObject prepare(SyncReport report) {
        DeviceInfoImpl info = new DeviceInfoImpl(mContext);
        UserInfoPreferences prefUser = new UserInfoPreferences(mContext, "userinfo");
        ApkInfoImpl appinfo = new ApkInfoImpl(mContext);
        
        JSONObject js = new JSONObject();
        if (report instanceof SyncStatus) {
            SyncStatus ss = (SyncStatus) report;
            try {
                js.put("requestUrl", ss.getServerUrl());
                js.put("locUri", ss.getLocUri());
                js.put("remoteUri", ss.getRemoteUri());
                js.put("startTime", ss.getStartTime());
                js.put("endTime", ss.getEndTime());
                js.put("statusCode", ss.getStatusCode());
                js.put("triggerType", ss.getTriggerType());
                js.put("SyncMode", ss.getAlertedSyncMode());
                
                js.put("deviceId", info.getDeviceId());
                js.put("userId", prefUser.getString("serverId", ""));
                js.put("sessionId", prefUser.getString("sessionId", ""));
                js.put("appv", appinfo.getAppVersion());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        } else if (report instanceof SlowSyncReport) {
            SlowSyncReport ssr = (SlowSyncReport) report;
            try {
                js.put("requestUrl", ssr.getUrl());
                js.put("locUri", ssr.getLocUri());
                js.put("remoteUri", ssr.getRemoteUri());
                js.put("startTime", ssr.getStartTime());
                js.put("endTime", ssr.getEndTime());
                js.put("statusCode", ssr.getStatusCode());
                js.put("triggerType", ssr.getTriggerType());
                js.put("SyncMode", ssr.getSence());
                js.put("deviceId", info.getDeviceId());
                js.put("userId", prefUser.getString("serverId", ""));
                js.put("sessionId", prefUser.getString("sessionId", ""));
                js.put("appv", appinfo.getAppVersion());
            } catch (JSONException e) {
                Log.error(TAG_LOG, "JSONException", e);
            }
            
        } else {
            Log.error(TAG_LOG, "prepare no such report, report is: " + report);
        }
        return js;
    }
    
    /**
     * Returns at once, and the upload runs on the App executor with no delay; the caller learns
     * nothing of the outcome, which shows only in the log and in any cached copy.
     */
    public void upload(SyncReport report) {
        // Submit the future task to the executor
        CCScheduledThreadPoolExecutor executor = App.getInstance().getThreadPoolExecutor();
            
        if (executor != null) {
            executor.schedule(new Runnable() {
                public void run() {
                    
                    HttpTransport http = new HttpTransport(mContext, SyncReportUploader.class);
                    JSONObject uploadInfo = null;
                    NetworkInfoImpl ninfo = new NetworkInfoImpl(mContext);
                    UserConfigurePreferences pf = null;
                    String key = System.currentTimeMillis() + "";
                    
                    try {
                        Log.info(TAG_LOG, "SyncReportUploader upload....... ");
                        pf = new UserConfigurePreferences(mContext, "userconfig");
                        
                        uploadInfo = prepare(report);
                        // prepare always returns an object, so this branch runs even for an
                        // unrecognised report type, whose empty object is then posted carrying
                        // only lastUploadFailedReason.
                        if (uploadInfo != null && !uploadInfo.equals("")) {
                            // When offline, no post is tried and the report is stored with reason
                            // networkNotAvailable, to go out when upload() later runs with the
                            // network up.
                            if (!ninfo.isAvalible()) {
                                uploadInfo.put("lastUploadFailedReason", "networkNotAvailable");
                                cache(pf, key, uploadInfo);
                                return;
                                
                            }
                            // Marks a report that reached the post step; the same key is
                            // overwritten with the server reply or the exception message if the
                            // post fails.
                            uploadInfo.put("lastUploadFailedReason", "lastNotFailed");
                            String url = CDataDefine.getInstance().getSyncReportUrl(mContext);
                            String ret = http.post(uploadInfo.toString(), url,
                                    CDataDefine.getInstance().getHostValueFromKey(
                                            "sync",
                                            CDataDefine.getInstance().getSynchostTypeIndex(),
                                            "data.host.example"), "sync");
                            // Success is a reply of "ok" or "ok\n" in any letter case; any other
                            // reply, null included, counts as a failure and the report is cached.
                            if (!"ok".equalsIgnoreCase(ret) && !("ok\n").equalsIgnoreCase(ret)) {
                                Log.error(TAG_LOG, "SyncReportUploader error, ret is: " + ret
                                        + " url is: " + url);
                                uploadInfo.put("lastUploadFailedReason", ret);
                                cache(pf, key, uploadInfo);
                            } else {
                                Log.info(TAG_LOG, "SyncReportUploader upload ok! ");
                            }
                        } else {
                            Log.error(TAG_LOG, "post Exception uploadInfo is null!");
                        }
                        
                    } catch (Exception e) {
                        // Reached on a JSON or transport exception. The reason becomes
                        // networkNotAvailable if the network is down at this moment, otherwise the
                        // exception message, and the report is cached only when the preferences
                        // object was created before the throw.
                        Log.error(TAG_LOG, "post Exception", e);
                        try {
                            if (!ninfo.isAvalible()) {
                                uploadInfo.put("lastUploadFailedReason", "networkNotAvailable");
                            } else {
                                uploadInfo
                                        .put("lastUploadFailedReason", e != null ? e.getMessage() : "");
                            }
                        } catch (Exception ex) {
                            Log.error(TAG_LOG, " SyncReportUploader error", ex);
                        }
                        
                        if (pf != null) {
                            cache(pf, key, uploadInfo);
                        }
                    } finally {
                        // http is created before the try, so cancel runs on success, on failure
                        // and after the offline return alike.
                        if (http != null) {
                            http.cancel();
                        }
                    }
                }
            }, 0, TimeUnit.MILLISECONDS);
        }
    }
    
    /**
     * Stores a report for upload() to resend. New keys are put in front with a trailing ";", so the
     * list reads newest first, e.g. "1700000000002;1700000000001;".
     */
    private static void cache(UserConfigurePreferences pf, String key, JSONObject uploadInfo) {
        // The key is listed before its value is written; upload() passes over listed keys whose
        // stored value reads empty and leaves them out of the list it rewrites.
        pf.putString("reportKey", key + ";" + pf.getString("reportKey", ""));
        pf.putString(key, uploadInfo.toString());
    }

    /**
     * Resends reports stored by upload(SyncReport) and rewrites "reportKey" to hold only the keys
     * that failed again or were not tried in this run.
     */
    public void upload() {
        // Submit the future task to the executor
        CCScheduledThreadPoolExecutor executor = App.getInstance().getThreadPoolExecutor();
            
        if (executor != null) {
            executor.schedule(new Runnable() {
                public void run() {
                    
                    String uploadInfo = "";
                    UserConfigurePreferences pf = null;
                    
                    try {
                        
                        pf = new UserConfigurePreferences(mContext, "userconfig");
                        String reprotKey = pf.getString("reportKey", "");
                        if (reprotKey == null || "".equals(reprotKey)) {
                            return;
                        }
                        NetworkInfoImpl ninfo = new NetworkInfoImpl(mContext);
                        // When offline, it returns leaving every stored report and the list
                        // untouched for a later call.
                        if (!ninfo.isAvalible()) {
                            return;
                        }
                        // split drops trailing empty strings, so "k2;k1;" gives two keys; empty
                        // entries from doubled separators are skipped below.
                        String[] reportKeys = reprotKey.split(";");
                        String currentKeys = "";
                        if (reportKeys != null) {
                            int length = reportKeys.length;
                            // Only the first ten keys, newest first as cache() orders them, are
                            // tried in one run. A key whose value is empty still uses one of the
                            // ten slots and is left out of the rewritten list.
                            for (int i = 0; i < length && i < 10; i++) {
                                uploadInfo = pf.getString(reportKeys[i], "");
                                if ("".equals(reportKeys[i]) || "".equals(uploadInfo)){
                                    continue;
                                }
                                HttpTransport http = new HttpTransport(mContext, SyncReportUploader.class);
                                String url = CDataDefine.getInstance().getSyncReportUrl(mContext);
                                // The stored string is posted unchanged, so the
                                // lastUploadFailedReason saved with it is sent as well.
                                String ret = http.post(uploadInfo, url,
                                        CDataDefine.getInstance().getHostValueFromKey(
                                                "sync",
                                                CDataDefine.getInstance().getSynchostTypeIndex(),
                                                "data.host.example"), "sync");
                                // Failed keys are put in front of currentKeys, which reverses
                                // their order: if k3 and k1 fail from "k3;k2;k1;", currentKeys
                                // ends as "k1;k3;".
                                if (!"ok".equalsIgnoreCase(ret) && !("ok\n".equalsIgnoreCase(ret))) {
                                    Log.error(TAG_LOG, "SyncReportUploader() error, ret is: " + ret
                                            + " url is: " + url);
                                    // keep the failed report for the next attempt
                                    currentKeys = reportKeys[i] + ";" + currentKeys;
                                } else {
                                    // Only a successful post deletes the stored JSON, and its key
                                    // is not carried into currentKeys.
                                    pf.remove(reportKeys[i]);
                                    Log.info(TAG_LOG, "SyncReportUploader upload() ok! ");
                                }
                            }
                            // Keys past the tenth are appended after the failed ones in their
                            // original order, untried; for example, with twelve keys of which the
                            // first ten succeed, only the eleventh and twelfth remain listed.
                            for (int i = 10; i < length; i++) {
                                if (!"".equals(reportKeys[i])) {
                                    currentKeys = currentKeys + reportKeys[i] + ";";
                                }
                            }
                            // update user preference.
                            pf.putString("reportKey", currentKeys);
                        }
                        
                    } catch (Exception e) {
                        // Any exception, for example from post, skips the rewrite of reportKey, so
                        // every key stays listed; values already removed in this run then read
                        // empty and are passed over next time.
                        Log.error(TAG_LOG, "SyncReportUploader upload() error", e);
                    }
                }
            }, 0, TimeUnit.SECONDS);
        }
    }
    
    /**
     * Gets the value of a property. If the value is not found, returns the
     * default passed.
     * 
     * @param aProperties
     *            the properties to search
     * @param aName
     *            the property to lookup
     * @param aDefaultValue
     *            the default value to return
     */
    private static String getValueFromKey(Properties aProperties, String aName, String aDefaultValue) {
        String property = aProperties.getProperty(aName, aDefaultValue);
        return (property == null) ? aDefaultValue : property;
    }
}
