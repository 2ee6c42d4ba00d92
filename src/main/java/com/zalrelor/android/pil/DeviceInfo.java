/*
 * Declares device queries for identity, software and hardware versions, language, card count and
 * SD space. Each getter takes no argument, so an implementation must hold any context it needs.
 */
package com.zalrelor.android.pil;

public interface DeviceInfo {

	public String getSystemVersion();

	public String getDeviceModel();

	public String getDeviceType();

	public boolean isYulongPhone();

	public String getDeviceId();

	public String getImeiFromeUserMgr();

	public String getDeviceSoftVersion();

	public String getDeviceName();

	public String getDeviceHardwareVersion();

	public String getDeviceFactoryName();

	public String getOSVersion();

	public String isSupportmultiple_birthday();

	public String getLocalLanguage();

	public int getCurrentCardNum();

	public boolean isNativePlatformPhone();

	public long getSDAvailableBlocks();
}
