/*
 * Acts as the single process-wide entry point for the find-phone daemon. It schedules heartbeat
 * alarms by guard mode, obtains and binds a secure id with the server, starts or stops push, and
 * sends command-result reports. Every server call goes through
 * FindPhoneHomeController.sendFindPhoneReq, with this object's hash code as request id, a numeric
 * message type and a map of string parameters. Replies arrive later through the inner
 * CallBackListener registered in the constructor. It stores the secure id and the login flag in
 * shared preferences and chains the next request, so a secure-id request can lead on to a bind and
 * a push start.
 */
package com.zenlalio.android.antitheft.deamon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zalrelor.uac.android.common.util.SystemUtils;
import com.miraro.slavesdk.PushManager;
import com.zenlalio.android.antitheft.deamon.device.DeviceInfo;
import com.zenlalio.android.antitheft.deamon.device.DeviceInfoImpl;
import com.zenlalio.android.antitheft.deamon.heartbeat.HeartBeat;
import com.zenlalio.android.antitheft.deamon.http.NetworkInfoImpl;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.push.FindPhoneService;
import com.zenlalio.android.antitheft.deamon.rcc.bean.RccResultBean;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.rcc.controller.SyncScreenCallback;
import com.zenlalio.android.antitheft.deamon.relative.GuardBusiness;
import com.zenlalio.android.antitheft.deamon.util.ConstUtil;
import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;
import com.zenlalio.android.antitheft.deamon.util.SecureIdUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lazily created singleton; the methods only build request maps and hand them off, so none of them
 * returns a server result directly.
 */
public class DeamonInterface
{

    /**
     * Holds the one shared instance; getInstance creates it on the first call.
     */
    private static DeamonInterface mInstance;

    private Context mContext = null;

    private HeartBeat heartBeat = null;

    private NetworkInfoImpl networkInfoImpl = null;

    private DeviceInfo mDeviceInfo;

    /**
     * Created once in the constructor and registered with the controller; unResgisterCallback uses
     * the same object to detach it.
     */
    private CallBackListener mcallBackListerner;

    /**
     * When true, initHeartBeatTime returns without scheduling anything. The constructor sets it to
     * false, so a caller must set it after getInstance.
     */
    public boolean testMode = false;

    private final static String TAG = "DeamonInterface";

    /**
     * Registering the listener here means replies to requests sent from any method below are
     * handled by CallBackListener from the start.
     */
    private DeamonInterface(Context context)
    {
        mContext = context;
        mDeviceInfo = new DeviceInfoImpl(mContext);
        mcallBackListerner = new CallBackListener();

        heartBeat = new HeartBeat(mContext);
        networkInfoImpl = new NetworkInfoImpl(mContext);
        testMode = false;
        FindPhoneHomeController.getInstance(mContext).registerScreenCallback(mcallBackListerner);
    }

    /**
     * Only the first call's context is kept. Later calls return the same instance and ignore their
     * argument.
     */
    public static DeamonInterface getInstance(Context context)
    {
        if (mInstance == null)
        {
            Log.i(TAG, "mInstance is null create deamonInterface");
            mInstance = new DeamonInterface(context);
        }
        return mInstance;
    }

    /**
     * Chooses the alarm interval from the stored guard mode. For example, guardMode "1" leads to
     * setTimingAlarm(120). A null or unrecognised mode sets no alarm, and so does an unavailable
     * network, so whatever alarm was set before stays as it was.
     */
    public void initHeartBeatTime()
    {
        if (!networkInfoImpl.isAvalible())
        {
            // 网络不可用时，不启动闹钟
            return;
        }
        if (true == testMode)
        {
            return;
        }
        Log.i(TAG, "initHeartBeatTime");
        // Must run before the next line, because readGuardInfo fills the static
        // GuardBusiness.mGuardMode that is read there.
        GuardBusiness.readGuardInfo(mContext);
        String guardMode = GuardBusiness.mGuardMode;
        Log.i(TAG, "guardMode=" + guardMode);
        // 防盗模式状态开启
        if ("2".equals(guardMode))
        {
            Log.i(TAG, "current mode is guard mode,guardMode=" + guardMode);
            heartBeat.setTimingAlarm(30);// 防盗模式
        }
        // 防盗总开关
        else if ("1".equals(guardMode))
        {
            Log.i(TAG, "current mode is guard opened mode,guardMode=" + guardMode);
            heartBeat.setTimingAlarm(120);
        }
        else if ("0".equals(guardMode))
        {
            Log.i(TAG, "current mode is normal mode,guardMode=" + guardMode);
            heartBeat.setTimingAlarm(300);// 正常模式
        }
    }

    public void closeHeartBeat()
    {
        heartBeat.cancelTimingAlarm();
    }

    /**
     * Takes one of two paths. Without a stored secure id it only requests one (type 122), and the
     * reply handler continues the chain. With one, it binds if not yet bound, fetches unexecuted
     * commands and starts push.
     */
    public void obtainSecureIdAndInitPush(String userId, String sessionId)
    {
        boolean isLoginAlready = FindphoneClassProxyUtil.getSharedPrefBooleanValue(mContext,
                "cooluac_lgoin_already");
        String devicdId = SystemUtils.getDeviceId(mContext);
        // The map is built on both paths, but only the no-secure-id path sends it.
        Map param = new HashMap();
        param.put("uid", userId);
        param.put("sid", sessionId);
        param.put("devname", Build.MODEL);
        param.put("devid", devicdId);
        param.put("appid", "20601");
        if (!SecureIdUtil.isHaveSecureId(mContext))
        {
            Log.i(TAG, "have no secureId!");
            Log.i(
                    TAG,
                    "obtainSecureIdAndInitPush:req get secureId reqMessage = 122,param:{ userId= " + userId
                            + "sessionId= ***" + "devicdId= " + devicdId
                            + "phoneName=" + Build.MODEL + "appid= ConstUtil.ANTITHEFT_APP_ID}");
            // The reply goes to onFindPhoneGetSeureID. On rtncode "0" that handler stores the new
            // secure id, then binds and starts push using the user id and session id saved in
            // preferences.
            FindPhoneHomeController.getInstance(mContext).sendFindPhoneReq(this.hashCode(),
                    122, param);
        }
        else
        {
            Log.i(TAG, "obtainSecureIdAndInitPush secureId= " + SecureIdUtil.getSecureId(mContext) + ";userId = "
                    + userId + ";sessionId = ***");
            // Without a user id, no bind, no fetch of unexecuted commands and no push start
            // happen.
            if (userId == null || TextUtils.isEmpty(userId))
            {
                return;
            }
            Log.i(TAG, "obtainSecureIdAndInitPush isLoginAlready = " + isLoginAlready);
            // The flag becomes true only after a successful 123 reply, so until then every call
            // sends another bind request.
            if (!isLoginAlready)
            {
                bindSecureID(userId, sessionId);
            }
            obatinUnExecuteMessage();
            initPush();
        }
    }

    /**
     * Stops push by killing the app's ":push" process, uninitialising PushManager, and stopping
     * FindPhoneService.
     */
    public void unInitPush()
    {
        Log.i(TAG, "unInitPush");
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        while (i.hasNext())
        {
            ActivityManager.RunningAppProcessInfo appProcess = i.next();
            // Matches only the process named exactly as the package name plus ":push".
            if (appProcess.processName.equals(mContext.getPackageName() + ":push"))
            {
                Log.i(TAG, "appProcess.processName:=" + mContext.getPackageName() + ":push");
                int processPid = appProcess.pid;
                // The kill and PushManager.uninitialize happen only when that process is found,
                // and the loop stops after the first match.
                android.os.Process.killProcess(processPid);
                Log.i(TAG, "appProcess.processPid:=" + processPid);
                PushManager pushManager = PushManager.getInstance();
                pushManager.uninitialize(mContext);
                break;
            }
        }
        // Runs whether or not the push process was found, so the service is always asked to stop.
        Intent serviceIntent = new Intent(mContext, FindPhoneService.class);
        mContext.stopService(serviceIntent);
    }

    /**
     * Sends type 123 with the stored secure id and device details. A successful reply sets the
     * login flag in preferences to true.
     */
    public void bindSecureID(String userId, String sessionId)
    {
        Map param = new HashMap();
        String secureId = SecureIdUtil.getSecureId(mContext);
        String deviceID = SystemUtils.getDeviceId(mContext);
        param.put("uid", userId);
        param.put("sid", sessionId);
        param.put("devid", deviceID);
        param.put("devname", Build.MODEL);
        param.put("appid", "20601");
        param.put("secureid", secureId);
        Log.i(
                TAG,
                "bindSecureID:req bind secureId reqMessage = 123,param:{ userId= "
                        + userId + "sessionId= ***" + "secureID= " + secureId + "phoneName=" + Build.MODEL
                        + "deviceID" + deviceID + "appid=20601}");
        FindPhoneHomeController.getInstance(mContext).sendFindPhoneReq(this.hashCode(), 123,
                param);
    }

    /**
     * Type 126 carries only the user id and secure id. A successful reply sets the login flag back
     * to false, so the next obtainSecureIdAndInitPush binds again.
     */
    public void unBindSecureID(String userId, String sessionId)
    {
        Map param = new HashMap();
        String secureId = SecureIdUtil.getSecureId(mContext);
        param.put("uid", userId);
        param.put("secureid", secureId);
        Log.i(TAG, "unBindSecureID:req unBind secureId reqMessage = 126"
                + ",param:{ userId= " + userId + "secureID= " + secureId + "}");
        FindPhoneHomeController.getInstance(mContext).sendFindPhoneReq(this.hashCode(),
                126, param);
    }

    /**
     * Type 132 asks for commands not yet executed. The list in the reply is passed on to
     * FindPhoneService in onFindPhoneUnExeMessage.
     */
    public void obatinUnExecuteMessage()
    {
        Map param = new HashMap();
        String secureId = SecureIdUtil.getSecureId(mContext);
        param.put("secureid", secureId);
        Log.i(TAG, "obatinUnExecuteMessage: reqMessage = 132,param:{"
                + "secureID= " + secureId + "}");
        FindPhoneHomeController.getInstance(mContext).sendFindPhoneReq(this.hashCode(),
                132, param);
    }

    /**
     * Reports the ring command's outcome as type 127. The reply is only logged in
     * onFindPhoneReportResult.
     */
    public void reportRingResult(String commandId, String status)
    {
        Map param = new HashMap();
        String secureId = SecureIdUtil.getSecureId(mContext);
        param.put("secureid", secureId);
        param.put("cmdid", commandId);
        param.put("status", status);
        Log.i(TAG, "reportRingResult: reqMessage = 127,param:{" + "secureID= "
                + secureId + "commandId= " + commandId + "status= " + status + "}");
        FindPhoneHomeController.getInstance(mContext).sendFindPhoneReq(this.hashCode(), 127,
                param);
    }

    /**
     * Same shape as the ring report, sent as type 128. Its reply is only logged.
     */
    public void reportMessageResult(String commandId, String status)
    {
        Map param = new HashMap();
        String secureId = SecureIdUtil.getSecureId(mContext);
        param.put("secureid", secureId);
        param.put("cmdid", commandId);
        param.put("status", status);
        Log.i(TAG, "reportMessageResult: reqMessage = 128,param:{" + "secureID= "
                + secureId + "commandId= " + commandId + "status= " + status + "}");
        FindPhoneHomeController.getInstance(mContext).sendFindPhoneReq(this.hashCode(),
                128, param);
    }

    /**
     * Type 131 adds the photo info to the secure id, command id and status.
     */
    public void reportTakePhotoResult(String commandId, String photoInfo, String status)
    {
        Map param = new HashMap();
        String secureId = SecureIdUtil.getSecureId(mContext);
        param.put("secureid", secureId);
        param.put("cmdid", commandId);
        param.put("photoinfo", photoInfo);
        param.put("status", status);
        Log.i(TAG, "reportTakePhotoResult: reqMessage = 131,param:{"
                + "secureID= " + secureId + "commandId= " + commandId + "status= " + status + "fileid=" + photoInfo
                + "}");
        FindPhoneHomeController.getInstance(mContext).sendFindPhoneReq(this.hashCode(),
                131, param);
    }

    /**
     * Type 129 carries the secure id, command id and status. Its reply is only logged.
     */
    public void reportClearInfoResult(String commandId, String status)
    {
        Map param = new HashMap();
        String secureId = SecureIdUtil.getSecureId(mContext);
        param.put("secureid", secureId);
        param.put("cmdid", commandId);
        param.put("status", status);
        Log.i(TAG, "reportClearInfoResult: reqMessage = 129,param:{"
                + "secureID= " + secureId + "commandId= " + commandId + "status= " + status + "}");
        FindPhoneHomeController.getInstance(mContext).sendFindPhoneReq(this.hashCode(),
                129, param);
    }

    /**
     * Type 130 sends every location field as a string, unchanged, along with the map API name.
     */
    public void reportLocationResult(String commandId, String mapApi, String longitude, String latitude,
            String address, String status)
    {
        Map param = new HashMap();
        String secureId = SecureIdUtil.getSecureId(mContext);
        param.put("secureid", secureId);
        param.put("cmdid", commandId);
        param.put("mapapi", mapApi);
        param.put("longitude", longitude);
        param.put("latitude", latitude);
        param.put("address", address);
        param.put("status", status);
        Log.i(TAG, "reportLocationResult: reqMessage = 130,param:{" + " mapType= "
                + mapApi + "longitude= " + longitude + "latitude= " + latitude + "secureID= " + secureId + "commandId="
                + commandId + "address" + address + "status=" + status + "}");
        FindPhoneHomeController.getInstance(mContext).sendFindPhoneReq(this.hashCode(),
                130, param);
    }

    /**
     * Push starts unless the "push_tag_flg" preference is exactly "0". For example, null, empty or
     * "1" all call PushManager.initialize, while "0" leaves push off.
     */
    public void initPush()
    {
        String pushtag = FindphoneClassProxyUtil.getSharedStringPrefValue(mContext, "push_tag_flg");
        if ((pushtag == null ) || TextUtils.isEmpty(pushtag))
        {
            Log.i(TAG, "pushtag == null , initPush");
            PushManager pushManager = PushManager.getInstance();
            pushManager.initialize(mContext);
        }
        else
        {
            if (!pushtag.equals("0"))
            {
                Log.i(TAG, "pushtag !=0 , initPush");
                PushManager pushManager = PushManager.getInstance();
                pushManager.initialize(mContext);
            }
        }

    }

    /**
     * After this, replies no longer update the secure id or the login flag, because the only
     * handler is detached.
     */
    public void unResgisterCallback()
    {
        if (mcallBackListerner != null)
        {
            FindPhoneHomeController.getInstance(mContext).unRegisterScreenCallback(mcallBackListerner);
        }
    }

    /**
     * Receives the controller's replies for all message types. A reply counts as a success only
     * when rtncode equals "0".
     */
    private class CallBackListener extends SyncScreenCallback
    {

        /**
         * Handles the secure-id lifecycle: type 122 stores the id and continues, 123 marks the
         * bind, 126 clears it. Failed replies change nothing.
         */
        @Override
        public void onFindPhoneGetSeureID(int requestID, RccResultBean resultBean, int messageType, int status)
        {
            super.onFindPhoneGetSeureID(requestID, resultBean, messageType, status);
            if (messageType == 122)
            {
                if (resultBean.rtncode.equals("0"))
                {
                    SecureIdUtil.setSecureId(mContext, resultBean.secureid);
                    // The user id and session id come from preferences, because the asynchronous
                    // reply does not carry the arguments of the original call.
                    String userId = FindphoneClassProxyUtil.getSharedStringPrefValue(mContext,
                            "cooluac_open_id");
                    String sessionId = FindphoneClassProxyUtil.getSharedStringPrefValue(mContext,
                            "cooluac_session_id");
                    boolean isLoginAl = FindphoneClassProxyUtil.getSharedPrefBooleanValue(mContext,
                            "cooluac_lgoin_already");
                    // With no stored user id, the new secure id is kept but no bind or push start
                    // follows.
                    if (userId == null || TextUtils.isEmpty(userId))
                    {
                        return;
                    }
                    if (!isLoginAl)
                    {
                        Log.i(TAG, "bind secure id userid = " + userId + ";sessionId =***");
                        bindSecureID(userId, sessionId);
                    }
                    // This path starts push but does not request unexecuted commands.
                    initPush();
                }
            }
            else if (messageType == 123)
            {
                if (resultBean.rtncode.equals("0"))
                {
                    FindphoneClassProxyUtil.setSharedPrefBooleanValue(mContext,
                            "cooluac_lgoin_already", true);
                    Log.i(TAG, "bind sercureid uac success!");
                }
            }
            else if (messageType == 126)
            {
                if (resultBean.rtncode.equals("0"))
                {
                    FindphoneClassProxyUtil.setSharedPrefBooleanValue(mContext,
                            "cooluac_lgoin_already", false);
                    Log.i(TAG, "unbind sercureid uac success!");
                }
            }
        }

        /**
         * Only logs success or failure for report types 127 to 131. No state changes and nothing
         * is retried.
         */
        @Override
        public void onFindPhoneReportResult(int requestID, RccResultBean resultBean, int messageType, int status)
        {
            super.onFindPhoneGetSeureID(requestID, resultBean, messageType, status);
            if (messageType == 127)
            {
                if (resultBean.rtncode.equals("0"))
                {
                    Log.i(TAG, "report ring: success");
                }
                else
                {
                    Log.i(TAG, "report ring: fail");
                }
            }
            else if (messageType == 128)
            {
                if (resultBean.rtncode.equals("0"))
                {
                    Log.i(TAG, "report message: success");
                }
                else
                {
                    Log.i(TAG, "report message: fail");
                }
            }
            else if (messageType == 129)
            {
                if (resultBean.rtncode.equals("0"))
                {
                    Log.i(TAG, "report clearInfo: success");
                }
                else
                {
                    Log.i(TAG, "report clearInfo: fail");
                }
            }
            else if (messageType == 130)
            {
                if (resultBean.rtncode.equals("0"))
                {
                    Log.i(TAG, "report location: success");
                }
                else
                {
                    Log.i(TAG, "report location: fail");
                }
            }
            else if (messageType == 131)
            {
                if (resultBean.rtncode.equals("0"))
                {
                    Log.i(TAG, "report takePhoto: success");
                }
                else
                {
                    Log.i(TAG, "report takePhoto: fail");
                }
            }
        }

        /**
         * Turns each unexecuted command from the type 132 reply into a FindPhoneService start.
         */
        @Override
        public void onFindPhoneUnExeMessage(int requestID, List<RccResultBean> resultBean, int messageType, int status)
        {
            super.onFindPhoneUnExeMessage(requestID, resultBean, messageType, status);
            if (messageType == 132)
            {
                // One Intent is reused. Each pass overwrites all six extras and the action before
                // startService, so each start carries that item's values.
                Intent unexecuteIntent = new Intent();
                for (int i = 0; i < resultBean.size(); i++)
                {
                    RccResultBean result = resultBean.get(i);
                    String cmdId = result.cmdid;
                    String res = result.result;
                    // Entries without a command id are skipped and start no service.
                    if (cmdId == null || TextUtils.isEmpty(cmdId))
                    {
                        continue;
                    }
                    unexecuteIntent.putExtra("cmdType", result.cmdtype);
                    unexecuteIntent.putExtra("cmdId", result.cmdid);
                    unexecuteIntent.putExtra("dataId", result.dataid);
                    unexecuteIntent.putExtra("content", result.content);
                    unexecuteIntent.putExtra("uid", result.uid);
                    unexecuteIntent.putExtra("token", result.token);
                    unexecuteIntent.setAction(ConstUtil.ACTION_EXECUIT_MESSAGE);
                    unexecuteIntent.setClass(mContext, FindPhoneService.class);
                    mContext.startService(unexecuteIntent);
                }
                // An empty list still starts the service, with the no-message heartbeat action, so
                // the service is notified even when there are no commands.
                if (resultBean.size() == 0)
                {
                    unexecuteIntent.setAction(ConstUtil.ACTION_HEART_BEAT_NO_MESSAGE);
                    unexecuteIntent.setClass(mContext, FindPhoneService.class);
                    mContext.startService(unexecuteIntent);
                }
            }
        }
    }

}
