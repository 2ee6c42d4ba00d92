package com.gallavio.android.source.pim.cloudcontact;

import android.net.Uri;

public class ContactsInfo {
	public static final String AUTHORITY = "com.zalrelor.android.sync.provider.cloudcontacts";
	public static final String DATABASE_NAME = "cloudcontacts.db";
	public static final int DATABASE_VERSION = 2;
	public static final String KEY_ROWID = "_id";
	public static final String CONTACTSNAME = "name";
	public static final String CONTACTSTEL = "tel";
	public static final String PHOTOURL = "purl";
	public static final String ISPRIVATE = "isprivate";
	public static final String GUID = "guid";
	public static final String DATE = "date";

	public static final String DETAIL_ID = "detail_id";
	public static final String DETAIL_CONTENT = "detail_content";

	public static final String LOCALIZERKEY = "localizerkey";
	/**
	 * The constant name differs from its column value: the column is "data1".
	 */
	public static final String LOCAL_PRIMARY_ID = "data1";

	// 云联系人存储表
	public static final String TABLE_CONTACTS_BASIC = "contacts_basic";

	// 回收站列表
	public static final String TABLE_RECYLE_CONTACTS = "recyle_contacts";
	// 回收站详情表
	public static final String TABLE_RECYLE_CONTACTS_DETAIL = "recyle_contacts_detail";

	public static final Uri CLOUD_CONTACTS_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_CONTACTS_BASIC);

	public static final Uri RECYLE_CONTACTS_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_RECYLE_CONTACTS);

	public static final Uri RECYLE_CONTACTS_DETAIL_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_RECYLE_CONTACTS_DETAIL);
}
