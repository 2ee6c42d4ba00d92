/*
 * Collects name/value fields in insertion order and renders them as one XML fragment, with a
 * newline after each field's element.
 */
package com.miraro.model.data;

import java.util.ArrayList;

public class UpdateElement {

	protected ArrayList<UpdateField> mFields = new ArrayList<UpdateField>();

	public void clear() {
		mFields.clear();
	}

	public void addField(String fieldName, String value) {
		UpdateField field = new UpdateField(fieldName, value);
		mFields.add(field);
	}

	public String writeToString() {
		// With no fields this returns null, not an empty string.
		if (mFields.size() != 0) {
			StringBuilder xmlBuilder = new StringBuilder();
			for (UpdateField field : mFields) {
				xmlBuilder.append(field.toString());
				xmlBuilder.append("\n");
			}
			return xmlBuilder.toString();
		} else {
			return null;
		}
	}
}
