/*
 * Holds card-slot and phone-type codes; getPreferredPhoneType returns PHONE_GSM on every call,
 * whatever the device.
 */
package com.zenlalio.android.contacts.adaptor;

public final class CommAdaptor {

	

	public static final int CARDSLOT_ONE = 1;
	public static final int CARDSLOT_TWO = 2;
	
	
	public static final int PHONE_CDMA = 1;
	public static final int PHONE_GSM = 2;

	public static int getPreferredPhoneType(){
        return PHONE_GSM;
    }
	
}
