package com.selrelia.android.usermgr.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Item of a protocol message body.
 */
public class Item implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserID;
	public String mDeviceType;
	public ArrayList<String> mSessions = new ArrayList<String>();
}
