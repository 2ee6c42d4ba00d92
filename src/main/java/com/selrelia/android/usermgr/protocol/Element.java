/*
 * Collects name/value Field entries in insertion order and writes them out as text, with one
 * Field's toString per line.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.exception.UserMgrException;

import java.util.ArrayList;

public class Element {
	
	protected ArrayList<Field> mFields = new ArrayList<Field>();
	
	public void clear() {
		mFields.clear();
	}
	
	public void addField(String name, String value) throws UserMgrException {
		Field field = new Field(name, value);
		mFields.add(field);
	}
	
	/**
	 * Returns "" when nothing was added; otherwise every field ends with "\n", so two fields give
	 * their two strings, each followed by a newline.
	 */
	public String writeToString() {
		if (mFields.size() == 0) {
			return "";
		}
		
		StringBuilder builder = new StringBuilder();
		for(Field filed : mFields) {
			builder.append(filed.toString())
			.append("\n");
		}
		
		return builder.toString();
	}
}
