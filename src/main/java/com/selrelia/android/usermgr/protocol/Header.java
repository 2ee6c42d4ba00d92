package com.selrelia.android.usermgr.protocol;

import java.io.Serializable;

/**
 * The protocol message header, written and read as the children of <Header>.
 */
public class Header implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mProtocolVersion;
	public String mOSVersion;
	public String mDeviceId;
	public String mPacketType;
	public String mProtocolCode;
	public String mDeviceType;
	public String mDeviceName;
	public String mUserGid;
	public String mSession;
	public String mClientIP;
	public String mClientLan;
	public String mRegType;
	public String mAppVersion;

	public Header() {
	}
}
