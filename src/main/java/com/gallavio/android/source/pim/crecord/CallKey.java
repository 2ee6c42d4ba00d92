/*
 * Builds and splits call keys of the form "id-date"; a key is produced or accepted only when both
 * parts are non-empty.
 */
package com.gallavio.android.source.pim.crecord;

import android.text.TextUtils;

public class CallKey {
	private static final String VALUE_INDEX_SPLIT = "-";
	public String id = null;
	public String date = null;
	@Override
	public String toString() {
		if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(date)){
			return id + VALUE_INDEX_SPLIT + date;
		}
		return null;
	}
	public boolean parserKey(String key) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		// A date containing a dash splits into more than two parts and is rejected.
		String[] parserString = key.split(VALUE_INDEX_SPLIT);
		if (parserString.length != 2) {
			return false;
		}
		// Both fields are assigned before the emptiness check, so a rejected key such as "-5"
		// still overwrites id and date.
		id = parserString[0];
		date = parserString[1];
		return !(TextUtils.isEmpty(id) || TextUtils.isEmpty(date));
	}
}
