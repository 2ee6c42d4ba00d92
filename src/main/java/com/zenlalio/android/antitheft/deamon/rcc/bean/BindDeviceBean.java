/*
 * Holds one bound device's id, name, guard flag and secure id. The accessors use names that differ
 * from the field names. Every String field starts as an empty string, so a read returns null only
 * after a setter stores null.
 */
package com.zenlalio.android.antitheft.deamon.rcc.bean;

public class BindDeviceBean {

	/** 手机的设备id **/
	public String devid = "";
	/** 设备名字 **/
	public String devname = "";

	public boolean guardStatus = false;

	/** 防盗id 关键字 **/
	public String secureid = "";

	public String getDeviceId() {
		return devid;
	}

	public void setDeviceId(String deviceId) {
		this.devid = deviceId;
	}

	public String getSecureId() {
		return secureid;
	}

	public void setSecureId(String secureId) {
		this.secureid = secureId;
	}

	public String getDeviceName() {
		return devname;
	}

	public void setDeviceName(String deviceName) {
		this.devname = deviceName;
	}

	public boolean isGuardStatus() {
		return guardStatus;
	}

	public void setGuardStatus(boolean guardStatus) {
		this.guardStatus = guardStatus;
	}

	/**
	 * guardStatus is left out of this string, so two beans that differ only in that flag print the
	 * same.
	 */
	public String toString() {

		return " deviceName: " + devname + " deviceId: " + devid + " secureid: "
				+ secureid;

	}

}
