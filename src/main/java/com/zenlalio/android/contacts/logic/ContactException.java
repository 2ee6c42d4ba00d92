package com.zenlalio.android.contacts.logic;

import com.zenlalio.android.contacts.localize.LocalizeException;

/**
 * A failure of the contacts logic (the contact search engine).
 */
public class ContactException extends LocalizeException {

	public ContactException(String message) {
		super(message);
	}
}
