package com.selrelia.android.usermgr.bean;

import java.io.Serializable;

/**
 * Item of a protocol message body.
 */
public class ThirdParty implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mThirdPartyType;
	public String mThirdPartyUserName;
	public String mThirdPartyID;
	public String mThirdPatryPassword;
	public String mThirdPartyPhone;
}
