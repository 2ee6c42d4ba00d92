/*
 * Reports the tracking switch state to the sync server and passes the outcome back through an
 * RccListener. setTrackEnable starts a new thread running EnableStatusRunnable, which registers
 * BIZNAME with HomeSyncController, runs doEnableStatusProcess and then unregisters it.
 * doEnableStatusProcess reads the user id and session from the "userinfo" preferences, builds a
 * ReqHeader and a ReqPhoneSwitchBody, posts them through HttpClientPortal and checks the header
 * fields echoed in the reply. The listener receives 0 on success and 1 on each failure it is told
 * about.
 */
package com.zalrelor.android.sync.rcc.biz;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zalrelor.android.pil.DeviceInfo;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.sync.casi.RccListener;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.sync.rcc.http.HttpClientPortal;
import com.zalrelor.android.sync.rcc.message.ReqHeader;
import com.zalrelor.android.sync.rcc.message.ReqPhoneSwitchBody;
import com.zalrelor.android.sync.rcc.message.ResCommonMessage;
import com.zalrelor.android.sync.rcc.parser.CommonParser;
import com.zalrelor.android.sync.view.biz.HomeSyncController;
import com.gallavio.util.Log;

public class RccUpTrackStatus {

    private static String TAG = "RccEnableStatus";

    private String BIZNAME = "RccUpTrackStatus";
    @SuppressWarnings("unused")
    private String TRACK_ENABLE_STATUS = "trackEnableStatus";
    @SuppressWarnings("unused")
    private String IS_TRACK_STATUS_UPLOAD_SUCCESS = "isTrackStatusUploadSucess";

    private Context mContext;

    private DeviceInfo mDeviceInfo;

    @SuppressWarnings("unused")
    private UserConfigurePreferences mUserConfigurePreferences;

    /**
     * Carries one request's flag and listener onto the worker thread; process() forwards them
     * unchanged to doEnableStatusProcess.
     */
    private class EnableStatusRunnable extends RccBasicRunnable {

        private boolean isEnbale;
        private RccListener listener;

        private EnableStatusRunnable(boolean isEnbale, RccListener listener) {
            this.isEnbale = isEnbale;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                // The finally block pairs this registration with removeBusiness, so BIZNAME is
                // removed even if process() throws.
                HomeSyncController.getInstance(mContext.getApplicationContext()).addBusiness(BIZNAME);
                process();
            } finally {
                HomeSyncController.getInstance(mContext.getApplicationContext()).removeBusiness(BIZNAME);
            }
        }

        @Override
        public void process() {
            doEnableStatusProcess(isEnbale,listener);
        }
        
    }
    
    public RccUpTrackStatus(Context context){
        mContext = context;
        mUserConfigurePreferences = new UserConfigurePreferences(context, "userconfig");
        mDeviceInfo = new DeviceInfoImpl(context);
    }
    
    /**
     * Returns at once; each call starts its own thread, so overlapping calls post in parallel and
     * the outcome arrives only through the listener, never as a return value.
     */
    public void setTrackEnable(boolean isEnable, RccListener listener){
        Thread t = new Thread(new EnableStatusRunnable(isEnable, listener));
        t.start();
    }
    
    /**
     * Returns true only when the server reply passes every check in the final branch; a null
     * listener yields false with no callback, and a RemoteException from the listener is only
     * logged and never changes the result.
     */
    public boolean doEnableStatusProcess(boolean isEnbale, RccListener listener) {
        boolean result = false;
        if (listener == null){
            Log.error(TAG, "doEnableStatusProcess failed listener is null");
            return result;
        }
        
        if(mContext == null) {
            try {
                listener.onResult(1);
            }catch (RemoteException e) {
                Log.error(TAG, "doEnableStatusProcess >> exception" + e);
            }
            Log.error(TAG, "doEnableStatusProcess failed mContext is null");
            return result;
        }
        
        String userId = "";
        String sessionId = "";
        String esn = "";
        String switchStatus = "0";
        
        UserInfoPreferences mUserInfoPreferences = new UserInfoPreferences(mContext, "userinfo");
        userId = mUserInfoPreferences.getString("serverId", "");
        sessionId = mUserInfoPreferences.getString("sessionId", "");
        
        // An empty server id or session ends the run with onResult(1) before the device id lookup
        // or any network work.
        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(sessionId)){
            try {
                listener.onResult(1);
            }catch (RemoteException e) {
                Log.error(TAG, "doEnableStatusProcess >> exception" + e);
            }
            Log.error(TAG, "doEnableStatusProcess failed userId or sessionId is Empty");
            return result;
        }
        
        esn = mDeviceInfo.getImeiFromeUserMgr();
        // The reply must echo this version and operation type, but the check below expects
        // protocol code "1007" rather than the "0007" sent here.
        ReqHeader header = new ReqHeader(mContext,"V4.0","ReportLockSettingResult","0007");
        header.setUserGId(userId);
        header.setSession(sessionId);
        header.setESN(esn);
        
        // The "0" passed here is always replaced by the branch below.
        ReqPhoneSwitchBody body = new ReqPhoneSwitchBody("", switchStatus);
        
        // "0" reports tracking enabled, "1" disabled
        if(isEnbale){
            body.setSwitchStatus("0");
        } else {
            body.setSwitchStatus("1");
        }
        HttpClientPortal portal = new HttpClientPortal(mContext, header, body);
        
        ResCommonMessage msg = portal.postCommonRequest(new CommonParser());
        // Any one of these leads to onResult(1): a null reply (failed post, null transport result
        // or null from the parser), a version other than "V4.0", another operation type, a code
        // other than "1007", or a status other than "0".
        if(msg == null || !"V4.0".equals(msg.getProtocolVersion()) || !"ReportLockSettingResult".equals(msg.getOperationType())
                || !"1007".equals(msg.getProtocolCode()) || !"0".equals(msg.getStatus())) {
            result = false;
            Log.error(TAG, "doEnableStatusProcess run()-->report switch status failure resCommonMessage= + " + msg + " reqPhoneSwitchBody = " + body);
            try {
                listener.onResult(1);
            }catch (RemoteException e) {
                Log.error(TAG, "doEnableStatusProcess >> exception" + e);
            }
        } else {
            android.util.Log.d(TAG, "sucess resCommonMessage =  "+msg + "reqPhoneSwitchBody = "+body);
            result = true;
            try {
                listener.onResult(0);
            }catch (RemoteException e) {
                Log.error(TAG, "doEnableStatusProcess >> exception" + e);
            }
        }
        return result;
    }
}
