package com.gallavio.sync.source.pim.cloudcontact;

import android.net.Uri;

public class ContactsInfo {
	
	public static final String DATABASE_NAME = "cloudcontacts.db";
	
	public static final String AUTHORITY = "com.zalrelor.android.sync.coolui.provider.cloudcontacts";
	public static final int DATABASE_VERSION = 2;
	
	public static final Uri CLOUD_CONTACTS_URI = Uri.parse("content://" + AUTHORITY
			+ "/contacts_basic");
	
	public static final Uri RECYLE_CONTACTS_URI = Uri
		.parse("content://" + AUTHORITY + "/recyle_contacts");
	
	public static final Uri RECYLE_CONTACTS_DETAIL_URI = Uri
		.parse("content://" + AUTHORITY + "/recyle_contacts_detail");
	
	public static final String TABLE_CONTACTS_BASIC = "contacts_basic";
	public static final String TABLE_RECYLE_CONTACTS = "recyle_contacts";
	public static final String TABLE_RECYLE_CONTACTS_DETAIL = "recyle_contacts_detail";
	
	public static final String DATE = "date";
	
	public static final String GUID = "guid";
	public static final String PHOTOURL = "purl";
	public static final String CONTACTSTEL = "tel";
	public static final String CONTACTSNAME = "name";
	public static final String ISPRIVATE = "isprivate";
	public static final String LOCALIZERKEY = "localizerkey"; //本地化联系人的汉语拼音等数据
	public static final String LOCAL_PRIMARY_ID = "data1";//本地联系人id
	
	public static final String DETAIL_CONTENT = "detail_content";
	public static final String DETAIL_ID = "detail_id";
	
	/**
	 * The "_id" row-id name that Android cursors and adapters expect.
	 */
	public static final String KEY_ROWID = "_id";
	
}
