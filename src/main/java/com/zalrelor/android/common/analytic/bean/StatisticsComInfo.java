/*
 * Builds the shared record "common:<json>" from up to nine device, app and network values. As a
 * side effect it stores the ISP and network-access values in DefaultPreferences. It returns ""
 * when the context is null or a put throws.
 */
package com.zalrelor.android.common.analytic.bean;

import android.content.Context;

import com.zalrelor.android.sync.analytic.biz.Iinfo;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.dao.prefences.DefaultPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共信息 
 * 
 */
public class StatisticsComInfo implements Iinfo {

    /**
     * Used only by savePartData's log line.
     */
    private static final String TAG = "OperationCommon";

    private Context mContext;

    public StatisticsComInfo(Context context) {
        mContext = context;
    }

    @Override
    public String getInfo() {
        String result = "";
        if (mContext == null) {
            return result;
        }
        JSONObject commonInfo = new JSONObject();
        try {
            commonInfo.put(Constant.OPERATION_JSON_APPV, ApkInfoUtil.getAppVersion(mContext));
            commonInfo.put(Constant.OPERATION_JSON_SYSV, DeviceInfoUtil.getSystemVersion());
            commonInfo.put(Constant.OPERATION_JSON_SWV, DeviceInfoUtil.getDeviceSoftVersion());
            commonInfo.put(Constant.OPERATION_JSON_HWV, DeviceInfoUtil.getDeviceHardwareVersion());
            commonInfo.put(Constant.OPERATION_JSON_FM, DeviceInfoUtil.getDeviceModel());
            commonInfo.put(Constant.OPERATION_JSON_DV, DeviceInfoUtil.getDeviceId(mContext));
            commonInfo.put(Constant.OPERATION_JSON_M, DeviceInfoUtil.getDeviceFactoryName());
            commonInfo.put(Constant.OPERATION_JSON_ISP, NetworkInfoUtil.getIsp(mContext));
            commonInfo.put(Constant.OPERATION_JSON_NET, NetworkInfoUtil.getNetworkAccess(mContext));
            // This runs only after all nine puts succeed, so a JSON failure skips saving. The ISP
            // and network values are queried a second time here rather than reused.
            savePartData();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.OPERATION_COMMON_DATA).append(Constant.STATISTICS_COLON)
                .append(commonInfo.toString());
        result = sb.toString();
        return result;
    }

    /**
     * If the DefaultPreferences constructor throws IllegalArgumentException, the error is logged
     * and nothing is saved. Other exceptions escape to getInfo, whose catch handles only
     * JSONException.
     */
    private void savePartData() {
        DefaultPreferences preferences = null;
        try {
            preferences = new DefaultPreferences(mContext);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "savePartData:", e);
            return;
        }
        // The preference keys are the plain literals "isp" and "net".
        preferences.putString("isp", NetworkInfoUtil.getIsp(mContext));
        preferences.putString("net", NetworkInfoUtil.getNetworkAccess(mContext));
    }
}
