package com.gallavio.sync.source.pim.cardcontact;

/**
 * Plain holder for one SIM card's data. Fields are public and mutable, and stay 0 or null until
 * something fills them.
 */
public class CardBean {
	
	   /** Network type is unknown */  
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    /** Current network is GPRS */  
    public static final int NETWORK_TYPE_GPRS = 1;
    /** Current network is EDGE */  
    public static final int NETWORK_TYPE_EDGE = 2;
    /** Current network is UMTS */  
    public static final int NETWORK_TYPE_UMTS = 3;
    /** Current network is CDMA: Either IS95A or IS95B*/  
    public static final int NETWORK_TYPE_CDMA = 4;
    /** Current network is EVDO revision 0*/  
    public static final int NETWORK_TYPE_EVDO_0 = 5;
    /** Current network is EVDO revision A*/  
    public static final int NETWORK_TYPE_EVDO_A = 6;
    /** Current network is 1xRTT*/  
    public static final int NETWORK_TYPE_EVDO_1XRTT = 7;
    /** Current network is HSDPA */
    public static final int NETWORK_TYPE_HSDPA = 8;
    /** Current network is HSUPA */
    public static final int NETWORK_TYPE_HSUPA = 9;
    /** Current network is HSPA */
    public static final int NETWORK_TYPE_HSPA = 10;
	/**
	 * CardManager matches this value against requested phone ids. It also returns it from an ICCID
	 * lookup, which falls back to 0 when nothing matches.
	 */
	public int mPhoneId = 0;
	public int mSlotId = 0;
	public int mCardType = 0;
	public int mNetworkType = 0;
	public int mIsPreferred = 0;
	public String mOperatorId = null;
	public String mOperatorName = null;
	/**
	 * First part of every card contact key. It is compared case-insensitively when resolving a key
	 * back to a phone id.
	 */
	public String mICCID = null;
	
	
	
}
