/*
 * Wraps one MappingDao bound to a single table name, using its own copy of that table's
 * configuration from MappingDaoMaster.newSession.
 */
package com.zalrelor.android.dao.mapping;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MappingDaoSession extends AbstractDaoSession {

	private final DaoConfig mappingDaoConfig;

	private final MappingDao mappingDao;
	/**
	 * Static, so all instances see the table of the most recently built session.
	 */
	public static String tablename;

	public ArrayList<String> tableNames=new ArrayList<String>();

	public Map<String, DaoConfig> daonumberMap;

	@SuppressLint("UseSparseArrays")
	public MappingDaoSession(SQLiteDatabase db, IdentityScopeType type,

			Map<Class<? extends AbstractDao<?, ?>>, Map<String, DaoConfig>> daoConfigMap,

			String tablename) {

		super(db);

		MappingDaoSession.tablename=tablename;

		daonumberMap = new HashMap<String, DaoConfig>();

		// Cloned so that the identity scope belongs to this session alone; an unregistered table
		// name makes the second get return null and this line throw NullPointerException.
		mappingDaoConfig = daoConfigMap.get(MappingDao.class).get(tablename).clone();
		mappingDaoConfig.initIdentityScope(type);
		daonumberMap.put(tablename, mappingDaoConfig);

		tableNames.add(tablename);

		mappingDao = new MappingDao(mappingDaoConfig, this, tablename);

		registerDao(tablename, mappingDao);

	}

	public void clear() {
		mappingDaoConfig.getIdentityScope().clear();
	}

	public MappingDao getMappingDao(String tablename) {

		// The argument is not read; this session's single DAO is returned for any name.
		return mappingDao;
	}

}
