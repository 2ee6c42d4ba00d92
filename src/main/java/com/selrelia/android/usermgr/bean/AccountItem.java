package com.selrelia.android.usermgr.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Item of a protocol message body.
 */
public class AccountItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mUserID;
	public ArrayList<String> mAccountItems = new ArrayList<String>();
}
