package com.zalrelor.android.dao.config;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the key/value rows of the user configuration table ("userconfig").
 */
public class UserDao extends AbstractDao<User, String> {

	public static final String TABLENAME_USERCONFIG = "userconfig";

	public static class Properties {
		public final static Property _key = new Property(0, String.class, "_key", true, "_KEY");
		public final static Property _value = new Property(1, String.class, "_value", false, "_VALUE");
	};

	public UserDao(DaoConfig config, AbstractDaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists, String tableName) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + tableName + "'"
				+ "('_KEY' TEXT NOT NULL PRIMARY KEY UNIQUE ,'_VALUE' TEXT);");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, User entity) {
		stmt.clearBindings();
		stmt.bindString(1, entity.get_key());
		String value = entity.get_value();
		if (value != null) {
			stmt.bindString(2, value);
		}
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.getString(offset + 0);
	}

	@Override
	public User readEntity(Cursor cursor, int offset) {
		return new User(cursor.getString(offset + 0), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
	}

	@Override
	public void readEntity(Cursor cursor, User entity, int offset) {
		entity.set_key(cursor.getString(offset + 0));
		entity.set_value(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
	}

	@Override
	protected String updateKeyAfterInsert(User entity, long rowId) {
		return entity.get_key();
	}

	@Override
	public String getKey(User entity) {
		return entity != null ? entity.get_key() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
