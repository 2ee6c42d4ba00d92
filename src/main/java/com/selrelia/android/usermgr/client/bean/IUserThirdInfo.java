package com.selrelia.android.usermgr.client.bean;

/**
 * A third-party account tied to the user ("0" Sina weibo).
 */
public class IUserThirdInfo {
	public String type;
	public String thirdUserName;
	public String thirdId;
}
