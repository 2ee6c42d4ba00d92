package com.zalrelor.uac.android.common.ws;

import android.content.Context;

/**
 * The SMS side of activation, handed to EasyActivateHelper.
 */
public class SMSHelper {
	public static SMSHelper get(Context context) {
		return new SMSHelper();
	}
}
