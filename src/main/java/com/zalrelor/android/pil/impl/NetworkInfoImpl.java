package com.zalrelor.android.pil.impl;

import android.content.Context;

import com.zalrelor.android.pil.NetworkInfo;

/**
 * The app's network information (online, mobile or Wi-Fi, access type, carrier, addresses): the
 * implementation the find-phone daemon holds, under the platform-layer interface.
 */
public class NetworkInfoImpl extends com.zenlalio.android.antitheft.deamon.http.NetworkInfoImpl implements NetworkInfo {

	public NetworkInfoImpl(Context context) {
		super(context);
	}
}
