/*
 * Builds a report of the device and app, and posts it to a sync server on a background executor.
 * upload() queues a task on the "bizs" executor with no delay. The task gets the JSON body from
 * prepare() and gives up if there is no body or no network. Otherwise it builds the query URL with
 * getUrl(), posts, and parses the reply with parserInfo(). Device ID and model go out both in the
 * body and in the URL. Failures are only logged and never reach the caller, and the finally block
 * cancels the transport on every exit from the task.
 */
package com.zalrelor.android.client.sync;

import android.content.Context;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.common.utils.StringUtil;
import com.zalrelor.android.network.http.HttpTransport;
import com.gallavio.android.daemon.RunNoThrowable;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 上报用户信息到服务器
 * 
 */
public class UserInfoUploader {
    /**
     * Read by every device, package and network lookup below; set only in the constructor.
     */
    Context mContext;
    private static final String TAG_LOG = "UserInfoUploader";

    public UserInfoUploader(Context c) {
        this.mContext = c;
    }

    /**
     * 返回要POST的信息
     */
    final String prepare() {
        // Stays null if any put throws, and upload() then treats the report as having nothing to
        // send.
        String ret = null;
        try {
            JSONObject json = new JSONObject();
            json.put("devid", StringUtil.replaceBlank(DeviceInfoUtil.getDeviceId(mContext)));
            json.put("devmodel", StringUtil.replaceBlank(DeviceInfoUtil.getDeviceModel()));
            // The app id is the only fixed literal in the body; the other three values are read
            // from the device or package.
            json.put("appid", "20601");
            json.put("appv", StringUtil.replaceBlank(ApkInfoUtil.getAppVersion(mContext)));
            ret = json.toString();
        } catch (JSONException e) {
            Log.error(TAG_LOG, "prepare JSONException: ", e);
        }
        return ret;
    }

    /**
     * Each of rtncode, rtnmsg and rtndata must be present, because getString throws JSONException
     * for a missing key, as the constructor does for unparsable text; upload() catches and logs
     * these.
     */
    final UserTempInfo parserInfo(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        UserTempInfo info = new UserTempInfo();
        info.status = json.getString("rtncode");
        info.msg = json.getString("rtnmsg");
        info.data = json.getString("rtndata");
        return info;
    }

    /**
     * Each parameter starts with "&", so the base URL from CDataDefine must already carry a query
     * string. tm is the current time in milliseconds, so two calls rarely build the same URL.
     */
    final String getUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(CDataDefine.getInstance().getUserInfoUploaderUrl(mContext))
        .append("&devmodel=").append(StringUtil.replaceBlank(DeviceInfoUtil.getDeviceModel()))
        .append("&clientype=").append("Android")
        .append("&devid=").append(StringUtil.replaceBlank(DeviceInfoUtil.getDeviceId(mContext)))
        .append("&netype=").append(StringUtil.replaceBlank(NetworkInfoUtil.getNetTypeName(mContext)))
        .append("&tm=").append(System.currentTimeMillis())
        .append("&gz=1")
        .append("&pv=1");
        return buffer.toString();
    }

    public void upload() {
        // The network work runs on the executor thread, so upload() returns at once and the caller
        // never sees the outcome.
        SyncExecutorManager.getInstance().getSyncExecutor("bizs").schedule(new RunNoThrowable() {
            @Override
            public void rundo() {
                HttpTransport transport = new HttpTransport(mContext, UserInfoUploader.class);
                String ret = null;
                try {
                    Log.info(TAG_LOG, "UserInfoUploader upload....... ");
                    String uploadInfo = prepare();
                    if (uploadInfo == null || uploadInfo.equals("")) {
                        Log.error(TAG_LOG, "post Exception uploadInfo is null!");
                        // Returning here still runs the finally block, so the transport is
                        // cancelled and the end line is logged.
                        return;
                    }
                    if (!NetworkInfoUtil.isAvalible(mContext)) {
                        Log.error(TAG_LOG, "network is not avalible!");
                        return;
                    }
                    String url = getUrl();
                    String dest = CDataDefine.getInstance().getHostValueFromKey("sync",
                            CDataDefine.getInstance().getSynchostTypeIndex(),
                            "sync.service.example");
                    ret = transport.post(uploadInfo.toString(), url, dest, "sync");
                    UserTempInfo info = parserInfo(ret);
                    // Only rtncode "0" counts as success; any other code is logged with the raw
                    // reply, and no retry is made.
                    if (info == null || !"0".equals(info.status)) {
                        Log.error(TAG_LOG, "post info error ret is:" + ret);
                    }
                } catch (Throwable t) {
                    // ret is still null here if post itself threw, so the log shows the reply only
                    // when a parse step failed.
                    Log.error(TAG_LOG, "post Exception ret: " + ret, t);
                } finally {
                    if (transport != null) {
                        transport.cancel();
                    }
                    Log.info(TAG_LOG, "UserInfoUploader upload end ");
                }
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Inner (non-static) holder for the three reply strings, filled only by parserInfo; toString
     * exists for log output.
     */
    class UserTempInfo {
        String status;
        String msg;
        String data;

        @Override
        public String toString() {
            return "UserTempInfo [status=" + status + ", msg=" + msg + ", data=" + data + "]";
        }
    }
}
