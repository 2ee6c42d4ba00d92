package com.zalrelor.android.sync.rcc;

import android.content.Context;
import android.os.RemoteException;

import com.gallavio.util.Log;
import com.zalrelor.android.sync.casi.LocationListener;
import com.zalrelor.android.sync.casi.Rcc;
import com.zalrelor.android.sync.casi.RccListener;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zenlalio.android.antitheft.deamon.DeamonInterface;
import com.zenlalio.android.antitheft.deamon.rcc.bean.RccResultBean;
import com.zenlalio.android.antitheft.deamon.rcc.controller.FindPhoneHomeController;
import com.zenlalio.android.antitheft.deamon.rcc.controller.SyncScreenCallback;
import com.zenlalio.android.antitheft.deamon.util.ConstUtil;
import com.zenlalio.android.antitheft.deamon.util.FindphoneClassProxyUtil;

import java.util.List;
import java.util.Map;

/**
 * The sync service's find-phone remote control: a thin adapter onto the find-phone daemon
 * (DeamonInterface, FindPhoneHomeController). Find-phone counts as on while this phone's secure id
 * is bound to the logged-in user.
 */
public class RccImpl extends Rcc.Stub {
    private static final String TAG = "RccImpl";
    private static final String LOGIN_ALREADY = "cooluac_lgoin_already";

    private final Context mContext;
    private RccListener mRccListener;
    private RccListener mSwitchListener;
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
        FindPhoneHomeController.getInstance(mContext).sendFindPhoneReqForOld(hashCode(), messageType, data);
    }

    @Override
    public boolean isHaveUnRead(String device) {
        return false;
    }

    @Override
    public boolean isHaveUnread(String device, int resultType) {
        return false;
    }

    @Override
    public void setUnreadStatus(String device, int unreadType, boolean unreadTypeStatus) {
    }

    @Override
    public boolean isDeviceTraceEnable(String device) {
        return false;
    }

    @Override
    public void enableLocationTrace(String deviceId, boolean enable, RccListener listener) {
    }

    @Override
    public void setTraceFrequence(String deviceId, int frequence) {
    }

    @Override
    public int getTraceFrequence(String deviceId) {
        return 0;
    }

    @Override
    public List getTraceLocations(String deviceId) {
        // the daemon keeps its traces as its own bean type, which the sync screens do not read
        return null;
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
