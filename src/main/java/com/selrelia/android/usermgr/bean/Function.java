package com.selrelia.android.usermgr.bean;

import java.io.Serializable;

/**
 * Item of a protocol message body.
 */
public class Function implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mFunctionID;
	public String mName;
	public String mDescription;
	public String mByAccount;
	public String mBusinessID;
	public String mIconUrl;
	public String mDateBegin;
	public String mDateEnd;
}
