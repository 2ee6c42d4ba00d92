/*
 * Describes a queried contact result that callers page through by start and end index, inspect by
 * count, ids, group masks and search string, and close when finished.
 */
package com.zenlalio.android.contacts.logic;

import android.content.Context;

import com.gallavio.sync.source.pim.cloudcontact.ContactsBasicBean;

import java.util.LinkedHashMap;
import java.util.List;

public interface IContactListResult {


	public List<ContactsBasicBean> getContacts(Context context, int iStart, int iEnd, boolean bFilterMail);

	
	public LinkedHashMap<String, Integer> getGroupMask();
	
	
	public int getCount();

	public long[] getAllContactIds();

	public String getSearchString();

	public void close();
}
