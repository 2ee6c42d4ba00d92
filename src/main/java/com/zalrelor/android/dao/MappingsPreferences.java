package com.zalrelor.android.dao;

import android.content.Context;

import com.zalrelor.android.dao.mapping.Mapping;
import com.zalrelor.android.dao.prefences.DefaultPreferences;

/**
 * The sync mapping of one source (local id to server id, or to a fingerprint), over the table of
 * that name in MappingDaoMaster ("contacts", "sms", "photo", "contacts_photo_up", ...).
 */
public class MappingsPreferences extends DefaultPreferences {

	public MappingsPreferences(Context context, String tablename) {
		super(DaoManager.getMappingDaoSession(context, tablename).getMappingDao(tablename), Mapping.class);
	}
}
