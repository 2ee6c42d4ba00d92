/*
 * Wraps one TaskInfoDao bound to one table name in a greenDAO session. The constructor picks the
 * DaoConfig stored for TaskInfoDao under that name, clones it, gives it an identity scope, records
 * it, and then builds and registers the DAO with this session. getPhotoDao hands back that DAO,
 * and clear empties its identity-scope cache.
 */
package com.zalrelor.android.dao.photo;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TaskInfoDaoSession extends AbstractDaoSession {

	/**
	 * 处理视频或者图片存储数据表
	 */

	private final DaoConfig TaskInfoDaoConfig;

	private final TaskInfoDao TaskInfoDao;

	public ArrayList<String> al_sync = new ArrayList<String>();

	public Map<String, DaoConfig> daonumberMap_sync;

	/**
	 * Static, so it is shared by every session instance and holds the name given to the most
	 * recent constructor.
	 */
	public static String tablename;

	public TaskInfoDaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, Map<String, DaoConfig>> daoConfigMap,
			String tablenumber) {
		super(db);
		this.tablename = tablenumber;

		daonumberMap_sync = new HashMap<String, DaoConfig>();

		// daoConfigMap must hold a map for TaskInfoDao.class with an entry for tablenumber;
		// otherwise get returns null and clone throws NullPointerException. Cloning gives this
		// session its own config and identity scope.
		TaskInfoDaoConfig = daoConfigMap.get(TaskInfoDao.class).get(
				tablenumber).clone();
		TaskInfoDaoConfig.initIdentityScope(type);
		daonumberMap_sync.put(tablenumber, TaskInfoDaoConfig);
		al_sync.add(tablenumber);

		TaskInfoDao = new TaskInfoDao(TaskInfoDaoConfig, this, tablenumber);

		registerDao(tablenumber, TaskInfoDao);

	}

	public void clear() {
		// Dropping cached entities makes later reads build fresh objects from the database.
		TaskInfoDaoConfig.getIdentityScope().clear();
	}

	public TaskInfoDao getPhotoDao(String tablenumber) {
		// Returns the one DAO built in the constructor, whatever name is passed.
		return TaskInfoDao;
	}

}
