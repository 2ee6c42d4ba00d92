package com.zalrelor.android.sync.provider;

import com.gallavio.sync.source.pim.cloudcontact.ContactsInfo;
import com.zalrelor.android.sync.provider.preferences.DatabaseHelper;

/**
 * The cloud contacts and the contact recycle bin (content://ContactsInfo.AUTHORITY/contacts_basic,
 * recyle_contacts, recyle_contacts_detail, read and written by CloudContactsPre): the
 * table-per-path provider of MappingsProvider over cloudcontacts.db.
 */
public class CloudContactsProvider extends MappingsProvider {

	@Override
	public boolean onCreate() {
		dh = new DatabaseHelper(getContext(), ContactsInfo.DATABASE_NAME, null, ContactsInfo.DATABASE_VERSION);
		return true;
	}
}
