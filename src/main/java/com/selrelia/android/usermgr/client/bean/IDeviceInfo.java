package com.selrelia.android.usermgr.client.bean;

/**
 * A device logged into the account. state "1" means stopped; type "1" means this device.
 */
public class IDeviceInfo {
	public String imei;
	public String deviceName;
	public String type;
	public String state;
	public String bindDate;
}
