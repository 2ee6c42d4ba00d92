package com.selrelia.android.usermgr.client.bean;

import java.util.ArrayList;

/**
 * Lists that belong to the logged-in user: third-party accounts and bound devices.
 */
public class ILoginUserInfo {
	private ArrayList<IUserThirdInfo> mThirdInfos = new ArrayList<IUserThirdInfo>();
	private ArrayList<IDeviceInfo> mDeviceInfos = new ArrayList<IDeviceInfo>();

	public ArrayList<IUserThirdInfo> getUerThirdInfos() {
		return mThirdInfos;
	}

	public ArrayList<IDeviceInfo> getUserBindDeviceInfos() {
		return mDeviceInfos;
	}
}
