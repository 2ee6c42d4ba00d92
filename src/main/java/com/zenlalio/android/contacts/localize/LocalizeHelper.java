package com.zenlalio.android.contacts.localize;

import android.content.Context;

import com.zenlalio.android.contacts.logic.ContactsLogicImpl;
import com.zenlalio.android.contacts.logic.IContactsLogic;

/**
 * Entry to the contact search engine (ContactsLogicImpl): the engine itself, the search key of a
 * name and the refresh after contacts changed.
 */
public final class LocalizeHelper {

	private final IContactsLogic mLogic;

	private LocalizeHelper(Context context) {
		mLogic = ContactsLogicImpl.getInstance(context);
	}

	public static LocalizeEngine getEngine(Context context) {
		return ContactsLogicImpl.getInstance(context);
	}

	public static LocalizeHelper getInstance(Context context) {
		return new LocalizeHelper(context);
	}

	public String getLocalizerKey(String name) {
		return mLogic.getLocalizaString(name);
	}

	public void refresh(String type) {
		mLogic.notifyContactsChange(type);
	}
}
