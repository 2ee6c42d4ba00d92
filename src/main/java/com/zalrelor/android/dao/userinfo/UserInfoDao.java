package com.zalrelor.android.dao.userinfo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Stores UserInfo key/value pairs in a two-column table whose _KEY column is the primary key.
 * getKey and updateKeyAfterInsert both return the entity's _key, so greenDAO tracks entities by
 * that text rather than by the SQLite row id. bindValues and both readEntity overloads use column
 * positions 1/offset+0 for _KEY and 2/offset+1 for _VALUE. These match the Properties indexes and
 * the CREATE TABLE order. createTable and dropTable take the table name as an argument, so one
 * schema can serve tables with different names.
 */
public class UserInfoDao extends AbstractDao<UserInfo, String> {

	/**
	 * 处理userinfo 用户信息
	 */

	public static String tablename;

	public static final String TABLENAME_USERINFO = "userinfo";

	public static final String SESSIONID_STRING = "sessionId";

	public static final String USERNAME_STRING = "userName";

	public static final String SERVERID_STRING = "serverId";

	public static final String NEWVERSION_STRING = "isNewVersion";

	/** Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * true marks _key as the primary key property, matching the PRIMARY KEY on column _KEY.
         */
        public final static Property _key = new Property(0, String.class, "_key", true,"_KEY");
        public final static Property _value = new Property(1,  String.class, "_value", false, "_VALUE");
     
    };

	public UserInfoDao(DaoConfig config) {
		super(config);
	}

	public UserInfoDao(DaoConfig config, UserInfoDaoSession daoSession,
			String tablenumber) {
		super(config, daoSession);
		// Writes the shared static field rather than a per-instance one.
		this.tablename = tablenumber;
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists, String tableName) {
	     String constraint = ifNotExists? "IF NOT EXISTS ":"";	     
	     // Because _KEY is the primary key, a plain insert with an existing key fails with a
	     // constraint error, while insertOrReplace overwrites that row.
	     db.execSQL("CREATE TABLE " + constraint + "'" + tableName + "'" + //
	                "('_KEY' TEXT NOT NULL PRIMARY KEY UNIQUE ," + // _key
	                "'_VALUE' TEXT" +
	                ");");
	 }
	    
    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists, String tableName) {
    	String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + tableName + "'";
        db.execSQL(sql);
    }

	@Override
	protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
		stmt.clearBindings();

		// _key is bound without a null check: the column is NOT NULL, and Android's bindString
		// throws IllegalArgumentException for null.
		stmt.bindString(1, entity.get_key());

		String _value = entity.get_value();
		if (_value != null) {
			// A null value leaves position 2 unbound, which after clearBindings stores SQL NULL.
			stmt.bindString(2, _value);
		}
	
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		// No key is read from the cursor; every row yields null here.
		return null;
	}


	@Override
	public UserInfo readEntity(Cursor cursor, int offset) {
		// _key needs no isNull check because the column is declared NOT NULL.
		UserInfo entity = new UserInfo( //
        cursor.getString(offset + 0), // _key
        cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // _value
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, UserInfo entity, int offset) {

		  entity.set_key(cursor.getString(offset + 0));
		  entity.set_value(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
	
	}

	/**
	 * Returns the entity's _key, the same key that getKey returns.
	 */
	@Override
	protected String updateKeyAfterInsert(UserInfo entity, long rowId) {
		return entity.get_key();
	}

	@Override
	public String getKey(UserInfo entity) {
		// A null entity gives a null key instead of throwing.
		if (entity != null) {
			return entity.get_key();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets AbstractDao run update operations on UserInfo rows.
		return true;
	}

}
