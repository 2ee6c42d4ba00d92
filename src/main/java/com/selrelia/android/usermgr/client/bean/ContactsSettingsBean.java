package com.selrelia.android.usermgr.client.bean;

import android.content.ContentValues;
import android.provider.ContactsContract;

/**
 * Contacts display settings of one account, as a row of ContactsContract.Settings.
 */
public class ContactsSettingsBean {
	public String accountName;
	public String accountType;
	public boolean ungroupedVisible = true;
	public boolean shouldSync = true;

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Settings.ACCOUNT_NAME, accountName);
		values.put(ContactsContract.Settings.ACCOUNT_TYPE, accountType);
		values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, ungroupedVisible ? 1 : 0);
		values.put(ContactsContract.Settings.SHOULD_SYNC, shouldSync ? 1 : 0);
		return values;
	}
}
