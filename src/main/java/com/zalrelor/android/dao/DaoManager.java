package com.zalrelor.android.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrelor.android.dao.config.UserDao;
import com.zalrelor.android.dao.mapping.MappingDaoMaster;
import com.zalrelor.android.dao.mapping.MappingDaoSession;
import com.zalrelor.android.dao.photo.TaskInfoDao;
import com.zalrelor.android.dao.photo.TaskInfoDaoSession;
import com.zalrelor.android.dao.userinfo.UserInfoDao;
import com.zalrelor.android.dao.userinfo.UserInfoDaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's greenDAO databases once and hands out one session per table: the sync mappings
 * (zalrelor_mappings.db, the tables MappingDaoMaster knows) and the key/value and download-task tables
 * (zalrelor.db: "userinfo", "userconfig", "taskinfos", "audio_taskinfos", ...). Sessions use no
 * identity scope, so every store reads the rows the others write.
 */
public class DaoManager {

	public static final String MAPPING_DB_NAME = "zalrelor_mappings.db";
	public static final String KV_DB_NAME = "zalrelor.db";

	private static MappingDaoMaster sMappingMaster;
	private static KvDaoMaster sKvMaster;
	private static final Map<String, Object> sSessions = new HashMap<String, Object>();

	public static synchronized MappingDaoSession getMappingDaoSession(Context context, String tablename) {
		dropClosed();
		String key = "mapping:" + tablename;
		MappingDaoSession session = (MappingDaoSession) sSessions.get(key);
		if (session == null) {
			if (sMappingMaster == null) {
				SQLiteDatabase db = new MappingDaoMaster.DevOpenHelper(context.getApplicationContext(),
						MAPPING_DB_NAME, null).getWritableDatabase();
				sMappingMaster = new MappingDaoMaster(db);
			}
			session = sMappingMaster.newSession(IdentityScopeType.None, tablename);
			sSessions.put(key, session);
		}
		return session;
	}

	public static UserInfoDaoSession getUserInfoDaoSession(Context context, String tablename) {
		return (UserInfoDaoSession) kvEntry(context, UserInfoDao.class, tablename);
	}

	/** The download tasks of photo and audio recovery ("taskinfos", "audio_taskinfos"). */
	public static TaskInfoDaoSession getTaskInfoDaoSession(Context context, String tablename) {
		return (TaskInfoDaoSession) kvEntry(context, TaskInfoDao.class, tablename);
	}

	/** The DAO of a user configuration table ("userconfig" and the like). */
	public static UserDao getUserDao(Context context, String tablename) {
		return (UserDao) kvEntry(context, UserDao.class, tablename);
	}

	/** The session (or, for UserDao, the DAO) of one table of zalrelor.db, made once. */
	private static synchronized Object kvEntry(Context context, Class<? extends AbstractDao<?, ?>> daoClass, String tablename) {
		dropClosed();
		String key = daoClass.getSimpleName() + ":" + tablename;
		Object entry = sSessions.get(key);
		if (entry == null) {
			KvDaoMaster master = kvMaster(context);
			master.register(daoClass, tablename);
			if (daoClass == UserInfoDao.class) {
				entry = new UserInfoDaoSession(master.getDatabase(), IdentityScopeType.None, master.configs(), tablename);
			} else if (daoClass == TaskInfoDao.class) {
				entry = new TaskInfoDaoSession(master.getDatabase(), IdentityScopeType.None, master.configs(), tablename);
			} else {
				entry = master.newUserDao(tablename);
			}
			sSessions.put(key, entry);
		}
		return entry;
	}

	/** Forgets the databases that were closed (and their sessions), so they are opened again. */
	private static void dropClosed() {
		if ((sMappingMaster != null && !sMappingMaster.getDatabase().isOpen())
				|| (sKvMaster != null && !sKvMaster.getDatabase().isOpen())) {
			sMappingMaster = null;
			sKvMaster = null;
			sSessions.clear();
		}
	}

	private static KvDaoMaster kvMaster(Context context) {
		if (sKvMaster == null) {
			SQLiteDatabase db = new SQLiteOpenHelper(context.getApplicationContext(), KV_DB_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			}.getWritableDatabase();
			sKvMaster = new KvDaoMaster(db);
		}
		return sKvMaster;
	}

	/** Creates each table on first use (IF NOT EXISTS) and registers its DAO class under its name. */
	private static class KvDaoMaster extends AbstractDaoMaster {

		KvDaoMaster(SQLiteDatabase db) {
			super(db, 1);
		}

		void register(Class<? extends AbstractDao<?, ?>> daoClass, String tablename) {
			if (daoConfigMap.containsKey(daoClass) && daoConfigMap.get(daoClass).containsKey(tablename)) {
				return;
			}
			if (daoClass == UserInfoDao.class) {
				UserInfoDao.createTable(db, true, tablename);
			} else if (daoClass == TaskInfoDao.class) {
				TaskInfoDao.createTable(db, true, tablename);
			} else {
				UserDao.createTable(db, true, tablename);
			}
			registerDaoClass(daoClass, tablename);
		}

		Map<Class<? extends AbstractDao<?, ?>>, Map<String, DaoConfig>> configs() {
			return daoConfigMap;
		}

		UserDao newUserDao(String tablename) {
			DaoConfig config = daoConfigMap.get(UserDao.class).get(tablename).clone();
			config.initIdentityScope(IdentityScopeType.None);
			return new UserDao(config, newSession(tablename));
		}

		@Override
		public AbstractDaoSession newSession(String tablename) {
			return new AbstractDaoSession(db);
		}

		@Override
		public AbstractDaoSession newSession(IdentityScopeType type, String tablename) {
			return new AbstractDaoSession(db);
		}
	}
}
