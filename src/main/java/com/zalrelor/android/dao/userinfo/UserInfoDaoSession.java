/*
 * Wraps one UserInfoDao bound to one table name in a greenDAO session. The constructor clones the
 * DaoConfig stored for UserInfoDao under that name, sets up its identity scope and records it in
 * al_userinfo and daonumberMap_userinfo. It then builds the DAO with this session and registers
 * it. getuserinfoDao returns that DAO, and clear empties its identity-scope cache.
 */
package com.zalrelor.android.dao.userinfo;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserInfoDaoSession extends AbstractDaoSession {

	/*
	 * 处理userinfo 用户信息
	 */
	private final DaoConfig userinfoDaoConfig;

	private final UserInfoDao userinfoDao;

	public ArrayList<String> al_userinfo = new ArrayList<String>();

	public Map<String, DaoConfig> daonumberMap_userinfo;

	/**
	 * Static, so all sessions share it and each constructor overwrites it.
	 */
	public static String tablename;

	public UserInfoDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, Map<String, DaoConfig>> daoConfigMap, String tablenumber) {
		super(db);
		this.tablename = tablenumber;

		daonumberMap_userinfo = new HashMap<String, DaoConfig>();

		// daoConfigMap must contain UserInfoDao.class and a tablenumber entry, or clone is called
		// on null and throws NullPointerException.
		userinfoDaoConfig = daoConfigMap.get(UserInfoDao.class).get(tablenumber).clone();
		userinfoDaoConfig.initIdentityScope(type);
		daonumberMap_userinfo.put(tablenumber, userinfoDaoConfig);
		al_userinfo.add(tablenumber);

	
		userinfoDao = new UserInfoDao(userinfoDaoConfig, this ,tablenumber);

		registerDao(tablenumber, userinfoDao);
	}

	public void clear() {
		// Clears cached UserInfo objects, so later reads rebuild them from the table.
		userinfoDaoConfig.getIdentityScope().clear();
	}

	public UserInfoDao getuserinfoDao(String tablenumber) {
		// Returns the one DAO made in the constructor, whatever name is passed.
		return userinfoDao;
	}

}
