/*
 * Declares the device facts the daemon queries: manufacturer, model, build and OS strings,
 * identifiers, free external storage, SIM count, locale, a feature value and vendor-platform
 * checks, implemented by DeviceInfoImpl.
 */
package com.zenlalio.android.antitheft.deamon.device;

public interface DeviceInfo {
	public String getDeviceFactoryName();
	public String getDeviceModel();
	public String getDeviceHardwareVersion();
	public String getDeviceSoftVersion();
	public String getSystemVersion();
	public String getDeviceId();
	public long getSDAvailableBlocks();
	public boolean isNativePlatformPhone();
	public boolean isYulongPhone();
	public int getCurrentCardNum();
	public String getOSVersion();
	public String getDeviceType();
	public String getDeviceName();
	public String getLocalLanguage();
	
	public String getImeiFromeUserMgr();
	public String isSupportmultiple_birthday();
}
