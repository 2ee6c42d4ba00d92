package com.zenlalio.android.contacts.localize;

/**
 * A failure of the contact search engine.
 */
public class LocalizeException extends Exception {

	public LocalizeException(String message) {
		super(message);
	}
}
