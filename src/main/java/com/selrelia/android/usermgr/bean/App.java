package com.selrelia.android.usermgr.bean;

import java.io.Serializable;

/**
 * Item of a protocol message body.
 */
public class App implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mAppName;
	public String mIconUrl;
	public String mDescription;
	public String mVersion;
	public String mTime;
}
