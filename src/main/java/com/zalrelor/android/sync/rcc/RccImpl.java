package com.zalrelor.android.sync.rcc;

import android.content.Context;
import android.os.RemoteException;

import com.gallavio.util.Log;
import com.zalrelor.android.sync.casi.LocationListener;
import com.zalrelor.android.sync.casi.Rcc;
import com.zalrelor.android.sync.casi.RccListener;
import com.zalrelor.android.sync.casi.TraceLocationInfoBeans;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zenlalio.android.antitheft.deamon.DeamonInterface;
import com.zenlalio.android.antitheft.deamon.old.PhotoListHistoryResponseBeanOld;
import com.zenlalio.android.antitheft.deamon.old.TraceLocationBeanOld;
import com.zenlalio.android.antitheft.deamon.rcc.TraceLocationManager;
import com.zenlalio.android.antitheft.deamon.rcc.bean.RccResultBean;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.rcc.controller.SyncScreenCallback;
import com.zenlalio.android.antitheft.deamon.util.ConstUtil;
import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sync service's find-phone remote control: a thin adapter onto the find-phone daemon
 * (DeamonInterface, FindPhoneHomeController). Find-phone counts as on while this phone's secure id
 * is bound to the logged-in user. The screens' rdc requests go through the daemon's controller, and
 * their results come back to the request's listener.
 */
public class RccImpl extends Rcc.Stub {
    private static final String TAG = "RccImpl";
    private static final String LOGIN_ALREADY = "cooluac_lgoin_already";
    private static final String UNREAD_PREF = "pref_inforeadStatus";

    private final Context mContext;
    private RccListener mRccListener;
    private RccListener mSwitchListener;
    private RccListener mReqListener;
    private final Map<String, List<TraceLocationInfoBeans>> mTraceLocations =
            Collections.synchronizedMap(new HashMap<String, List<TraceLocationInfoBeans>>());
    private String mCurrentDevice;

    public RccImpl(Context context) {
        mContext = context;
        FindPhoneHomeController.getInstance(mContext).registerScreenCallback(new SyncScreenCallback() {
            @Override
            public void onFindPhoneGetSeureID(int cmdType, RccResultBean resultBean, int messageType, int status) {
                if ((messageType == 123 || messageType == 126) && mSwitchListener != null) {
                    try {
                        mSwitchListener.onResult(resultBean != null && "0".equals(resultBean.rtncode) ? 0 : 1);
                    } catch (RemoteException e) {
                        Log.error(TAG, "switch result", e);
                    }
                }
            }

            // the results of this adapter's rdc requests (session = its hashCode) go back to the
            // listener of the request, as the screens read them
            @Override
            public void onSendReqResult(int session, String result, int reqType, int errorCode) {
                try {
                    if (session == RccImpl.this.hashCode()) {
                        mReqListener.onSendReqResult(result, reqType);
                    }
                } catch (RemoteException e) {
                    Log.error(TAG, "request result", e);
                }
            }

            @Override
            public void onFindPhonePhotoHistoryResult(int session, List photos, int errorCode) {
                if (session != RccImpl.this.hashCode()) {
                    return;
                }
                List<Map> infos = new ArrayList<Map>();
                for (Object o : photos == null ? new ArrayList() : photos) {
                    PhotoListHistoryResponseBeanOld bean = (PhotoListHistoryResponseBeanOld) o;
                    Map<String, String> info = new HashMap<String, String>();
                    info.put("id", bean.id);
                    info.put("thumbUrl", bean.thumbUrl);
                    info.put("midUrl", bean.midUrl);
                    info.put("origialUrl", bean.origialUrl);
                    info.put("createDate", bean.createDate);
                    infos.add(info);
                }
                try {
                    mReqListener.onPhotoListResult(infos);
                } catch (RemoteException e) {
                    Log.error(TAG, "photo list", e);
                }
            }

            @Override
            public void onOperationResult(int session, List records, int errorCode) {
                try {
                    if (session == RccImpl.this.hashCode()) {
                        mReqListener.onOperationResult(records);
                    }
                } catch (RemoteException e) {
                    Log.error(TAG, "operation records", e);
                }
            }

            @Override
            public void onTraceEnableResult(int session, String deviceId, int status, int errorCode) {
                try {
                    if (session == RccImpl.this.hashCode()) {
                        mReqListener.onTraceEnableResult(deviceId, status);
                    }
                } catch (RemoteException e) {
                    Log.error(TAG, "trace status", e);
                }
            }

            @Override
            public void onTraceLocationResult(int session, List locations, int cmdId) {
                if (session != RccImpl.this.hashCode()) {
                    return;
                }
                List<TraceLocationInfoBeans> infos = new ArrayList<TraceLocationInfoBeans>();
                for (Object o : locations) {
                    TraceLocationBeanOld bean = (TraceLocationBeanOld) o;
                    TraceLocationInfoBeans info = new TraceLocationInfoBeans();
                    info.deviceId = bean.deviceId;
                    info.address = bean.address;
                    info.date = bean.date;
                    info.time = bean.time;
                    info.latitude = bean.latitude;
                    info.longitude = bean.longitude;
                    infos.add(info);
                }
                if (!infos.isEmpty()) {
                    mTraceLocations.put(infos.get(0).deviceId, infos);
                }
                try {
                    mReqListener.onTraceLocationResult(infos);
                } catch (RemoteException e) {
                    Log.error(TAG, "trace locations", e);
                }
            }
        });
    }

    @Override
    public void setRccListener(RccListener listener) {
        mRccListener = listener;
    }

    @Override
    public void clean() {
        mRccListener = null;
        mSwitchListener = null;
    }

    @Override
    public boolean isLocationEnabled() {
        return FindphoneClassProxyUtil.getSharedPrefBooleanValue(mContext, LOGIN_ALREADY);
    }

    @Override
    public void getSelfLocation(LocationListener listener) throws RemoteException {
        listener.onResult(0, null);
    }

    /** On: bind this phone to the logged-in user and start push and heartbeat; off: unbind and stop them. */
    @Override
    public void enableLocation(boolean enable, RccListener listener) {
        mSwitchListener = listener;
        UserInfoPreferences user = new UserInfoPreferences(mContext, "userinfo");
        String userId = user.getString("serverId", "");
        String sessionId = user.getString("sessionId", "");
        DeamonInterface deamon = DeamonInterface.getInstance(mContext);
        if (enable) {
            FindphoneClassProxyUtil.setSharedStringPrefValue(mContext, ConstUtil.COOLUAC_OPEN_ID, userId);
            FindphoneClassProxyUtil.setSharedStringPrefValue(mContext, ConstUtil.COOLUAC_SESSION_ID, sessionId);
            deamon.obtainSecureIdAndInitPush(userId, sessionId);
            deamon.initHeartBeatTime();
        } else {
            deamon.unBindSecureID(userId, sessionId);
            deamon.closeHeartBeat();
            deamon.unInitPush();
        }
    }

    /** Requests of the newer find-phone screens use the rdc request codes. */
    @Override
    public void sendFindPhoneReq(int messageType, Map data, RccListener listener) {
        mReqListener = listener;
        FindPhoneHomeController.getInstance(mContext).sendFindPhoneReqForOld(hashCode(), messageType, data);
    }

    /** Any of the photo (0), record (1) or trace (2) marks. */
    @Override
    public boolean isHaveUnRead(String device) {
        return isHaveUnread(device, 0) || isHaveUnread(device, 1) || isHaveUnread(device, 2);
    }

    /** The find-phone's unread marks, one a device and type; photos share the panel's mark. */
    @Override
    public boolean isHaveUnread(String device, int resultType) {
        return FindphoneClassProxyUtil.getSharedPrefBooleanValue(mContext, UNREAD_PREF, unreadKey(device, resultType));
    }

    @Override
    public void setUnreadStatus(String device, int unreadType, boolean unreadTypeStatus) {
        FindphoneClassProxyUtil.setSharedPrefBooleanValue(mContext, UNREAD_PREF, unreadKey(device, unreadType),
                unreadTypeStatus);
    }

    private static String unreadKey(String device, int type) {
        return device + (type == 0 ? "" : "_" + type) + "_status";
    }

    /** As the daemon keeps it from the trace status requests (13) and the switch below. */
    @Override
    public boolean isDeviceTraceEnable(String device) {
        return new TraceLocationManager(mContext).getDeviceEnableStatus(device);
    }

    /** The screens switch the device's trace on the server (request 11) first; this keeps it. */
    @Override
    public void enableLocationTrace(String deviceId, boolean enable, RccListener listener) {
        new TraceLocationManager(mContext).saveDeviceEnableStatus(deviceId, enable);
    }

    @Override
    public void setTraceFrequence(String deviceId, int frequence) {
        new TraceLocationManager(mContext).saveTraceFrequence(deviceId, frequence);
    }

    @Override
    public int getTraceFrequence(String deviceId) {
        return new TraceLocationManager(mContext).getDeviceTraceFrequence(deviceId);
    }

    @Override
    public List getTraceLocations(String deviceId) {
        return mTraceLocations.get(deviceId);
    }

    @Override
    public void setCurrentOperateDevice(String deviceId) {
        mCurrentDevice = deviceId;
    }

    @Override
    public String getCurrentOperateDevice() {
        return mCurrentDevice;
    }
}
