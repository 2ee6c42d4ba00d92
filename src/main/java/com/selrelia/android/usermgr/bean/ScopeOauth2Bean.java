package com.selrelia.android.usermgr.bean;

import java.io.Serializable;

/**
 * One OAuth2 scope of an application: code, whether it is selected, and its description.
 */
public class ScopeOauth2Bean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String mScopecode;
	private String mSelect;
	private String mScopediscribe;

	public String getScopecode() {
		return mScopecode;
	}

	public void setScopecode(String scopecode) {
		mScopecode = scopecode;
	}

	public String getSelect() {
		return mSelect;
	}

	public void setSelect(String select) {
		mSelect = select;
	}

	public String getScopediscribe() {
		return mScopediscribe;
	}

	public void setScopediscribe(String scopediscribe) {
		mScopediscribe = scopediscribe;
	}
}
