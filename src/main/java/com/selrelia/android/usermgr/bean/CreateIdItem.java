package com.selrelia.android.usermgr.bean;

import java.io.Serializable;

/**
 * Item of a protocol message body.
 */
public class CreateIdItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mAccount;
	public String mType;
	public String mUserId;
}
