/*
 * Wraps one Sync_recordsDao bound to one table name in a greenDAO session. The constructor clones
 * the DaoConfig stored for Sync_recordsDao under that name, sets up its identity scope and records
 * it in al_sync and daonumberMap_sync. It then builds the DAO with this session and registers it.
 * getSync_recordsDao returns that DAO, and clear empties the cached entities of its identity
 * scope.
 */
package com.zalrelor.android.dao.record;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecordDaoSession extends AbstractDaoSession {

	/*
	 * 处理record 同步记录表
	 */	
	private final DaoConfig sync_recordsDaoConfig;
	
	private final Sync_recordsDao sync_recordsDao;
	
	public ArrayList<String> al_sync = new ArrayList<String>();
	
	public Map<String, DaoConfig> daonumberMap_sync;
	
	/**
	 * Static and shared by every instance; each constructor call overwrites it with its table
	 * name.
	 */
	public static String tablename;
	
	public RecordDaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, Map<String, DaoConfig>> daoConfigMap,String tablenumber) {
		super(db);		
		this.tablename = tablenumber;
		
		daonumberMap_sync = new HashMap<String, DaoConfig>();
		
		// A missing map for Sync_recordsDao.class or a missing tablenumber entry makes get return
		// null, and clone then throws NullPointerException. Cloning keeps this session's identity
		// scope separate from other sessions.
		sync_recordsDaoConfig = daoConfigMap.get(Sync_recordsDao.class).get(tablenumber).clone();
		sync_recordsDaoConfig.initIdentityScope(type);
		daonumberMap_sync.put(tablenumber, sync_recordsDaoConfig);
		al_sync.add(tablenumber);
		
		sync_recordsDao = new Sync_recordsDao(sync_recordsDaoConfig, this , tablenumber);
		
		registerDao(tablenumber, sync_recordsDao);
	
	}
	
	 public void clear() {
		 // Clearing the cache makes later loads rebuild entities from database rows.
		 sync_recordsDaoConfig.getIdentityScope().clear();
	    }

	 public Sync_recordsDao getSync_recordsDao(String tablenumber) {
	        // Returns the single DAO created in the constructor, whatever name is passed.
	        return sync_recordsDao;
	    }

}
