// Stand-in for the phone maker's dual-SIM telephony API: the per-slot values (slot 1 or 2) read from the platform TelephonyManager.
package com.zenlalio.android.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

public class CPTelephonyManager {

    private final Context mContext;

    public CPTelephonyManager(Context context) {
        mContext = context;
    }

    public static CPTelephonyManager getDefault() {
        return new CPTelephonyManager(ActivityThread.currentApplication());
    }

    private TelephonyManager slot(int slot) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int[] subIds = SubscriptionManager.getSubId(slot - 1);
        return subIds != null && subIds.length > 0 ? tm.createForSubscriptionId(subIds[0]) : tm;
    }

    /** The device id (IMEI/MEID) of slot 1 or 2; "" when the phone gives none. */
    public String getDualDeviceId(int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getImei(slot - 1);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    public String getDualSimSerialNumber(int slot) {
        try {
            return slot(slot).getSimSerialNumber();
        } catch (Throwable e) {
            return null;
        }
    }

    public String getDualNetworkOperatorName(int slot) {
        return slot(slot).getNetworkOperatorName();
    }

    public String getDualNetworkOperator(int slot) {
        return slot(slot).getNetworkOperator();
    }

    public int getDualNetworkType(int slot) {
        try {
            return slot(slot).getDataNetworkType();
        } catch (Throwable e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /** The phone id (1 or 2) of the default data SIM. */
    public int getPreferredPhoneId() {
        return SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId()) + 1;
    }
}
