package com.selrelia.android.usermgr.bean;

import java.io.Serializable;

/**
 * Item of a protocol message body.
 */
public class Status implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mStatusId;
	public String mUserId;
	public String mContent;
	public String mTime;
	public String mIconUrl;
}
