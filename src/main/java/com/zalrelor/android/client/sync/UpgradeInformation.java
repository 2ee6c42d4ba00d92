/*
 * exportAllInfo runs two one-off migrations in order and logs how long each takes. The first
 * copies the legacy "fnblPref" preferences and "AllowSetting" flags into the userconfig store,
 * derives slow-sync statuses, deletes the legacy file and broadcasts a configuration change. The
 * second copies eight key/value tables from the legacy database into one MappingsPreferences store
 * per table. It deletes the database only if no table failed. The exportFailed field links
 * exportMappings to upgradeMappingConfigure.
 */
package com.zalrelor.android.client.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.MappingsPreferences;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.dao.UserInfoPreferences;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Moves legacy "fnblPref" settings and "gallavio.db" mapping tables into the current preference
 * stores.
 */
public class UpgradeInformation {

	private String Tag = "UpgradeInformation";
	/**
	 * Reset at the start of upgradeMappingConfigure and set by exportMappings. It decides whether
	 * the legacy database is deleted afterwards.
	 */
	private boolean exportFailed = false;
	UserInfoPreferences userInfoPreferences = null;

	public UpgradeInformation(Context context) {
		userInfoPreferences = new UserInfoPreferences(context, "userinfo");
	}

	/**
	 * 保存服务同步数据到本地
	 * 
	 * @param context
	 * 
	 */
	public void exportAllInfo(Context context) {
		long startTime = System.currentTimeMillis();
		upgradeUserConfigure(context);
		upgradeMappingConfigure(context);
		long costTime = System.currentTimeMillis() - startTime;
		Log.info(Tag, "exportAllInfo cost time is" + costTime);
	}

	 void upgradeUserConfigure(Context context) {
		long startTime = System.currentTimeMillis();
		// When the legacy preferences file is absent, the whole block is skipped, including the
		// delete and the broadcast.
		if (isFileExits(context,"fnblPref.xml")) {
			Log.info(Tag, "need upgradeUserConfigure");
			UserConfigurePreferences userConfigurePreferences = new UserConfigurePreferences(context, "userconfig");
			// The store is cleared first, so values from before the migration do not mix with the
			// copied entries.
			userConfigurePreferences.clear();
			SharedPreferences mShared = context.getSharedPreferences("fnblPref",Context.MODE_MULTI_PROCESS);
			Map<String, ?> all = mShared.getAll();
			
			userConfigurePreferences.putAll(all);
			try {
				// A nonzero contact timestamp such as "1500" sets both the contact and
				// contact-group slow statuses to 128. "0" or an empty value sets neither. A value
				// that does not parse as a long, or is not a String, throws and is logged, and the
				// remaining checks in this try block are skipped.
				if (all != null
						&& (!TextUtils.isEmpty((String) all
								.get(CONTACT_TIMESTAMP_KEY)))
						&& (0 != Long.parseLong((String) all
								.get(CONTACT_TIMESTAMP_KEY)))) {
					userConfigurePreferences.putInt(SLOW_CONTACT_STATUS_KEY,
							128);
					userConfigurePreferences.putInt(
							SLOW_CONTACT_GROUP_STATUS_KEY,
							128);
				}
				// A nonzero group timestamp on its own sets only the group status.
				if (all != null
						&& (!TextUtils.isEmpty((String) all
								.get(CONTACT_GROUP_TIMESTAMP_KEY)))
						&& (0 != Long.parseLong((String) all
								.get(CONTACT_GROUP_TIMESTAMP_KEY)))) {
					userConfigurePreferences.putInt(
										SLOW_CONTACT_GROUP_STATUS_KEY,
										128);
				}
			} catch (Exception e) {
				Log.error(Tag, "load userconfigure info error", e);
			}

			try {
				SharedPreferences preferences = context.getSharedPreferences(
						"AllowSetting", Context.MODE_MULTI_PROCESS);
				String allow = preferences.getString("allow", "false");
				String allowFlag = preferences.getString("allowFlag", "false");
				// Only the exact string "true" stores true; a missing key falls back to "false".
				if (allow.equals("true")) {
					userConfigurePreferences.putBoolean("localEnableStatus",
							true);
				} else {
					userConfigurePreferences.putBoolean("localEnableStatus",
							false);
				}

				if (allowFlag.equals("true")) {
					userConfigurePreferences.putBoolean(
							"isRccStatusUploadSucess", true);
				} else {
					userConfigurePreferences.putBoolean(
							"isRccStatusUploadSucess", false);
				}

			} catch (Exception e) {
				Log.error(Tag, "load AllowSetting info error", e);
			}
			try {
				File delFile = new File("/data/data/com.android.coolwind/shared_prefs/fnblPref.xml");
				// A failure here is only logged, and the broadcast below is still sent.
				delFile.delete();
			} catch (Exception e) {
				Log.error(Tag, "deletefile ", e);
			}
			
			context.sendBroadcast(new Intent("com.zalrelor.android.sync.CONFIGURATION_CHANGED"));
			long costTime = System.currentTimeMillis() - startTime;
			Log.info(Tag, "upgradeUserConfigure cost time is" + costTime);
		}

	}

	void upgradeMappingConfigure(Context context) {
		long startTime = System.currentTimeMillis();
		exportFailed = false;
		// The database directory is found by replacing "files" with "databases" in the files
		// directory path. For example, "/data/app/files" becomes "/data/app/databases/", and
		// "gallavio.db" is appended to it.
		if (isDBExits(context,"gallavio.db")) {
			Log.info(Tag, "need upgradeMapping");
			String dbPattern = "databases";
			String path = context.getFilesDir().getAbsolutePath();
			String aimStr = "files";
			String dbPath = path.replace(aimStr, dbPattern);

			dbPath += File.separator;
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbPath
					+ "gallavio.db", null);

			String table = "cgroup";
			// Each table is exported into its own store named after the table. A failure in one
			// table does not stop the tables after it.
			exportMappings(context, db, table);
			table = "contacts";
			exportMappings(context, db, table);
			table = "calendar";
			exportMappings(context, db, table);
			table = "crecord";
			exportMappings(context, db, table);
			table = "sms";
			exportMappings(context, db, table);
			table = "note";
			exportMappings(context, db, table);
			table = "photo";
			exportMappings(context, db, table);
			table = "cardcontact";
			exportMappings(context, db, table);
			try {
				db.close();

			} catch (Exception e) {
				Log.info(Tag, e.getMessage());
			}
		}
		// Runs whether or not the database existed, unless a table failed to export.
		try {
			if (!exportFailed) {
				context.deleteDatabase("gallavio.db");
			}

		} catch (Exception e) {
			Log.error(Tag, "deleteDatabase", e);
		}

		long costTime = System.currentTimeMillis() - startTime;
		Log.info(Tag, "upgradeMappingConfigure cost time is" + costTime);
	}

	/**
	 * Rows are read in ascending numeric order of _key, and the LinkedHashMap keeps that order.
	 * The store is written even when the map is empty or the query failed partway, in which case
	 * it holds only the rows read before the failure.
	 */
	public Map<String, ?> exportMappings(Context context, SQLiteDatabase db,
			String tableName) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

		Cursor c = null;
		try {

			c = db.query(tableName, new String[] { "_key", "_value" }, null,
					null, null, null, "cast ( " + "_key" + " as long ) ASC ");

			if (c != null && c.moveToFirst()) {
				do {
					map.put(c.getString(c.getColumnIndex("_key")),
							c.getString(c.getColumnIndex("_value")));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.error(Tag, "getAll  error:", e);
			// A table the legacy database never had is nothing to export.
			if (e.getMessage() == null || !e.getMessage().contains("no such table")) {
				exportFailed = true;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		MappingsPreferences mappingsPreferences = new MappingsPreferences(
				context, tableName);
		mappingsPreferences.putAll(map);
		return map;
	}

	public boolean isDBExits(Context context, String dbName) {
		// Resolves the name through the context's database path, while isFileExits below checks a
		// fixed absolute shared_prefs path.
		File databaseFile = context.getDatabasePath(dbName);
		return databaseFile.exists();
	}

	public boolean isFileExits(Context context,String fileName){
		File file = new File("/data/data/com.android.coolwind/shared_prefs/"+fileName);
		if(file.exists()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Key names used both to read the legacy timestamps and to write the derived slow-sync
	 * statuses.
	 */
	private final static String CONTACT_TIMESTAMP_KEY = "SYNC_SOURCE_TIMESTAMP-1";
	private final static String CONTACT_GROUP_TIMESTAMP_KEY = "SYNC_SOURCE_TIMESTAMP-8";
	private final static String SLOW_CONTACT_STATUS_KEY = "SLOW_SYNC_SOURCE_STATUS-1";
	private final static String SLOW_CONTACT_GROUP_STATUS_KEY = "SLOW_SYNC_SOURCE_STATUS-8";
}
