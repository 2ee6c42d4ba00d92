/*
 * Keeps login data for the account in a local SQLite database. The user_online table holds a
 * single preferred ticket row (user, password encrypted by DESEncoder, uid, ticket). The user_info
 * table holds per-uid name/value items encrypted with the uid, and meta_data holds plain
 * name/value settings. Public methods that touch storage synchronize on this instance, open a
 * readable or writable database from the helper, delegate to a private method taking that
 * SQLiteDatabase, and close it in a finally block. Private query and write helpers catch
 * Throwable, log it and report failure as false or null instead of throwing. Replacing data is
 * done as delete-then-insert, and multi-row inserts run in one transaction ended by commit.
 */
package com.zalrelor.uac.android.service.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.provider.TKTEntity;
import com.zalrelor.uac.android.common.util.DESEncoder;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.util.Iterator;
import java.util.Set;

/**
 * uac本地数据库
 * 
 *
 */
public class Sqlite3Provider extends SQLiteOpenHelper implements Provider {

	private static final String TAG = "Sqlite3Provider";
	private static final String DATABASE_NAME = "uac.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which rebuilds every table; only
	 * the preferred ticket and metadata are carried over, and only from versions 3 and below.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String TABLE_ONLINE = "user_online";
	private static final String TABLE_USERINFO = "user_info";
	private static final String TABLE_METADATA = "meta_data";
	/**
	 * Column names shared by the tables: user_online uses user, pwd, preferred, uid, rtkt and
	 * expireInMillis; user_info uses uid, name and value; meta_data uses name and value.
	 */
	public static final String COLUMN_USER = "user";
	public static final String COLUMN_PWD = "pwd";
	public static final String COLUMN_PREFERRED = "preferred";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_RTKT = "rtkt";
	public static final String COLUMN_EXPIREINMILLIS = "expireInMillis";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_VALUE = "value";

	/**
	 * Created lazily by get and never reset, so every caller shares one helper and one monitor for
	 * the synchronized blocks below.
	 */
	private static Sqlite3Provider provider = null;
	/**
	 * Synchronized so two first callers cannot build two helpers; the application context is
	 * stored so the singleton does not keep a reference to the caller's own context.
	 */
	public synchronized static Sqlite3Provider get(Context context) {
		if (provider == null) {
			Context bctx = context.getApplicationContext();
			provider = new Sqlite3Provider(bctx);
		}
		return provider;
	}

	/**
	 * Private so instances come only from get; the null factory selects the default cursor type.
	 */
	private Sqlite3Provider(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Drops and recreates all three tables, discarding their rows; returns true whenever it
	 * returns, since failures surface as exceptions from execSQL. Each _id is an INTEGER PRIMARY
	 * KEY and so is the SQLite rowid, which is why the insert helpers treat a positive return as
	 * success.
	 */
	private boolean recreateTables(SQLiteDatabase db) {
		// drop old data
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ONLINE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERINFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_METADATA);
		
		// create tables
		StringBuffer cbuilder = null;
		cbuilder = new StringBuffer();
		cbuilder.append("CREATE TABLE ").append(TABLE_ONLINE).append(" (")
				.append(COLUMN_ID).append(" INTEGER PRIMARY KEY, ")
				.append(COLUMN_USER).append(" TEXT, ").append(COLUMN_PWD)
				.append(" TEXT, ").append(COLUMN_PREFERRED).append(" INTEGER, ")
				.append(COLUMN_UID).append(" TEXT, ").append(COLUMN_RTKT)
				.append(" TEXT, ").append(COLUMN_EXPIREINMILLIS)
				.append(" TEXT").append(");");
		db.execSQL(cbuilder.toString());
		
		cbuilder = new StringBuffer();
		cbuilder.append("CREATE TABLE ").append(TABLE_USERINFO).append(" (")
				.append(COLUMN_ID).append(" INTEGER PRIMARY KEY, ")
				.append(COLUMN_UID).append(" TEXT, ").append(COLUMN_NAME)
				.append(" TEXT, ").append(COLUMN_VALUE).append(" TEXT")
				.append(");");
		db.execSQL(cbuilder.toString());

		cbuilder = new StringBuffer();
		cbuilder.append("CREATE TABLE ").append(TABLE_METADATA).append(" (")
				.append(COLUMN_ID).append(" INTEGER PRIMARY KEY, ")
				.append(COLUMN_NAME).append(" TEXT, ").append(COLUMN_VALUE)
				.append(" TEXT").append(");");
		db.execSQL(cbuilder.toString());
		return true;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		recreateTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion != oldVersion) {
			long millis = System.currentTimeMillis();
			LOG.d(TAG, "[db:" + db.hashCode() + "][ov:" + oldVersion + "][nv:"
					+ newVersion + "] on upgrade ...");
			RTKTEntity preferRTKT = null;
			Bundle metas = null;
			// Old data must be read before recreateTables deletes it. Example: upgrading 3 to 4
			// reads the preferred row and all meta_data rows from the old tables, rebuilds, then
			// writes them into the new ones.
			if (oldVersion <= 3) {
				preferRTKT = getRTKTEntityV2(db);
				metas = getMetasV2(db);
			}
			// drop old data
			recreateTables(db);
			// The V2 readers return null on an empty table or on any error, in which case the
			// upgrade still finishes, just with empty tables.
			if (preferRTKT != null) {
				insertRTKT(db, preferRTKT);
			}
			if (metas != null) {
				insertMetas(db, metas);
			}
			millis = System.currentTimeMillis() - millis;
			LOG.i(TAG, "[db:" + db.hashCode() + "][rtkt:" + preferRTKT
					+ "][meta:" + metas + "][millis:" + millis
					+ "] import rtkt and metas ...");
		}
	}

	// 获取version V2 的默认本地票据
	private RTKTEntity getRTKTEntityV2(SQLiteDatabase db) {
		// Reads the pre-4 preferred row, taking the ticket from a column named sid rather than
		// rtkt; the password is decrypted with the user name so insertRTKT can re-encrypt it for
		// the new table.
		RTKTEntity entity = null;
		Cursor cursor = null;
		try {
			cursor = db.query("user_online", null, "preferred=?", new String[] { "1" }, null, null, null);
			if (cursor != null) {
				// Several preferred rows are only logged; the first one is used.
				if (cursor.getCount() > 1) {
					LOG.w(TAG, "there're " + cursor.getCount() + " preferred local rtkts");
				}
				if (cursor.moveToFirst()) {
					String user = cursor.getString(cursor
							.getColumnIndex(COLUMN_USER));
					String pwd = DESEncoder.decB64(cursor.getString(cursor
							.getColumnIndex(COLUMN_PWD)), user);
					String uid = cursor.getString(cursor
							.getColumnIndex(COLUMN_UID));
					String rtkt = cursor.getString(cursor
							.getColumnIndex("sid"));
					entity = new RTKTEntity(user, pwd, uid, rtkt);
				} else {
					entity = null;
					LOG.w(TAG, "there's no preferred local rtkt");
				}
			}
		} catch (Throwable t) {
			LOG.e(TAG, "[db:" + db.hashCode() + "] get prefer rtkt(V2) failed(Throwable)", t);
			entity = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entity;
	}

	// 获取version V2 的元数据
	private Bundle getMetasV2(SQLiteDatabase db) {
		// Collects every old meta_data row into a Bundle, reading names from a column called key;
		// returns null when the table is empty or the read fails, which onUpgrade treats as
		// nothing to import.
		Bundle metas = null;
		Cursor cursor = null;
		try {
			cursor = db.query("meta_data", null, null, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					metas = new Bundle();
					do {
						String k = cursor.getString(cursor
								.getColumnIndex("key"));
						String v = cursor.getString(cursor
								.getColumnIndex(COLUMN_VALUE));
						metas.putString(k, v);
					} while (cursor.moveToNext());
				}
			}
		} 
		catch (Throwable t) {
			LOG.e(TAG, "[db:" + db.hashCode() + "] get metas(V2) failed(Throwable)", t);
		}
		finally { 
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return metas;
	}

	/**
	 * Inserts each Bundle entry as a new meta_data row inside one transaction. The first insert
	 * that returns no row id stops the loop and leaves the transaction unmarked, so commit rolls
	 * back every row of this call. Example: with three keys and a failing second insert, the
	 * result is false and no rows remain.
	 */
	private boolean insertMetas(SQLiteDatabase db, Bundle metas) {
		boolean retval = true;
		ContentValues values = new ContentValues();
		Set<String> keys = metas.keySet();
		try {
			db.beginTransaction();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				values = new ContentValues();
				String v = metas.getString(key);
				values.put(COLUMN_NAME, key);
				// When TextUtils.isEmpty(v) holds, the value column is left unset and stored as
				// NULL.
				if (!TextUtils.isEmpty(v)) {
					values.put(COLUMN_VALUE, v);
				}
				long ret = db.insert("meta_data", null, values);
				if (ret <= 0) {
					retval = false;
					LOG.w(TAG, "[values:" + values + "] add metas failed");
					break;
				}
			}
			if (retval) {
				db.setTransactionSuccessful();
			}
		} catch (Throwable t) {
			retval = false;
			LOG.e(TAG, "[db:" + db.hashCode() + "][bundle:" + metas + "] add metas failed(Throwable)", t);
		} finally {
			// In finally so endTransaction pairs with beginTransaction on every path; it commits
			// only if setTransactionSuccessful was reached.
			commit(db);
		}
		return retval;
	}

	@Override
	public boolean getMetaBoolean(String name, boolean defaultValue) {
		// A stored value counts as true only when it equals "1", which putMetaBoolean writes for
		// true; a missing name returns defaultValue. Example: a stored "0" gives false even if
		// defaultValue is true.
		boolean retval = false;
		synchronized (this) {
			SQLiteDatabase db = getReadableDatabase();
			try {
				// Presence is checked first because getMeta returns null both for a missing row
				// and for a failed read.
				if (isMetaPresent(db, name)) {
					String value = getMeta(db, name);
					retval = TextUtils.equal("1", value);
				}else {
					retval = defaultValue;
				}
			} finally {
				close(db);
			}
		}
		return retval;
	}

	@Override
	public boolean putMetaBoolean(String name, boolean value) {
		// Deleting existing rows before the insert keeps at most one row per name; if the insert
		// then fails the name is absent, and getMetaBoolean returns its default.
		String v = value ? "1" : "0";
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				removeMeta(db, name);
				return putMeta(db, name, v);
			} finally {
				close(db);
			}
		}
	}

	@Override
	public boolean removeMetaBoolean(String name) {
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				return removeMeta(db, name);
			} finally {
				close(db);
			}
		}
	}

	/**
	 * Returns the value of the first row with this name, or null when none matches or the query
	 * throws; the column parameter holds a meta name, not a column name.
	 */
	private String getMeta(SQLiteDatabase db, String column) {
		String retval = null;
		Cursor cursor = null;
		try {
			cursor = db.query("meta_data", new String[] { COLUMN_VALUE }, COLUMN_NAME + "=?", new String[] { column }, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 1) {
					LOG.w(TAG, "[name:" + column + "] there're "+ cursor.getCount() + " meta datas");
				}
				if (cursor.moveToFirst()) {
					retval = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
				} else {
					retval = null;
					LOG.w(TAG, "[name:" + column + "] there's no meta data");
				}
			}
		} catch (Throwable t) {
			LOG.e(TAG, "[db:" + db.hashCode() + "][name:" + column + "] get meta data failed(Throwable)", t);
			retval = null;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return retval;
	}

	/**
	 * True when at least one row has the name; a query error is logged and reported as absent.
	 */
	private boolean isMetaPresent(SQLiteDatabase db, String column) {
		Cursor cursor = null;
		try {
			cursor = db.query("meta_data", null, COLUMN_NAME + "=?", new String[] { column }, null, null, null);
			return (cursor != null && cursor.getCount() > 0);
		} catch (Throwable t) {
			LOG.e(TAG, "[db:" + db.hashCode() + "][name:" + column + "] query meta data failed(Throwable)", t);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * Inserts without removing earlier rows, so callers delete the name first to avoid duplicates.
	 */
	private boolean putMeta(SQLiteDatabase db, String name, String value) {
		boolean ret = false;
		ContentValues values = new ContentValues();
		try {
			values.put(COLUMN_NAME, name);
			values.put(COLUMN_VALUE, value);
			ret = (db.insert("meta_data", null, values) > 0);
			if (!ret) {
				LOG.e(TAG, "[name:" + name + "][value:" + value + "] put meta failed");
			}
		} catch (Throwable t) {
			ret = false;
			LOG.e(TAG, "[db:" + db.hashCode() + "][name:" + name + "][value:" + value + "] put meta failed(Throwable)", t);
		}
		return ret;
	}

	/**
	 * The delete count is ignored, so this returns true even when no row matched; only a thrown
	 * error gives false.
	 */
	private boolean removeMeta(SQLiteDatabase db, String name) {
		boolean retval = true;
		try {
			db.delete("meta_data", COLUMN_NAME + "=?", new String[] { name });
		} catch (Throwable t) {
			retval = false;
			LOG.e(TAG, "[db:" + db.hashCode() + "][name:" + name + "] remove meta failed(Throwable)", t);
		}
		return retval;
	}

	@Override
	public RTKTEntity getRTKT() {
		synchronized (this) {
			SQLiteDatabase db = getReadableDatabase();
			try {
				return getRTKTEntity(db);
			} finally {
				close(db);
			}
		}
	}

	/**
	 * Builds the entity from the first preferred row, decrypting pwd with that row's user name;
	 * returns null when no preferred row exists or anything throws. putRTKT and updateUser empty
	 * the table before inserting, so through these methods at most one row exists.
	 */
	private RTKTEntity getRTKTEntity(SQLiteDatabase db) {
		RTKTEntity entity = null;
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_ONLINE, null, COLUMN_PREFERRED + "=?", new String[] { "1" }, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 1) {
					LOG.w(TAG, "there're " + cursor.getCount() + " preferred rtkts");
				}
				if (cursor.moveToFirst()) {
					String user = cursor.getString(cursor.getColumnIndex(COLUMN_USER));
					String pwd = DESEncoder.decB64(cursor.getString(cursor.getColumnIndex(COLUMN_PWD)), user);
					String uid = cursor.getString(cursor.getColumnIndex(COLUMN_UID));
					String rtkt = cursor.getString(cursor.getColumnIndex(COLUMN_RTKT));
					entity = new RTKTEntity(user, pwd, uid, rtkt);
					LOG.i(TAG, "get rtkt (" + entity + ")");
				} else {
					entity = null;
					LOG.w(TAG, "there's no preferred rtkt");
				}
			}
		} catch (Throwable t) {
			LOG.e(TAG, "[db:" + db.hashCode() + "] get preferred rtkt failed(Throwable)", t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entity;
	}

	@Override
	public RTKTEntity getDefaultRTKT() {
		// Storage does not back this call; it only logs and returns null, as does syncRTKT.
		LOG.w(TAG, "[method:getDefaultRTKT] unsupported, nothing to do");
		return null;
	}

	@Override
	public RTKTEntity syncRTKT() {
		LOG.w(TAG, "[method:syncRTKT] unsupported, nothing to do");
		return null;
	}

	@Override
	public boolean putRTKT(RTKTEntity rtkt) {
		boolean ret;
		// A null entity is refused before any database is opened.
		if (rtkt == null) {
			LOG.e(TAG, "put rtkt failed(illegal paramter)");
			ret = false;
		} else {
			synchronized (this) {
				SQLiteDatabase db = getWritableDatabase();
				try {
					// The table is emptied first so the new row is the only preferred one; if the
					// insert then fails, the previous ticket is already gone.
					clearRTKT(db);
					ret = insertRTKT(db, rtkt);
				} finally {
					close(db);
				}
			}
		}
		return ret;
	}

	/**
	 * Always sets preferred to 1, the only value getRTKTEntity reads back; expireInMillis is not
	 * written.
	 */
	private boolean insertRTKT(SQLiteDatabase db, RTKTEntity rtkt) {
		boolean ret;
		ContentValues values = new ContentValues();
		try {
			values.put(COLUMN_UID, rtkt.getUID());
			values.put(COLUMN_PREFERRED, 1);
			values.put(COLUMN_USER, rtkt.getUser());
			// the password is encrypted with the user name as key
			String pwd = DESEncoder.encB64(rtkt.getPwd(), rtkt.getUser());
			values.put(COLUMN_PWD, pwd);
			values.put(COLUMN_RTKT, rtkt.getRTKT());
			ret = (db.insert("user_online", null, values) > 0);
			if (ret) {
				LOG.i(TAG, "[rtkt:" + rtkt + "] insert rtkt ok");
			} else {
				LOG.e(TAG, "[rtkt:" + rtkt + "] insert rtkt failed");
			}
		} catch (Throwable t) {
			ret = false;
			LOG.e(TAG, "[db:" + db.hashCode() + "][rtkt:" + rtkt + "] insert rtkt failed(Throwable)", t);
		}
		return ret;
	}

	@Override
	public boolean clearRTKT() {
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				return clearRTKT(db);
			} finally {
				close(db);
			}
		}
	}

	/**
	 * Deletes every user_online row, preferred or not; true unless delete throws, including when
	 * the table was already empty.
	 */
	private boolean clearRTKT(SQLiteDatabase db) {
		boolean ret = true;
		try {
			db.delete(TABLE_ONLINE, null, null);
			LOG.i(TAG, "clear rtkt ok");
		} catch (Throwable t) {
			ret = false;
			LOG.e(TAG, "[db:" + db.hashCode() + "] clear rtkt failed(Throwable)", t);
		}
		return ret;
	}

	@Override
	public boolean updatePwd(String user, String pwd) {
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				return updatePwd(db, user, pwd);
			} finally {
				close(db);
			}
		}
	}

	/**
	 * Re-encrypts the new password with the user name as key and updates every row whose user
	 * matches.
	 */
	private boolean updatePwd(SQLiteDatabase db, String user, String pwd) {
		boolean ret = true;
		ContentValues values = new ContentValues();
		try {
			String epwd = DESEncoder.encB64(pwd, user);
			values.put(COLUMN_PWD, epwd);
			int ur = db.update("user_online", values, COLUMN_USER + "=?", new String[] { user });
			// ur is the number of changed rows, so no matching user counts as failure, unlike the
			// delete helpers which succeed on zero rows.
			if((ret = ur > 0)) {
				LOG.i(TAG, "[user:" + user + "] update pwd ok");
			} else {
				LOG.e(TAG, "[user:" + user + "] update pwd failed");
			}
		} catch (Throwable t) {
			ret = false;
			LOG.e(TAG, "[db:" + db.hashCode() + "][user:" + user + "] update pwd failed(Throwable)", t);
		}
		return ret;
	}

	@Override
	public boolean updateUser(String user, String newUser) {
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				return updateUser(db, user, newUser);
			} finally {
				close(db);
			}
		}
	}

	/**
	 * Reads the preferred ticket, renames it and rewrites it through clear and insert, so the
	 * password is encrypted again under newUser. A plain column update would leave pwd encrypted
	 * under the old name while getRTKTEntity decrypts with the new one. Returns false when no
	 * preferred ticket exists.
	 */
	private boolean updateUser(SQLiteDatabase db, String user, String newUser) {
		boolean ret = false;
		RTKTEntity rtkt = getRTKTEntity(db);
		if (rtkt != null) {
			rtkt.setUser(newUser);
			clearRTKT(db);
			ret = insertRTKT(db, rtkt);
		}
		return ret;
	}

	@Override
	public TKTEntity getTKT(String serId) {
		// Ticket storage per service is not kept here: getTKT returns null, while putTKT and
		// removeTKT return true without storing or removing anything.
		LOG.w(TAG, "[method:getTKT] unsupported, nothing to do");
		return null;
	}

	@Override
	public boolean putTKT(String serId, TKTEntity tkt) {
		LOG.w(TAG, "[method:putTKT] unsupported, nothing to do");
		return true;
	}

	@Override
	public boolean removeTKT(String serId) {
		LOG.w(TAG, "[method:removeTKT] unsupported, nothing to do");
		return true;
	}

	@Override
	public String getUserItem(String uid, String name) {
		synchronized (this) {
			SQLiteDatabase db = getReadableDatabase();
			try {
				return getUserItem(db, uid, name);
			} finally {
				close(db);
			}
		}
	}

	/**
	 * Values are stored encrypted with the uid, so they are decrypted with the same uid here; with
	 * several matching rows only the first is returned.
	 */
	private String getUserItem(SQLiteDatabase db, String uid, String name) {
		String retval = null;
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_USERINFO, new String[] { COLUMN_VALUE }, COLUMN_UID + "=? AND " + COLUMN_NAME + "=?", new String[] { uid, name }, null,
					null, null);
			if (cursor != null) {
				if (cursor.getCount() > 1) {
					LOG.w(TAG, "[uid:" + uid + "][name:" + name + "] there're " + cursor.getCount() + " user items");
				}
				if (cursor.moveToFirst()) {
					String value = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
					retval = DESEncoder.decB64(value, uid);
				} else {
					retval = null;
					LOG.w(TAG, "[uid:" + uid + "][name:" + name + "] there's no user item");
				}
			}
		} catch (Throwable t) {
			retval = null;
			LOG.e(TAG, "[db:" + db.hashCode() + "][uid:" + uid + "][name:" + name + "] get user item failed(Throwable)", t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return retval;
	}

	@Override
	public boolean putUserItem(String uid, String name, String value) {
		// Delete-then-insert keeps one row per uid and name; the delete result is not checked, so
		// the return value reflects only the insert.
		boolean ret = false;
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				removeUserItem(db, uid, name);
				ret = insertUserItem(db, uid, name, value);
			} finally {
				close(db);
			}
		}
		return ret;
	}

	@Override
	public boolean removeUserItem(String uid, String name) {
		boolean ret;
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				ret = removeUserItem(db, uid, name);
			} finally {
				close(db);
			}
		}
		return ret;
	}

	/**
	 * True even when nothing matched; only a thrown error gives false.
	 */
	private boolean removeUserItem(SQLiteDatabase db, String uid, String name) {
		boolean ret = true;
		try {
			db.delete(TABLE_USERINFO, COLUMN_UID + "=? AND " + COLUMN_NAME + "=?", new String[] { uid, name });
		} catch (Throwable t) {
			ret = false;
			LOG.e(TAG, "[db:" + db.hashCode() + "][uid:" + uid + "][name:" + name + "] remove user item failed(Throwable)", t);
		}
		return ret;
	}

	private boolean insertUserItem(SQLiteDatabase db, String uid, String name, String value) {
		boolean retval = false;
		ContentValues values = new ContentValues();
		try {
			values.put(COLUMN_UID, uid);
			values.put(COLUMN_NAME, name);
			// Encrypted under the uid, matching the decryption in getUserItem and getUserInfo.
			String valueEnc = DESEncoder.encB64(value, uid);
			values.put(COLUMN_VALUE, valueEnc);
			retval = (db.insert(TABLE_USERINFO, null, values) > 0);
			if (!retval) {
				LOG.e(TAG, "[values:" + values + "] add user item failed");
			}
		} catch (Throwable t) {
			retval = false;
			LOG.e(TAG, "[db:" + db.hashCode() + "[uid:" + uid + "][name:" + name + "][value:" + value + "] insert user item failed(Throwable)", t);
		}
		return retval;
	}

	@Override
	public Bundle getUserInfo(String uid) {
		synchronized (this) {
			SQLiteDatabase db = getReadableDatabase();
			try {
				return getUserInfo(db, uid);
			} finally {
				close(db);
			}
		}
	}

	/**
	 * Gathers all rows for the uid into a Bundle, decrypting each value with the uid. Returns
	 * null, not an empty Bundle, when the uid has no rows. If decoding throws partway, the Bundle
	 * built so far is returned.
	 */
	private Bundle getUserInfo(SQLiteDatabase db, String uid) {
		Bundle userInfo = null;
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_USERINFO, null, COLUMN_UID + "=?", new String[] { uid }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					userInfo = new Bundle();
					do {
						String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
						String value = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
						userInfo.putString(name, DESEncoder.decB64(value, uid));
					} while (cursor.moveToNext());
				}
			}
		} catch (Throwable t) {
			LOG.e(TAG, "[db:" + db.hashCode() + "][uid:" + uid + "] get user info failed(Throwable)", t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userInfo;
	}

	@Override
	public boolean putUserInfo(String uid, Bundle userInfo) {
		boolean ret;
		// A null Bundle is refused before any database is opened.
		if (userInfo == null) {
			LOG.e(TAG, "put user info failed(illegal paramter)");
			ret = false;
		} else {
			synchronized (this) {
				SQLiteDatabase db = getWritableDatabase();
				try {
					// Every existing row for the uid is deleted first, so keys absent from the new
					// Bundle are dropped, not kept.
					removeUserInfo(db, uid);
					ret = insertUserInfo(db, uid, userInfo);
				} finally {
					close(db);
				}
			}
		}
		return ret;
	}

	@Override
	public boolean removeUserInfo(String uid) {
		boolean ret;
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				ret = removeUserInfo(db, uid);
			} finally {
				close(db);
			}
		}
		return ret;
	}

	private boolean removeUserInfo(SQLiteDatabase db, String uid) {
		boolean ret = true;
		try {
			// Removes all items of the uid; true even if there were none.
			db.delete(TABLE_USERINFO, COLUMN_UID + "=?", new String[] { uid });
		} catch (Throwable t) {
			ret = false;
			LOG.e(TAG, "[db:" + db.hashCode() + "][uid:" + uid + "] remove user info failed(Throwable)", t);
		}
		return ret;
	}

	/**
	 * Same transaction pattern as insertMetas: the first failed insert stops the loop, and commit
	 * then rolls back the rows of this call.
	 */
	private boolean insertUserInfo(SQLiteDatabase db, String uid, Bundle userInfo) {
		boolean ret = true;
		ContentValues values = new ContentValues();
		Set<String> keys = userInfo.keySet();
		try {
			db.beginTransaction();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				values = new ContentValues();
				String v = userInfo.getString(key);
				values.put(COLUMN_NAME, key);
				values.put(COLUMN_UID, uid);
				// Empty values are stored as an empty string and are not encrypted, while
				// insertMetas leaves such values NULL.
				if (!TextUtils.empty(v)) {
					values.put(COLUMN_VALUE, DESEncoder.encB64(v, uid));
				}else {
					values.put(COLUMN_VALUE, "");
				}
				long insertRow = db.insert(TABLE_USERINFO, null, values);
				if (insertRow <= 0) {
					ret = false;
					LOG.w(TAG, "[values:" + values + "] add user info to local failed");
					break;
				}
			}
			if (ret) {
				db.setTransactionSuccessful();
			}
		} catch (Throwable t) {
			ret = false;
			LOG.e(TAG, "[db:" + db.hashCode() + "][uid:" + uid + "][userInfo:" + userInfo + "] insert user info failed(Throwable)", t);
		} finally {
			commit(db);
		}
		return ret;
	}

	/**
	 * Ends the current transaction; it commits only when setTransactionSuccessful was called since
	 * beginTransaction, otherwise it rolls back. Errors are only logged, so this call in a finally
	 * block does not throw.
	 */
	private void commit(SQLiteDatabase db) {
		if (db != null) {
			try {
				db.endTransaction();
			} catch (Throwable t) {
				LOG.e(TAG, "[db:" + db.hashCode() + "] end transaction failed(Throwable)", t);
			}
		}
	}

	/**
	 * Called after each public operation; errors are logged and not rethrown, so a failing close
	 * cannot replace the caller's return value.
	 */
	private void close(SQLiteDatabase db) {
		if (db != null) {
			try {
				db.close();
			} catch (Throwable t) {
				LOG.e(TAG, "[db:" + db.hashCode() + "] close failed(Throwable)", t);
			}
		}
	}

}
