package com.zalrelor.android.pil.impl;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalrelor.android.common.utils.YLClassProxyUtil;
import com.gallavio.android.source.pim.cardcontact.CardBean;

import java.util.ArrayList;
import java.util.List;

/**
 * this class is for Yulong phones. because YuLong phone's platform is not native android, 
 * when it performs some functionalities, it can not use google's API(some functionalities,
 * google's API is available). we have to invoke Yulong's some proprietary interfaces. 
 * sometime, when this SW run on unknown manufacturer,  it will performs google's API 
 * and default return value.
 *
 */
public class TelephoneManagerAdapter {
    private static final String TAG = "TelephoneManagerAdapter"; 
    private static final String TAG_YULONG = "yulong"; 
    private static final String TAG_COOLPAD = "coolpad"; 
    /**
     * Created lazily without locking, so concurrent first calls can build more than one instance;
     * the class has no instance fields, so every instance behaves alike.
     */
    private static TelephoneManagerAdapter mTelephoneManager = null;
    
    /**
     * Phone id used whenever the device is not a native platform phone; it has the same value as
     * PHONEID_ONE.
     */
    private static final int UNP_PHONEID = 1;
    public static final int PHONEID_ONE = 1;
    public static final int PHONEID_TWO = 2;
    

    
    public static final int CARDSLOT_ONE = 1;
    public static final int CARDSLOT_TWO = 2;
    
    /**
     * get Instance to get information
     * 
     * @return TelephoneManagerAdapter instance
     */
    
    public static TelephoneManagerAdapter getInstance(){
        if(mTelephoneManager == null){
            mTelephoneManager = new TelephoneManagerAdapter();
        }
        return mTelephoneManager;
    }
    
    /**
     * check the phone is Yulong phone or not
     * 
     * @return yulong phone is true, other is false
     */
    public static boolean isYulongPhone(){
        boolean flag = false;
        // The 8295 and 7295 models excluded here are exactly the ones isSpecialYulongPhone
        // accepts, so the two checks never both return true.
        if( ( Build.MANUFACTURER.equalsIgnoreCase(TAG_YULONG) || Build.MANUFACTURER.equalsIgnoreCase(TAG_COOLPAD) )
            && Build.BRAND.equalsIgnoreCase(TAG_COOLPAD)
            && (!Build.MODEL.contains("8295"))
            && (!Build.MODEL.contains("7295"))
            && (!Build.MODEL.contains("9150W"))) {
            flag = true;
        }
        return flag;
    }
    
    /**
     * check the phone is special Yulong phone or not
     * 
     * @return special yulong phone is true, other is false
     */
    public static boolean isSpecialYulongPhone(){
        boolean flag = false;
        if( Build.BRAND.equalsIgnoreCase(TAG_COOLPAD)
            && (Build.MODEL.contains("8295") ||Build.MODEL.contains("7295")) ) {
            flag = true;
        }
        return flag;
    }
    /**
     * check the phone is use The coolpad's platform. 
     * when one phone is use coolpad' platform and is exterior phone, we could not use API of yulong's.
     * we use google's API.
     * 
     * @return if yulong's platform, return true, other case return false
     */
    public static boolean isNativePlatformPhone() {
        // A missing vendor class or a linkage failure leaves its reference null, and the method
        // then returns false. Every query in this class calls it, so each query repeats both
        // Class.forName lookups.
        Class PhoneModeManagerObj = null;
        try {
            PhoneModeManagerObj = Class.forName(CP_PHONE_MODE_MANAGER);
        } catch (LinkageError e) {
        } catch (ClassNotFoundException e) {
        }
        
        Class CPTelephonyManagerObj = null;
        try {
            CPTelephonyManagerObj = Class.forName(CP_TELEPHONY_MANAGER);
        } catch (LinkageError e) {
        } catch (ClassNotFoundException e) {
        }

        // Requires the vendor manufacturer, both vendor classes present, and not an exterior
        // cooperation product; otherwise callers fall back to TelephonyManager or default values.
        return (((Build.MANUFACTURER.equalsIgnoreCase(TAG_YULONG) || Build.MANUFACTURER.equalsIgnoreCase(TAG_COOLPAD))
                && PhoneModeManagerObj != null
                && CPTelephonyManagerObj != null) && !YLClassProxyUtil.isExteriorCooperationTextProduct());
    }

    /**
     * Unlike getICCID, there is no TelephonyManager fallback here; the proxy is called with phone
     * id 1 even on other devices.
     */
    public String gSimCard1Info(Context context)
    {
        int targetPhoneId;
        int firstPhoneId = getInstance().getPreferredPhoneId(context);
        targetPhoneId = firstPhoneId;
        return YLClassProxyUtil.CPTelephonyManager_getDualSimSerialNumber(context, targetPhoneId);
    }
    
    /**
     * The preferred id 1 gives 2 and any other id gives 1. On non-native phones both ids are 1, so
     * this returns the same serial as gSimCard1Info.
     */
    public String gSimCard2Info(Context context)
    {
        int targetPhoneId;
        int firstPhoneId = getInstance().getPreferredPhoneId(context);
        targetPhoneId = getInstance().getSecondPhoneId(firstPhoneId);
        
        return YLClassProxyUtil.CPTelephonyManager_getDualSimSerialNumber(context, targetPhoneId);
    }

    /**
     * get the number of current card
     * 
     * @param context
     * @return the number of card
     */
    public int getCurrentCardNum(Context context) {
        int returnNum = 0;
        if (isNativePlatformPhone()) {
            returnNum = YLClassProxyUtil.PhoneModeManager_getValidCardNum(context);
        } else {
            Log.i(TAG, "getCurrentCardNum(): it is not native platform phone");
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // The stock API only reports whether a card is present, so the count is at most 1
                // here and getAllCards never builds a second card.
                returnNum = tm.hasIccCard() ? 1 : 0;
            } else {
                Log.e(TAG, "getCurrentCardNum(): tm is null");
            }
        }
        return returnNum;
    }

    /**
     * get the preferred Sim Card ID. the default is 1
     * 
     * @param context
     * @return the preferred Sim Card ID
     */
    public int getPreferredPhoneId(Context context) {
        int phoneId = UNP_PHONEID;
        if (isNativePlatformPhone()) {
            phoneId = YLClassProxyUtil.CPTelephonyManager_getPreferredPhoneId(context);
        }
        return phoneId;
    }

    /**
     * get the second phone Id. if one phone has one Sim car, second Sim card Id is 1
     * 
     * @param firstPhoneId
     * @return the second Sim card ID
     */
    public int getSecondPhoneId(int firstPhoneId) {
        // The mapping is 1 to 2, and 2 or any other id to 1; on non-native phones the result is
        // always 1.
        int secondID = UNP_PHONEID;
        if (isNativePlatformPhone()) {
            if (UNP_PHONEID == firstPhoneId) {
                secondID = PHONEID_TWO;
            }
        }
        
        return secondID;
    }

    /**
     * get the type of Sim card that the card slot provide support for
     * 
     * @param slotId
     * @return the card type
     */
    public int getCardType(Context context,int slotId) {
        // Stays 0 on non-native phones, because getSlotId also returns 0 there.
        int type = 0;
        if (isNativePlatformPhone()) {
            type = YLClassProxyUtil.PhoneModeManager_getCardTypeBySlotId(context, slotId);
        } else {
            Log.i(TAG, "getCardType(): it is not native platform phone");
        }
        return type;
    }

    
    /**
     *get the ID of the current registered operator.
     *
     * @param phoneId
     * @param context
     * @return
     */
    public String getOperatorId(int phoneId, Context context) {
        String value = null;
        if (isNativePlatformPhone()) {
            value = YLClassProxyUtil.CPTelephonyManager_getDualNetworkOperator(context, phoneId);
        } else {
            Log.i(TAG, "getOperatorId(): it is not native platform phone");
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                value = tm.getNetworkOperator();
            } else {
                Log.e(TAG, "getOperatorId(): tm is null");
            }
        }
        return value;
    }

    /**
     * get the id of card slot.
     *
     * @param context
     * @param phoneId
     * @return  the card slot id
     */
    public int getSlotId(Context context, int phoneId) {
        int value = 0;
        if (isNativePlatformPhone()) {
            value = YLClassProxyUtil.PhoneModeManager_convertPhoneIdToSlotId(context, phoneId);
        } else {
            Log.i(TAG, "getSlotId(): it is not native platform phone");
        }
        return value;
    }

    /**
     *get the current network type for the phone.
     *
     * @param phoneId
     * @param context
     * @return
     */
    public int getNetworkType(int phoneId, Context context) {
        // Stays at this value if the TelephonyManager service is unavailable.
        int value = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        if (isNativePlatformPhone()) {
            value = YLClassProxyUtil.CPTelephonyManager_getDualNetworkType(context, phoneId);
        } else {
            Log.i(TAG, "getNetworkType(): it is not native platform phone");
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                value = tm.getNetworkType();
            } else {
                Log.e(TAG, "getNetworkType(): tm is null");
            }
        }
        return value;
    }

    /**
     * get the network type for display. it works together with the getNetworkType()
     * 
     * @param netType: network type
     * @return network type for display
     */
    public int getDisplayNetType(int netType) {
        // GPRS and EDGE share the value 2 with the UMTS and HSPA family, and the CDMA family maps
        // to 1. Any other type, including UNKNOWN, yields 0. For example, EDGE gives 2 and EVDO_A
        // gives 1.
        int displayNetType = 0;
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                displayNetType = 2;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                displayNetType = 1;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                displayNetType = 2;
                break;
        }
        return displayNetType;
    }

    /***
     * get the activity state of the sim card with the given phone id
     * @param context
     * @param phoneId phoneId
     * @return the activity state, 2 when it is not native platform phone
     */
    
    public int getActivityStateByPhoneId(Context context,int phoneId){
        // The value 2 is what non-native phones always report.
        int state = 2;
        if (isNativePlatformPhone()) {
            state = YLClassProxyUtil.PhoneModeManager_isActivePhoneByPhoneId(context, phoneId);
        }
        return state;
    }
    
    
    /**
     * get the operator name of current registered operator.
     * 
     * @param phoneId
     * @param context
     * @return
     */
    private String getOperatorName(int phoneId, Context context) {
        String name = null;
        if (isNativePlatformPhone()) {
            name = YLClassProxyUtil.CPTelephonyManager_getDualNetworkOperatorName(context, phoneId);
        } else {
            Log.i(TAG, "getOperatorName():it is not native platform phone");
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                name = tm.getNetworkOperatorName();
            } else {
                Log.e(TAG, "getOperatorName(): tm is null");
            }
        }
        return name;
    }
    
    /**
     * get the ICC Id.
     * 
     * @param phoneId
     * @param context
     * @return
     */
    private String getICCID(int phoneId, Context context) {
        String id = null;
        if (isNativePlatformPhone()) {
            id = YLClassProxyUtil.CPTelephonyManager_getDualSimSerialNumber(context, phoneId);
        } else {
            Log.i(TAG, "getOperatorName():it is not native platform phone");
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getSimSerialNumber();
            } else {
                Log.e(TAG, "getOperatorName(): tm is null");
            }
        }
        return id;
    }

    /**
     * get all information of current card
     * 
     * @param context
     * @return
     */
    public List<CardBean> getAllCards(Context context) {
        // Returns an empty list when the card count is 0 or less. The first entry is always the
        // preferred phone id, marked with mIsPreferred 1.
        List<CardBean> cardList = new ArrayList<CardBean>();
        int numCard = getCurrentCardNum(context);
        Log.i(TAG, "getAllCards(): the current number of card: " + numCard );
        if (numCard > 0) {
            CardBean card = new CardBean();
            int phoneId = getPreferredPhoneId(context);
            int networkType = getNetworkType(phoneId, context);
            int slotId = getSlotId(context, phoneId);
            // The card type is looked up by slot, so slotId must be resolved from phoneId before
            // this call.
            int type = getCardType(context,slotId);
            String operator = getOperatorId(phoneId, context);
            String name = getOperatorName(phoneId, context);
            // Only the ICCID is normalised to ""; the operator id and name may still be null.
            String iccid = NullToEmpty(getICCID(phoneId, context));            
            
            card.mPhoneId = phoneId;
            card.mSlotId = slotId;
            card.mCardType = type;
            card.mIsPreferred = 1;
            card.mNetworkType = networkType;
            card.mOperatorId = operator;
            card.mOperatorName = name;
            card.mICCID = iccid;
            cardList.add(card);
            
            if (numCard > 1) {
                // The second card is built only on native platform phones, where the second id
                // comes from getSecondPhoneId.
                if (isNativePlatformPhone()) {
                    card = new CardBean();
                    phoneId = getSecondPhoneId(phoneId);
                    networkType = getNetworkType(phoneId, context);
                    slotId = getSlotId(context, phoneId);
                    type = getCardType(context,slotId);
                    operator = getOperatorId(phoneId, context);
                    name = getOperatorName(phoneId, context);
                    iccid = NullToEmpty(getICCID(phoneId, context));
             
                    card.mPhoneId = phoneId;
                    card.mSlotId = slotId;
                    card.mCardType = type;
                    card.mIsPreferred = 0; // non-primary card
                    card.mNetworkType = networkType;
                    card.mOperatorId = operator;
                    card.mOperatorName = name;
                    card.mICCID = iccid;
                    cardList.add(card);
                
                }
            }
        }
        return cardList;
    }

    
    /**
     * Maps null to "" and returns every other value unchanged.
     */
    private String NullToEmpty(String aString){
        if (null == aString){
            return "";
        }
        
        return aString;
    }
  
    /**
     * Vendor class names probed by isNativePlatformPhone; they are compile-time constants, so
     * using them above this declaration is valid.
     */
    private static final String CP_PHONE_MODE_MANAGER = "com.zenlalio.android.internal.telephony.PhoneModeManager";
    private static final String CP_TELEPHONY_MANAGER = "com.zenlalio.android.telephony.CPTelephonyManager";
}
