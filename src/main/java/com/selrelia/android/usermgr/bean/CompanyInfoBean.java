package com.selrelia.android.usermgr.bean;

import java.io.Serializable;

/**
 * Item of a protocol message body.
 */
public class CompanyInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String cid;
	public String comName;
}
