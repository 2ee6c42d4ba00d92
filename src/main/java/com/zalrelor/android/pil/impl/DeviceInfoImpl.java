package com.zalrelor.android.pil.impl;

import android.content.Context;

import com.zalrelor.android.pil.DeviceInfo;

/**
 * The app's device information (model, ids, versions, SIM count, storage): the implementation
 * the find-phone daemon holds, under the platform-layer interface.
 */
public class DeviceInfoImpl extends com.zenlalio.android.antitheft.deamon.device.DeviceInfoImpl implements DeviceInfo {

	public DeviceInfoImpl(Context context) {
		super(context);
	}
}
