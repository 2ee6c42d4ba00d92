package com.zalrelor.android.common.utils;

/**
 * Each constant equals the TelephonyManager NETWORK_TYPE_* code of the same suffix, from 0 to 10,
 * so a raw getNetworkType() result can be compared with these directly. Keep them equal if any is
 * changed.
 */
public final class NetWorkType {
	
	/**
	  * TelephonyManager.NETWORK_TYPE_UNKNOWN         0
    * TelephonyManager.NETWORK_TYPE_GPRS            1
    * TelephonyManager.NETWORK_TYPE_EDGE            2
    * TelephonyManager.NETWORK_TYPE_UMTS            3
    * TelephonyManager.NETWORK_TYPE_CDMA            4
    * TelephonyManager.NETWORK_TYPE_EVDO_0          5
    * TelephonyManager.NETWORK_TYPE_EVDO_A          6
    * TelephonyManager.NETWORK_TYPE_1xRTT           7
    * TelephonyManager.NETWORK_TYPE_HSDPA           8
    * TelephonyManager.NETWORK_TYPE_HSUPA           9
    * TelephonyManager.NETWORK_TYPE_HSPA            10
    */
	public static final int NETWORK_TYPE_UNKNOWN = 0x0;
	
	
	/**
	 * gprs, 2g network
	 */
	public static final int NETWORK_TYPE_GPRS = 0x1;
	
	/**
	 * edge, 2.5g network
	 */
	public static final int NETWORK_TYPE_EDGE = 0x2;
	
	
	/**
	 * umts 3g network
	 */
	public static final int NETWORK_TYPE_UMTS = 0x3;
	
	
	/**
	 * cdma 2g network
	 */
	public static final int NETWORK_TYPE_CDMA = 0x4;
	
	
	/**
	 * evdo_0 3g network
	 */
	public static final int NETWORK_TYPE_EVDO_0 = 0x5;
	
	/**
	 * evdo_a 3g network
	 */
	public static final int NETWORK_TYPE_EVDO_A = 0x6;
	
	/**
	 * 1xrtt network
	 */
	public static final int NETWORK_TYPE_EVDO_1XRTT = 0x7;
	
	/**
	 * hsdpa 3g network
	 */
	public static final int NETWORK_TYPE_HSDPA = 0x8;
	
	/**
	 * hsupa 3g network
	 */
	public static final int NETWORK_TYPE_HSUPA = 0x9;
	
	
	/**
	 * hspa 3g network
	 */
	public static final int NETWORK_TYPE_HSPA = 0xA;
	
}
