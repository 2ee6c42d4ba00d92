/*
 * Renders one named XML element, wrapping a non-empty value in CDATA; a null or empty value
 * becomes an empty element pair.
 */
package com.miraro.model.data;

import android.text.TextUtils;

public class UpdateField {

	String name;
	String value;

	public UpdateField(String fieldName, String value) {
		name = fieldName;
		if (TextUtils.isEmpty(value)) {
			this.value = "";
		} else {
			this.value = "<![CDATA[" + value + "]]>";
		}
	}

	@Override
	public String toString() {
		// For name "a" and value "x", this gives <a><![CDATA[x]]></a>.
		return TextUtils.isEmpty(value) ? "<" + name + "></" + name + ">" : "<" + name
						+ ">" + value + "</" + name + ">";

	}

}
