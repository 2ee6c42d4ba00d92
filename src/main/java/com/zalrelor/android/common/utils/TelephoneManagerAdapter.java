/*
 * Reports SIM card details (card count, preferred and second phone id, slot, card type, operator,
 * network type, ICCID) by picking one of three paths on each call. On API level 21 or newer, the
 * YLClassProxyUtil helpers are used. On older devices where isNativePlatformPhone is false, the
 * standard TelephonyManager or fixed defaults are used. Other older devices use YLClassProxyUtil
 * again. getAllCards combines these methods: it reads the card count, then fills a CardBean for
 * the preferred phone id and, when the count is above 1, a second one for the id from
 * getSecondPhoneId. The shared instance keeps no fields, so results depend only on the context and
 * arguments.
 */
package com.zalrelor.android.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.gallavio.sync.source.pim.cardcontact.CardBean;

import java.util.ArrayList;
import java.util.List;

public class TelephoneManagerAdapter {
    //yulong 产品类型标识
    private static final String TAG_YULONG = "yulong";
    //coolpad 产品类型标识
    private static final String TAG_COOLPAD = "coolpad";
    /* 
     * yulong多卡的类
     */
    private static final String CP_TELEPHONY_MANAGER = "com.zenlalio.android.telephony.CPTelephonyManager";
    private static final String CP_PHONE_MODE_MANAGER = "com.zenlalio.android.internal.telephony.PhoneModeManager";
    private final static String TAG = "TelephoneManagerAdapter";
    public static final int PHONEID_ONE = 1;
    public static final int PHONEID_TWO = 2;
    public static final int CARDSLOT_ONE = 1;
    public static final int CARDSLOT_TWO = 2;
    private static final int UNP_PHONEID = 1;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static TelephoneManagerAdapter mTelephoneManager = null;

    public static TelephoneManagerAdapter getInstance() {
        if (null == mTelephoneManager) {
            mTelephoneManager = new TelephoneManagerAdapter();
        }
        return mTelephoneManager;
    }
    
    /**
     * True only when the device check passes, both classes named by the constants load, and the
     * product is not excluded by isExteriorCooperationTextProduct. The older-API branches of the
     * methods below rely on this check.
     */
    public static boolean isNativePlatformPhone() {
        Class<?> PhoneModeManagerClass = null;
        try {
            // A LinkageError or ClassNotFoundException leaves the reference null, so a missing
            // class makes the result false instead of throwing.
            PhoneModeManagerClass = Class.forName(CP_PHONE_MODE_MANAGER);
        } catch (LinkageError m) {
        } catch (ClassNotFoundException cnf) {
        }

        Class<?> CPTelephonyManagerClass = null;
        try {
            CPTelephonyManagerClass = Class.forName(CP_TELEPHONY_MANAGER);
        } catch (LinkageError m) {
        } catch (ClassNotFoundException cnf) {
        }

        if (DeviceInfoUtil.isYulongPhone() && PhoneModeManagerClass != null
                && CPTelephonyManagerClass != null
                && !DeviceInfoUtil.isExteriorCooperationTextProduct()) {
            return true;
        }
        return false;
    }

    /**
     * Goes straight to YLClassProxyUtil on every platform, without the SDK or platform checks that
     * getICCID makes.
     */
    public String gSimCard1Info(Context context) {
        int active = getInstance().getPreferredPhoneId(context);
        String iccId = YLClassProxyUtil
                .CPTelephonyManager_getDualSimSerialNumber(context, active);
        return iccId;
    }

    public String gSimCard2Info(Context context) {
        int active = getInstance().getPreferredPhoneId(context);
        // The second id is derived from the preferred one, e.g. preferred 2 gives 1 and preferred
        // 1 gives 2.
        int other = getInstance().getSecondPhoneId(active);
        String iccId = YLClassProxyUtil
                .CPTelephonyManager_getDualSimSerialNumber(context, other);
        return iccId;
    }

    /**
     * @return if is not IntialCard,0:not card; 1:card exist.
     * <br> if isIntialCard, slot order make number 1:(0,0); 3:(0,1); 6:(1,0); 7:(1,1)
     */
    public int getCurrentCardNum(Context context) {
        int cardnum = 0;
        if (android.os.Build.VERSION.SDK_INT >= 21){
            cardnum = YLClassProxyUtil.PhoneModeManager_getValidCardNum_21(context);
        } else if (!isNativePlatformPhone()) {
            Log.i(TAG, "getCurrentCardNum(): it is not native platform phone");
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            if (tm != null) {
                // 第三方平台不支持判断有几张卡...
                cardnum = tm.hasIccCard() ? 1: 0;
            } else {
                Log.e(TAG, "getCurrentCardNum(): tm is null");
            }
        } else {
            cardnum = YLClassProxyUtil.PhoneModeManager_getValidCardNum(context);
        }

        return cardnum;
    }

    public int getPreferredPhoneId(Context context) {
        int preferphoneid = 0;
        if(android.os.Build.VERSION.SDK_INT >= 21){
            preferphoneid = YLClassProxyUtil.CPTelephonyManager_getPreferredPhoneId(context);
        } else if (!isNativePlatformPhone()) {
            // UNP_PHONEID is 1, so these devices always report phone id 1 as preferred.
            return UNP_PHONEID;
        } else {    
            preferphoneid = YLClassProxyUtil.CPTelephonyManager_getPreferredPhoneId(context);
        }
        return preferphoneid;
    }

    /**
     * Returns the other of the two phone ids. Any input other than PHONEID_ONE maps to
     * PHONEID_ONE, so 0 also gives 1. Older devices without the platform classes always get
     * PHONEID_ONE, the same id getPreferredPhoneId returns for them.
     */
    public int getSecondPhoneId(int preferredPhoneid) {
        int secondPhoneId = 0;
        if(android.os.Build.VERSION.SDK_INT >= 21){
            if(PHONEID_ONE != preferredPhoneid){
                secondPhoneId = PHONEID_ONE;
            }else{
                secondPhoneId = PHONEID_TWO;
            }
        }else if (!isNativePlatformPhone()) {
            return PHONEID_ONE;
        } else {
            if(PHONEID_ONE != preferredPhoneid){
                secondPhoneId = PHONEID_ONE;
            }else{
                secondPhoneId = PHONEID_TWO;
            }
        }
        return secondPhoneId;
    }

    public int getCardType(Context context, int slotId) {
        int cardType = 0;
        if(android.os.Build.VERSION.SDK_INT >= 21){
            cardType = YLClassProxyUtil.PhoneModeManager_getCardTypeBySlotId(context, slotId);
        } else if (!isNativePlatformPhone()) {
            Log.i(TAG, "getCardType(): it is not native platform phone");
            // Card type 0 is used when the type cannot be queried.
            return cardType = 0;
        } else {
            cardType = YLClassProxyUtil.PhoneModeManager_getCardTypeBySlotId(context, slotId);
        }
        return cardType;
    }

    public String getOperatorId(int phoneId, Context context) {
        String optId = null;
        if(android.os.Build.VERSION.SDK_INT >= 21){
            optId = YLClassProxyUtil.CPTelephonyManager_getDualNetworkOperator(context, phoneId);
        } else if (!isNativePlatformPhone()) {
            Log.i(TAG, "getOperatorId(): it is not native platform phone");
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                optId = tm.getNetworkOperator(); 
            } else {
                Log.e(TAG, "getOperatorId(): tm is null");
            }
        } else {
            optId = YLClassProxyUtil.CPTelephonyManager_getDualNetworkOperator(context, phoneId);
        }
        return optId;
    }

    /**
     * On API 21 or newer, the conversion takes only the id and no context. On older platform
     * devices, PhoneModeManager does the conversion. On older devices without the platform
     * classes, slot 0 is returned.
     */
    public int getSlotId(Context context, int phoneIdOrSubId) {
        int slotId = 0;
        if(android.os.Build.VERSION.SDK_INT >= 21){
            slotId = YLClassProxyUtil.phoneId2SlotId(phoneIdOrSubId);
        } else if (!isNativePlatformPhone()) {
            Log.i(TAG, "getSlotId(): it is not native platform phone");
            return slotId = 0;
        } else {
            slotId =  YLClassProxyUtil.PhoneModeManager_convertPhoneIdToSlotId(context, phoneIdOrSubId);
        }
        return slotId;
    }

    public int getNetworkType(int phoneId, Context context) {
        int networkType = 0;
        if(android.os.Build.VERSION.SDK_INT >= 21){
            networkType = YLClassProxyUtil.CPTelephonyManager_getDualNetworkType(context,phoneId);
        } else if (!isNativePlatformPhone()) {
            Log.i(TAG, "getNetworkType(): it is not native platform phone");
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null) {
                networkType = tm.getNetworkType();
            } else {
                Log.e(TAG, "getNetworkType(): tm is null");
            }
        } else {
            networkType = YLClassProxyUtil.CPTelephonyManager_getDualNetworkType(context,phoneId);
        }
        return networkType;
    }

    /**
     * Maps a network type to its display type:
     * 1, 2, 3, 8, 9, 10 give 2; 4, 5, 6, 7 give 1; anything else gives 0.
     */
    public int getDisplayNetType(int type) {
        int netType = 0;
        if (1 == type || 2 == type
                || 3 == type || 8 == type
                || 9 == type || 10 == type) {
            netType = 2;
        } else if (4 == type || 5 == type
                || 6 == type || 7 == type) {
            netType = 1;
        }
        return netType ;
    }

    /**
     * Unlike the other queries, this one does not check the SDK level. Any device where
     * isNativePlatformPhone is false, including API 21 or newer, gets the default 2.
     */
    public int getActivityStateByPhoneId(Context context, int phoneId) {
        int actState = 2; //unknown
        if (!isNativePlatformPhone()) {
            return actState;
        }
        actState = YLClassProxyUtil.PhoneModeManager_isActivePhoneByPhoneId(context,
                phoneId);
        return actState;
    }

    private String getOperatorName(int phoneId, Context context) {

        String Operatorname = null;
        if(android.os.Build.VERSION.SDK_INT >= 21){
            Operatorname = YLClassProxyUtil.CPTelephonyManager_getDualNetworkOperatorName(context,phoneId);
        } else if (!isNativePlatformPhone()) {
            Log.i(TAG, "getOperatorName():it is not native platform phone");
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                Operatorname = tm.getNetworkOperatorName(); 
            } else {
                Log.e(TAG, "getOperatorName(): tm is null");
            }
        } else {
            Operatorname = YLClassProxyUtil.CPTelephonyManager_getDualNetworkOperatorName(context,phoneId);
        }
        return Operatorname;
    }

    /**
     * Get ICCId here
     */
    private String getICCID(int phoneId, Context context) {

        String ICCID = null;
        if(android.os.Build.VERSION.SDK_INT >= 21){
            ICCID = YLClassProxyUtil.CPTelephonyManager_getDualSimSerialNumber(context, phoneId);
       } else if (!isNativePlatformPhone()) {
            Log.i(TAG, "getOperatorName():it is not native platform phone");
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                ICCID = tm.getSimSerialNumber(); 
            } else {
                Log.e(TAG, "getOperatorName(): tm is null");
            }
        } else {
            ICCID = YLClassProxyUtil.CPTelephonyManager_getDualSimSerialNumber(context, phoneId);
        }
        return ICCID;
    }

    /**
     * 此函数(getAllCards)用于判断设备上存在的卡的基本信息，iccid，运营商信息，slotId，phoneId等
     */
    public List<CardBean> getAllCards(Context context) {
        List<CardBean> cardBeans = new ArrayList<CardBean>();
        int num = getCurrentCardNum(context);
        Log.i(TAG, "getAllCards(): the current number of card: " + num);
        if (num > 0) {
            CardBean card1 = new CardBean();
            int phoneId = getPreferredPhoneId(context);
            int networkType = getNetworkType(phoneId, context);
            // The slot depends on the phone id, and the card type depends on that slot, so these
            // calls must run in this order.
            int slotId = getSlotId(context, phoneId);
            int cardType = getCardType(context, slotId);
            String operatorId = getOperatorId(phoneId, context);
            String operatorName = getOperatorName(phoneId, context);
            String iccId = getICCID(phoneId, context);
            // The ICCID is stored as "" rather than null. The operator id and name are stored as
            // returned.
            iccId = NullToEmpty(iccId);

            card1.mPhoneId = phoneId;
            card1.mSlotId = slotId;
            card1.mCardType = cardType;
            // Marks the first entry as the preferred card. The second entry gets 0.
            card1.mIsPreferred = 1;
            card1.mNetworkType = networkType;
            card1.mOperatorId = operatorId;
            card1.mOperatorName = operatorName;
            card1.mICCID = iccId;
            cardBeans.add(card1);

            if (num > 1) {
                CardBean card2 = new CardBean();
                // The preferred id is replaced by the other id, so every later query in this block
                // concerns the second card.
                phoneId = getSecondPhoneId(phoneId);
                networkType = getNetworkType(phoneId, context);
                slotId = getSlotId(context, phoneId);
                cardType = getCardType(context, slotId);
                operatorId = getOperatorId(phoneId, context);
                operatorName = getOperatorName(phoneId, context);
                iccId = getICCID(phoneId, context);
                iccId = NullToEmpty(iccId);
                card2.mPhoneId = phoneId;
                card2.mSlotId = slotId;
                card2.mCardType = cardType;
                card2.mIsPreferred = 0;
                card2.mNetworkType = networkType;
                card2.mOperatorId = operatorId;
                card2.mOperatorName = operatorName;
                card2.mICCID = iccId;
                cardBeans.add(card2);
            }
        }

        return cardBeans;
    }
    
    private String NullToEmpty(String iccid) {
        if (iccid == null)
            return "";
        else
            return iccid;
    }
}
