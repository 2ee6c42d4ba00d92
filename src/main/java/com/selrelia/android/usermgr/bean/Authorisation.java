package com.selrelia.android.usermgr.bean;

import java.io.Serializable;

/**
 * Item of a protocol message body.
 */
public class Authorisation implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mAuthNum;
	public String mAuthName;
	public String mAuthValue;
	public String mByAccount;
	public String mAuthDescription;
}
