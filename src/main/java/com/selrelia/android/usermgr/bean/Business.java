package com.selrelia.android.usermgr.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Item of a protocol message body.
 */
public class Business implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mBusinessID;
	public String mName;
	public String mIconUrl;
	public String mDescription;
	public ArrayList<Function> mFunctions = new ArrayList<Function>();
}
