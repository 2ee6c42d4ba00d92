package com.selrelia.android.usermgr.bean;

import java.io.Serializable;

/**
 * Item of a protocol message body.
 */
public class Device implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mDeviceId;
	public String mDeviceName;
	public String mMyDevice;
	public String mHasStopped;
	public String mBindDate;
	public String mType;
}
