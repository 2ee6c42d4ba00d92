package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.exception.UserMgrException;

/**
 * One name/value element of a message. The value is written as CDATA so any text passes.
 */
public class Field {
	private final String mName;
	private final String mValue;

	public Field(String name, String value) throws UserMgrException {
		if (name == null || name.length() == 0) {
			throw new UserMgrException("field name is empty");
		}
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}

	@Override
	public String toString() {
		if (mValue == null || mValue.length() == 0) {
			return "<" + mName + "></" + mName + ">";
		}
		return "<" + mName + "><![CDATA[" + mValue.replace("]]>", "]]]]><![CDATA[>") + "]]></" + mName + ">";
	}
}
