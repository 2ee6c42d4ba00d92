/*
 * Reads and writes Mapping key/value entities in any of the same-shaped tables named below, each
 * with a text primary key _KEY and a nullable text _VALUE. MappingDaoMaster creates, drops and
 * registers every table through the static methods here, and MappingDaoSession builds one instance
 * per table. greenDAO's AbstractDao calls bindValues to write a row and readEntity to read one,
 * with column 0 as the key and column 1 as the value.
 */
package com.zalrelor.android.dao.mapping;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class MappingDao extends AbstractDao<Mapping, String> {
	/**
	 * MappingDaoMaster creates, drops and registers each of these names; sharecontacts,
	 * sharecgroup and the two contacts_photo tables have no mappings_ or syncstatus_ counterpart.
	 */
	public static final String TABLENAME_BOOKMARK = "bookmark";
	public static final String TABLENAME_CALENDAR = "calendar";
	public static final String TABLENAME_CARDCONTACT = "cardcontact";
	public static final String TABLENAME_CGROUP = "cgroup";
	public static final String TABLENAME_CLOUDCONTACT = "cloudcontact";
	public static final String TABLENAME_CONTACTS = "contacts";
	public static final String TABLENAME_SHARECONTACTS="sharecontacts";
	public static final String TABLENAME_SHARECGROUP="sharecgroup";
	public static final String TABLENAME_CRECORD = "crecord";
	public static final String TABLENAME_NOTE = "note";
	public static final String TABLENAME_NOTEC = "notec";
	public static final String TABLENAME_PHOTO = "photo";
	public static final String TABLENAME_AUDIO = "audio";
	public static final String TABLENAME_SMS = "sms";
	public static final String TABLENAME_COOLTVPHOTO = "cooltvphoto";
	public static final String TABLENAME_MAPPINGS_BOOKMARK = "mappings_bookmark";
	public static final String TABLENAME_MAPPINGS_CALENDAR = "mappings_calendar";
	public static final String TABLENAME_MAPPINGS_CARDCONTACT = "mappings_cardcontact";
	public static final String TABLENAME_MAPPINGS_CGROUP = "mappings_cgroup";
	public static final String TABLENAME_MAPPINGS_CLOUDCONTACT = "mappings_cloudcontact";
	public static final String TABLENAME_MAPPINGS_CONTACTS = "mappings_contacts";
	public static final String TABLENAME_MAPPINGS_CRECORD = "mappings_crecord";
	public static final String TABLENAME_MAPPINGS_NOTE = "mappings_note";
	public static final String TABLENAME_MAPPINGS_NOTEC = "mappings_notec";
	public static final String TABLENAME_MAPPINGS_PHOTO = "mappings_photo";
	public static final String TABLENAME_MAPPINGS_AUDIO = "mappings_audio";
	public static final String TABLENAME_MAPPINGS_SMS = "mappings_sms";
	public static final String TABLENAME_MAPPINGS_COOLTVPHOTO = "mappings_cooltvphoto";
	public static final String TABLENAME_SYNCSTATUS_BOOKMARK = "syncstatus_bookmark";
	public static final String TABLENAME_SYNCSTATUS_CALENDAR = "syncstatus_calendar";
	public static final String TABLENAME_SYNCSTATUS_CARDCONTACT = "syncstatus_cardcontact";
	public static final String TABLENAME_SYNCSTATUS_CGROUP = "syncstatus_cgroup";
	public static final String TABLENAME_SYNCSTATUS_CLOUDCONTACT = "syncstatus_cloudcontact";
	public static final String TABLENAME_SYNCSTATUS_CONTACTS = "syncstatus_contacts";
	public static final String TABLENAME_SYNCSTATUS_CRECORD = "syncstatus_crecord";
	public static final String TABLENAME_SYNCSTATUS_NOTE = "syncstatus_note";
	public static final String TABLENAME_SYNCSTATUS_NOTEC = "syncstatus_notec";
	public static final String TABLENAME_SYNCSTATUS_PHOTO = "syncstatus_photo";
	public static final String TABLENAME_SYNCSTATUS_AUDIO = "syncstatus_audio";
	public static final String TABLENAME_SYNCSTATUS_SMS = "syncstatus_sms";
	public static final String TABLENAME_SYNCSTATUS_COOLTVPHOTO = "syncstatus_cooltvphoto";
	public static final String TABLENAME_CONTACTS_PHOTO_DOWN = "contacts_photo_down";
	public static final String TABLENAME_CONTACTS_PHOTO_UP = "contacts_photo_up";
	/**
	 * Properties of entity Mapping.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinal 0 matches position offset+0 in readEntity, and the true flag marks the primary
		 * key, the _KEY column of createTable.
		 */
		public final static Property _key = new Property(0, String.class,
				"_key", true, "_KEY");
		public final static Property _value = new Property(1, String.class,
				"_value", false, "_VALUE");
	};

	/**
	 * SQLite compares column names without regard to case, so these lower-case forms still address
	 * _KEY and _VALUE.
	 */
	public static final String SYNC_KEY = "_key";
	public static final String SYNC_VALUE = "_value";
	/**
	 * Static, so all instances share it: each three-argument construction overwrites it with its
	 * own table, and the one-argument constructor leaves it unchanged.
	 */
	public static String tablename;

	public MappingDao(DaoConfig config) {
		super(config);
	}

	public MappingDao(DaoConfig config, MappingDaoSession daoSession,
			String tablename) {
		super(config, daoSession);
		MappingDao.tablename = tablename;
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists,
			String tablename) {
		// With true this builds CREATE TABLE IF NOT EXISTS 'note'(...), which does nothing for an
		// existing table; with false, execSQL throws SQLException if the table exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + tablename + "'("
				+ "'_KEY' TEXT NOT NULL PRIMARY KEY UNIQUE," // 0: _key
				+ "'_VALUE' TEXT);");
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists,
			String tablename) {
		// With ifExists true a missing table is skipped rather than raising an error.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'"
				+ tablename + "'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		return null;
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, Mapping entity) {
		// The statement is reused, so without clearing, a null value would keep the previous
		// entity's value in slot 2.
		stmt.clearBindings();

		// SQLiteStatement.bindString throws IllegalArgumentException on null, so an entity needs a
		// key before it is written.
		stmt.bindString(1, entity.get_key());

		String _value = entity.get_value();
		// Left unbound, a null value is stored as NULL.
		if (_value != null) {
			stmt.bindString(2, _value);
		}
	}

	/** @inheritdoc */
	@Override
	public Mapping readEntity(Cursor cursor, int offset) {
		// For offset 0 the key comes from column 0 and the value from column 1, with SQL NULL
		// becoming a Java null.
		Mapping entity = new Mapping(// _key
				cursor.getString(offset + 0), // _value
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, Mapping entity, int offset) {
		entity.set_key(cursor.getString(offset + 0));
		entity.set_value(cursor.isNull(offset + 1) ? null : cursor
				.getString(offset + 1));
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(Mapping entity, long rowId) {
		return String.valueOf(rowId);
	}

	/** @inheritdoc */
	@Override
	public String getKey(Mapping entity) {
		if (entity != null) {
			return entity.get_key();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
