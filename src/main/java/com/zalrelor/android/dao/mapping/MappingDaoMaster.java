/*
 * Builds and opens the database of key/value tables that MappingDao describes. createAllTables,
 * dropAllTables and the constructor each go through the same 43 table names. OpenHelper creates
 * every table when the database is first made, and DevOpenHelper drops and recreates them on a
 * version change. The constructor registers MappingDao once per name so that newSession can open a
 * MappingDaoSession bound to one of them. Two static helpers copy all rows of the bookmark table
 * out to a Map and back in.
 */
package com.zalrelor.android.dao.mapping;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * Master of DAO (schema version 2): knows all DAOs.
 * */
public class MappingDaoMaster extends AbstractDaoMaster {

	/**
	 * SQLiteOpenHelper calls onUpgrade on a database stored with a lower number, and for
	 * DevOpenHelper that deletes all stored rows.
	 */
	public static final int SCHEMA_VERSION = 2;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		// A table added to the schema must appear here, in dropAllTables and in the constructor,
		// or it will not be created, dropped or reachable through a session.
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_BOOKMARK);
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_CALENDAR);
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_CARDCONTACT);
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_CGROUP);
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_CLOUDCONTACT);
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_CONTACTS_PHOTO_DOWN);
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_CONTACTS_PHOTO_UP);
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_CONTACTS);
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_SHARECONTACTS);
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_SHARECGROUP);
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_CRECORD);
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_NOTE);
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_NOTEC);
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_PHOTO);
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_AUDIO);
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_SMS);
		MappingDao.createTable(db, ifNotExists, MappingDao.TABLENAME_COOLTVPHOTO);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_MAPPINGS_BOOKMARK);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_MAPPINGS_CALENDAR);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_MAPPINGS_CARDCONTACT);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_MAPPINGS_CGROUP);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_MAPPINGS_CLOUDCONTACT);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_MAPPINGS_CONTACTS);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_MAPPINGS_CRECORD);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_MAPPINGS_NOTE);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_MAPPINGS_PHOTO);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_MAPPINGS_AUDIO);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_MAPPINGS_SMS);
		MappingDao
				.createTable(db, ifNotExists, MappingDao.TABLENAME_MAPPINGS_NOTEC);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_MAPPINGS_COOLTVPHOTO);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_SYNCSTATUS_BOOKMARK);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_SYNCSTATUS_CALENDAR);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_SYNCSTATUS_CARDCONTACT);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_SYNCSTATUS_CGROUP);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_SYNCSTATUS_CLOUDCONTACT);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_SYNCSTATUS_CONTACTS);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_SYNCSTATUS_CRECORD);
		MappingDao
				.createTable(db, ifNotExists, MappingDao.TABLENAME_SYNCSTATUS_NOTE);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_SYNCSTATUS_PHOTO);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_SYNCSTATUS_AUDIO);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_SYNCSTATUS_SMS);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_SYNCSTATUS_NOTEC);
		MappingDao.createTable(db, ifNotExists,
				MappingDao.TABLENAME_SYNCSTATUS_COOLTVPHOTO);

	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false, the first missing table makes execSQL throw, so the tables after it
		// in this list stay in place.
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_BOOKMARK);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_CALENDAR);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_CARDCONTACT);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_CGROUP);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_CLOUDCONTACT);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_CONTACTS_PHOTO_DOWN);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_CONTACTS_PHOTO_UP);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_CONTACTS);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_SHARECONTACTS);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_SHARECGROUP);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_CRECORD);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_NOTE);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_NOTEC);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_PHOTO);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_AUDIO);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_SMS);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_COOLTVPHOTO);
		MappingDao.dropTable(db, ifExists,
				MappingDao.TABLENAME_MAPPINGS_BOOKMARK);
		MappingDao.dropTable(db, ifExists,
				MappingDao.TABLENAME_MAPPINGS_CALENDAR);
		MappingDao.dropTable(db, ifExists,
				MappingDao.TABLENAME_MAPPINGS_CARDCONTACT);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_MAPPINGS_CGROUP);
		MappingDao.dropTable(db, ifExists,
				MappingDao.TABLENAME_MAPPINGS_CLOUDCONTACT);
		MappingDao.dropTable(db, ifExists,
				MappingDao.TABLENAME_MAPPINGS_CONTACTS);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_MAPPINGS_CRECORD);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_MAPPINGS_NOTE);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_MAPPINGS_PHOTO);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_MAPPINGS_AUDIO);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_MAPPINGS_SMS);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_MAPPINGS_NOTEC);
		MappingDao.dropTable(db, ifExists,
				MappingDao.TABLENAME_MAPPINGS_COOLTVPHOTO);
		MappingDao.dropTable(db, ifExists,
				MappingDao.TABLENAME_SYNCSTATUS_BOOKMARK);
		MappingDao.dropTable(db, ifExists,
				MappingDao.TABLENAME_SYNCSTATUS_CALENDAR);
		MappingDao.dropTable(db, ifExists,
				MappingDao.TABLENAME_SYNCSTATUS_CARDCONTACT);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_SYNCSTATUS_CGROUP);
		MappingDao.dropTable(db, ifExists,
				MappingDao.TABLENAME_SYNCSTATUS_CLOUDCONTACT);
		MappingDao.dropTable(db, ifExists,
				MappingDao.TABLENAME_SYNCSTATUS_CONTACTS);
		MappingDao.dropTable(db, ifExists,
				MappingDao.TABLENAME_SYNCSTATUS_CRECORD);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_SYNCSTATUS_NOTE);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_SYNCSTATUS_PHOTO);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_SYNCSTATUS_AUDIO);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_SYNCSTATUS_SMS);
		MappingDao.dropTable(db, ifExists, MappingDao.TABLENAME_SYNCSTATUS_NOTEC);
		MappingDao.dropTable(db, ifExists,
				MappingDao.TABLENAME_SYNCSTATUS_COOLTVPHOTO);
	}

	/**
	 * Abstract because it supplies only onCreate; a subclass decides what onUpgrade does with
	 * existing data.
	 */
	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version "
					+ SCHEMA_VERSION);
			// onCreate runs only when the database is first created, so false is passed: an
			// existing table at that point raises an error instead of being skipped.
			createAllTables(db, false);
		}
	}

	/** WARNING: Drops all table on Upgrade! Use only during development. */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO",
					"Upgrading schema from version " + oldVersion + " to "
							+ newVersion + " by dropping all tables");
			// ifExists is true so that a name with no table yet does not stop the drop; onCreate
			// then recreates every table empty.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	/**
	 * One DAO class serves every table, so each registration also carries a table name;
	 * MappingDaoSession looks its configuration up by class and then by that name.
	 */
	public MappingDaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_BOOKMARK);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_CALENDAR);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_CARDCONTACT);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_CGROUP);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_CLOUDCONTACT);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_CONTACTS_PHOTO_DOWN);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_CONTACTS_PHOTO_UP);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_CONTACTS);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_SHARECONTACTS);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_SHARECGROUP);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_CRECORD);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_NOTE);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_NOTEC);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_PHOTO);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_AUDIO);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_SMS);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_COOLTVPHOTO);
		registerDaoClass(MappingDao.class,
				MappingDao.TABLENAME_MAPPINGS_BOOKMARK);
		registerDaoClass(MappingDao.class,
				MappingDao.TABLENAME_MAPPINGS_CALENDAR);
		registerDaoClass(MappingDao.class,
				MappingDao.TABLENAME_MAPPINGS_CARDCONTACT);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_MAPPINGS_CGROUP);
		registerDaoClass(MappingDao.class,
				MappingDao.TABLENAME_MAPPINGS_CLOUDCONTACT);
		registerDaoClass(MappingDao.class,
				MappingDao.TABLENAME_MAPPINGS_CONTACTS);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_MAPPINGS_CRECORD);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_MAPPINGS_NOTE);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_MAPPINGS_NOTEC);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_MAPPINGS_PHOTO);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_MAPPINGS_AUDIO);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_MAPPINGS_SMS);
		registerDaoClass(MappingDao.class,
				MappingDao.TABLENAME_MAPPINGS_COOLTVPHOTO);
		registerDaoClass(MappingDao.class,
				MappingDao.TABLENAME_SYNCSTATUS_BOOKMARK);
		registerDaoClass(MappingDao.class,
				MappingDao.TABLENAME_SYNCSTATUS_CALENDAR);
		registerDaoClass(MappingDao.class,
				MappingDao.TABLENAME_SYNCSTATUS_CARDCONTACT);
		registerDaoClass(MappingDao.class,
				MappingDao.TABLENAME_SYNCSTATUS_CGROUP);
		registerDaoClass(MappingDao.class,
				MappingDao.TABLENAME_SYNCSTATUS_CLOUDCONTACT);
		registerDaoClass(MappingDao.class,
				MappingDao.TABLENAME_SYNCSTATUS_CONTACTS);
		registerDaoClass(MappingDao.class,
				MappingDao.TABLENAME_SYNCSTATUS_CRECORD);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_SYNCSTATUS_NOTE);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_SYNCSTATUS_NOTEC);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_SYNCSTATUS_PHOTO);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_SYNCSTATUS_AUDIO);
		registerDaoClass(MappingDao.class, MappingDao.TABLENAME_SYNCSTATUS_SMS);
		registerDaoClass(MappingDao.class,
				MappingDao.TABLENAME_SYNCSTATUS_COOLTVPHOTO);

	}

	@Override
	public MappingDaoSession newSession(String tableanme) {
		// Opens a session over one named table with a session-wide identity scope, so loading the
		// same key twice in that session yields the same Mapping object.
		return new MappingDaoSession(db, IdentityScopeType.Session,
				daoConfigMap, tableanme);
	}

	@Override
	public MappingDaoSession newSession(IdentityScopeType type, String tablename) {
		// Same as the overload above, but the caller chooses the identity scope, for example
		// IdentityScopeType.None to load entities without caching them.
		return new MappingDaoSession(db, type, daoConfigMap, tablename);
	}

	public void restoredb() {
		// Dropping first means createAllTables with false cannot meet an existing table;
		// afterwards every table exists and is empty.
		dropAllTables(db, true);
		createAllTables(db, false);

	}

	/**
	 * The flag reaches createTable as ifNotExists: true leaves an existing table untouched, and
	 * false makes it throw SQLException.
	 */
	public void createsingledb(boolean ifExists, String TABLENAME) {
		MappingDao.createTable(db, ifExists, TABLENAME);
	}

	public static Map<String, String> getAllMappingData(SQLiteDatabase db) {
		// SQLite matches table names without regard to case, so BOOKMARK reads the bookmark table;
		// every row is returned, in no requested order.
		Cursor cursor = db.query("BOOKMARK", null, null, null, null, null, null);
		// Because _KEY is the primary key, each key appears once and no map entry overwrites
		// another; a NULL _VALUE becomes a null map value.
		Map<String, String> mappingmap = new HashMap();
		while (cursor.moveToNext()) {
			String _key = cursor.getString(cursor.getColumnIndex("_KEY"));
			String _value = cursor.getString(cursor.getColumnIndex("_VALUE"));
			mappingmap.put(_key, _value);
			// Each pair is logged at debug level as key@value, so every stored value reaches the
			// log.
			Log.d("MappingDebug", _key + "@" + _value);

		}
		cursor.close();

		return mappingmap;
	}

	public static void insertAllMappping(SQLiteDatabase db,
			Map<String, String> mappingmap2) {
		// One ContentValues is reused; both columns are put on every pass, so nothing carries over
		// from the previous entry, and an empty map inserts no rows.
		ContentValues values = new ContentValues();
		for (Map.Entry<String, String> temp : mappingmap2.entrySet()) {
			Log.d("MappingDebug", temp.getKey() + "@1_" + temp.getValue());
			values.put("_KEY", temp.getKey());
			values.put("_VALUE", temp.getValue());
			// SQLiteDatabase.insert returns -1 for a failed row instead of throwing, so a key
			// already present keeps its stored value and the loop moves on to the next entry.
			db.insert("BOOKMARK", null, values);

		}

	}
}
