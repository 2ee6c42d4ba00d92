/*
 * Creates and rebuilds tables for several SQLite files through one SQLiteOpenHelper subclass. The
 * file name given at construction decides which group of tables onCreate builds, and which
 * onUpgrade drops and builds again. Statements are joined from Columns fragments and run with
 * execSQL. Creates use IF NOT EXISTS and drops use IF EXISTS, so repeating either is harmless. For
 * the mapping file, the set of tables depends on sources enabled at runtime, looked up through
 * AndroidCustomization and ConfigureUtil.
 */
package com.zalrelor.android.sync.provider.preferences;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalrelor.android.dao.configration.ConfigureUtil;
import com.zalrelor.android.dao.configration.AndroidCustomization;

import java.util.Enumeration;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Only one instance is held for the whole process. After the first getInstance call, later
	 * calls with another name or version still return the first file's helper.
	 */
	private static DatabaseHelper sInstance = null;
	/**
	 * Set once in the constructor. It is the only thing that decides which branch onCreate and
	 * onUpgrade take.
	 */
	private String mDbName;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mDbName = name;
	}

	/**
	 * Synchronized so that two threads making the first call cannot create two helpers. The
	 * arguments take effect only on that first call.
	 */
	public static synchronized DatabaseHelper getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		if (sInstance == null) {
			sInstance = new DatabaseHelper(context, name, factory, version);
		}
		return sInstance;
	}

	/**
	 * SQLiteOpenHelper calls this when the file has no schema yet. "cloudcontacts.db" is matched
	 * by a literal because Columns has no constant for it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (Columns.MAPPING_DB_NAME.equals(mDbName)) {
			createMappingTables(db);
		} else if (Columns.HISTORYRECORD_DB_NAME.equals(mDbName)) {
			createHistoryRecordTables(db);
		} else if (Columns.USERINFO_DB_NAME.equals(mDbName)) {
			createUserinfoTables(db);
		} else if (Columns.USERCONFIGURE_DB_NAME.equals(mDbName)) {
			createUserconfigureTables(db);
		}else if(Columns.HTTP_DB_NAME.equals(mDbName)){
			createHttpTables(db);
		}else if("cloudcontacts.db".equals(mDbName)){
			createContactsTables(db);
		}

	}

	/**
	 * Acts only when the stored version is below the requested one. Each branch drops the file's
	 * tables and creates them again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int from, int to) {
		// Each drop runs before the matching create because the creates use IF NOT EXISTS: an old
		// table left in place would keep its old schema. For example, going from version 1 to 2 on
		// userinfo.db empties and rebuilds the userinfo table.
		if (from < to && db != null) {
			if (Columns.MAPPING_DB_NAME.equals(mDbName)) {
				dropMappingTables(db);
				createMappingTables(db);
			} else if (Columns.HISTORYRECORD_DB_NAME.equals(mDbName)) {
				dropHistroyRecordTables(db);
				createHistoryRecordTables(db);
			} else if (Columns.USERINFO_DB_NAME.equals(mDbName)) {
				dropUserinfoTables(db);
				createUserinfoTables(db);
			} else if (Columns.USERCONFIGURE_DB_NAME.equals(mDbName)) {
				dropUserConfigureTables(db);
				createUserconfigureTables(db);
			}else if("cloudcontacts.db".equals(mDbName)){
				dropCloudContactsTables(db);
				createContactsTables(db);
			}else if(Columns.HTTP_DB_NAME.equals(mDbName)){
				dropHttpTables(db);
				createHttpTables(db);
			}
		}

	}

	/**
	 * Walks every enabled source id and resolves it to a name; ids that resolve to null or "" are
	 * skipped. A source named "sms" yields the tables sms, mappings_sms and syncstatus_sms, each
	 * with an index. "contacts" also adds contacts_photo_down and contacts_photo_up.
	 */
	private void createMappingTables(SQLiteDatabase db) {
		final ConfigureUtil instance = ConfigureUtil.getInstance();
		Enumeration availableSources = AndroidCustomization.getInstance().getAvailableSources();
		Object obj = null;
		String idtosource;
		while (availableSources.hasMoreElements()) {
			obj = availableSources.nextElement();
			idtosource = instance.getSourceNameById(obj.toString());
			if (!TextUtils.isEmpty(idtosource)) {
				doCreateMappingTable(db, idtosource);
				if("contacts".equals(idtosource)){
					doCreateContactsPhotoTable(db, Columns.ContactsPhotoColumns.CONTACTSPHOTO_DOWN_TABLE);
					doCreateContactsPhotoTable(db, Columns.ContactsPhotoColumns.CONTACTSPHOTO_UP_TABLE);
				}
				doCreateMappingTable(db, "mappings_" + idtosource);
				doCreateMappingTable(db, "syncstatus_" + idtosource);
			}
		}

	}
	
	/**
	 * Same key/value layout as doCreateMappingTable, except that _value is TEXT NOT NULL and no
	 * index is created. A null db makes this a no-op.
	 */
	private void createUserinfoTables(SQLiteDatabase db) {
		if (db != null) {
			String SQL = Columns.CREATE_IF_NOT_EXIST + Columns.UserInfoColumns.USERINFO_TABLE + Columns.SQL_LEFT_BRACKET + Columns.MappingColumns.SYNC_KEY
					+ Columns.SQL_TEXT_COMMA + Columns.MappingColumns.SYNC_VALUE + Columns.SQL_TEXT_NOT_NULL
					+ Columns.SQL_PRIMARY_KET_LEFT_BRAKCET + Columns.MappingColumns.SYNC_KEY + Columns.SQL_DOUBLE_RIGHT_BRACKET;

			db.execSQL(SQL);
		}
	}
	
	
	/**
	 * All three userconfigure.db tables share the key/value layout and get an index.
	 */
	private void createUserconfigureTables(SQLiteDatabase db) {
		doCreateMappingTable(db, Columns.UserConfigColumns.USERCONFIG_TABLE);
		doCreateMappingTable(db, Columns.UserConfigAddColumns.USERCONFIG_ADDED_TABLE);
		doCreateMappingTable(db, Columns.UserRemindColumns.USER_REMIND_TABLE);
		
	}
	
	/**
	 * _id is declared INTEGER NOT NULL and made the key through the table-level PRIMARY KEY (_id)
	 * clause. syncbegintime and syncendtime are NOT NULL, so inserts must supply both.
	 */
	private void createHistoryRecordTables(SQLiteDatabase db) {
		if (db != null) {
			String SQL = Columns.CREATE_IF_NOT_EXIST + "sync_records" + Columns.SQL_LEFT_BRACKET
					+ android.provider.BaseColumns._ID + Columns.SQL_INTEGER_NOT_NULL + "sync_type"
					+ Columns.SQL_TEXT_128 + "syncbegintime" + Columns.SQL_LONG_NOT_NULL + "syncendtime"
					+ Columns.SQL_LONG_NOT_NULL + "localaddnumber" + Columns.SQL_INTEGER_32 + "localupdatenumber"
					+ Columns.SQL_INTEGER_32 + "localdeletenumber" + Columns.SQL_INTEGER_32 + "localfailednumber"
					+ Columns.SQL_INTEGER_32 + "serveraddnumber" + Columns.SQL_INTEGER_32 + "serverupdatenumber"
					+ Columns.SQL_INTEGER_32 + "serverdeletenumber" + Columns.SQL_INTEGER_32 + "serverfailednumber"
					+ Columns.SQL_INTEGER_32 + "resquestMode" + Columns.SQL_TEXT_128 + "alterMode" + Columns.SQL_TEXT_128
					+ "status" + Columns.SQL_INTEGER_32 + "data1" + Columns.SQL_TEXT_128 + "data2"
					+ Columns.SQL_TEXT_128 + Columns.SQL_PRIMARY_KET_LEFT_BRAKCET + android.provider.BaseColumns._ID
					+ Columns.SQL_DOUBLE_RIGHT_BRACKET;

			db.execSQL(SQL);
		}

	}
	
	/**
	 * Builds the three tables of cloudcontacts.db: contacts_basic, recyle_contacts and
	 * recyle_contacts_detail.
	 */
	private void createContactsTables(SQLiteDatabase db) {
		createCloudContactsTables(db);
		createContactsRcTables(db);
		createContactsRcDetailTables(db);
	}
	
	
	/**
	 * localizerkey, purl and guid are NOT NULL, so inserts must supply them. The remaining text
	 * columns are TEXT(128) and may be left empty.
	 */
	private void createCloudContactsTables(SQLiteDatabase db) {
		if (db != null) {
			String SQL = Columns.CREATE_IF_NOT_EXIST +"contacts_basic"+ Columns.SQL_LEFT_BRACKET
						+ android.provider.BaseColumns._ID + Columns.SQL_INTEGER_NOT_NULL 
						+ "name" + Columns.SQL_TEXT_128 
						+ "localizerkey" + Columns.SQL_TEXT_NOT_NULL
						+ "tel" + Columns.SQL_TEXT_128 
						+ "purl" + Columns.SQL_TEXT_NOT_NULL
						+ "isprivate" + Columns.SQL_TEXT_128 
						+ "guid" + Columns.SQL_TEXT_NOT_NULL
						+ "data1" + Columns.SQL_TEXT_128 
						+ "data2" + Columns.SQL_TEXT_128 
						+ Columns.SQL_PRIMARY_KET_LEFT_BRAKCET + android.provider.BaseColumns._ID
						+ Columns.SQL_DOUBLE_RIGHT_BRACKET;

			db.execSQL(SQL);
		}
	}
	
	/**
	 * date and detail_id are stored as INTEGER(32); name, tel, data1 and data2 are TEXT(128).
	 */
	private void createContactsRcTables(SQLiteDatabase db) {
		if (db != null) {
			String SQL = Columns.CREATE_IF_NOT_EXIST +"recyle_contacts"+ Columns.SQL_LEFT_BRACKET
						+ android.provider.BaseColumns._ID + Columns.SQL_INTEGER_NOT_NULL 
						+ "name" + Columns.SQL_TEXT_128 
						+ "tel" + Columns.SQL_TEXT_128
						+ "date" + Columns.SQL_INTEGER_32  
						+ "detail_id" + Columns.SQL_INTEGER_32   
						+ "data1" + Columns.SQL_TEXT_128 
						+ "data2" + Columns.SQL_TEXT_128 
						+ Columns.SQL_PRIMARY_KET_LEFT_BRAKCET + android.provider.BaseColumns._ID
						+ Columns.SQL_DOUBLE_RIGHT_BRACKET;

			db.execSQL(SQL);
		}
	}
	
	/**
	 * detail_content is the only required column besides _id.
	 */
	private void createContactsRcDetailTables(SQLiteDatabase db) {
		if (db != null) {
			String SQL = Columns.CREATE_IF_NOT_EXIST +"recyle_contacts_detail"+ Columns.SQL_LEFT_BRACKET
						+ android.provider.BaseColumns._ID + Columns.SQL_INTEGER_NOT_NULL 
						+ "detail_content" + Columns.SQL_TEXT_NOT_NULL
						+ "data1" + Columns.SQL_TEXT_128 
						+ "data2" + Columns.SQL_TEXT_128 
						+ Columns.SQL_PRIMARY_KET_LEFT_BRAKCET + android.provider.BaseColumns._ID
						+ Columns.SQL_DOUBLE_RIGHT_BRACKET;

			db.execSQL(SQL);
		}
	}
	
	/**
	 * In each of the three httpinfo.db tables, _id is INTEGER PRIMARY KEY. In SQLite this makes it
	 * the rowid, so a value is assigned when an insert omits it.
	 */
	private void createHttpTables(SQLiteDatabase db){
		doCreateUploadTable(db);
		dCreateDowloadTable(db);
		doCreateDownloadTaskTable(db);
	}

	/**
	 * Drops a fixed list of names. Tables that createMappingTables builds under other names stay
	 * in place, as do the syncstatus_* and contacts_photo_* tables. Their IF NOT EXISTS creates
	 * then leave them untouched.
	 */
	private void dropMappingTables(SQLiteDatabase db) {
		doDropMappingTables(db, Columns.CalendarColumns.CALENDAR_TABLE);
		doDropMappingTables(db, Columns.CgroupColumns.CGROUP_TABLE);
		doDropMappingTables(db, Columns.ContactsColumns.CONTACTS_TABLE);
		doDropMappingTables(db, Columns.PhraseColumns.PHRASE_TABLE);
		doDropMappingTables(db, Columns.CrecordColumns.CRECORD_TABLE);
		doDropMappingTables(db, Columns.NoteColumns.NOTE_TABLE);
		doDropMappingTables(db, Columns.PhotoColumns.PHOTO_TABLE);
		doDropMappingTables(db, Columns.LocalPhotoColumns.LOCAL_PHOTO_TABLE);
		doDropMappingTables(db, Columns.SmsColumns.SMS_TABLE);
		doDropMappingTables(db, Columns.MappingsBookmartColumns.MAPPINGS_BOOKMARK_TABLE);
		doDropMappingTables(db, Columns.MappingsCalendar.MAPPINGS_CALENDAR_TABLE);
		doDropMappingTables(db, Columns.MappingsCgroupColumns.MAPPINGS_CGROUP_TABLE);
		doDropMappingTables(db, Columns.MappingsContastsColumns.MAPPINGS_CONTACTS_TABLE);
		doDropMappingTables(db, Columns.MappingsCrecordColumns.MAPPINGS_CRECORD_TABLE);
		doDropMappingTables(db, Columns.MappingsNoteColumns.MAPPINGS_NOTE_TABLE);
		doDropMappingTables(db, Columns.MappingsPhotoColumns.MAPPINGS_PHOTO_TABLE);
		doDropMappingTables(db, Columns.MappingsPhraseColumns.MAPPINGS_PHRASE_TABLE);
		doDropMappingTables(db, Columns.MappingsSmsColumns.MAPPINGS_SMS_TABLE);
		doDropMappingTables(db, Columns.MappingsConfigColumns.MAPPINGS_CONFIG_TABLE);
	}

	private void dropHistroyRecordTables(SQLiteDatabase db) {
		doDropMappingTables(db, "sync_records");
	}
	
	private void dropCloudContactsTables(SQLiteDatabase db) {
		doDropMappingTables(db, "contacts_basic");
		doDropMappingTables(db, "recyle_contacts");
		doDropMappingTables(db, "recyle_contacts_detail");
	}
	private void dropHttpTables(SQLiteDatabase db){
		doDropMappingTables(db, Columns.UploadTableColumn.HTTP_UPLOAD_TABLE);
		doDropMappingTables(db, Columns.DownloadTableColumn.HTTP_DOWNLOAD_TABLE);
		doDropMappingTables(db, Columns.DownloadTaskTableColumn.HTTP_DOWNLOAD_TASK_TABLE);
	}

	private void dropUserinfoTables(SQLiteDatabase db) {
		doDropMappingTables(db, Columns.UserInfoColumns.USERINFO_TABLE);
	}

	/**
	 * userRemind is not dropped here, so on upgrade it keeps its existing table and rows.
	 */
	private void dropUserConfigureTables(SQLiteDatabase db) {
		doDropMappingTables(db, Columns.UserConfigColumns.USERCONFIG_TABLE);
		doDropMappingTables(db, Columns.UserConfigAddColumns.USERCONFIG_ADDED_TABLE);
	}
	
	/**
	 * Creates a key/value table plus an index on (_key, _value). Both statements are guarded by IF
	 * NOT EXISTS, so calling this again for the same name leaves the existing table and index.
	 */
	public void  doCreateMappingTable(SQLiteDatabase db, String table_name) {
		String SQL;

		// A null db or a null or empty name makes this a no-op. The index name is the table name
		// plus "_index": for example, "sms" gives sms_index on sms (_key, _value). _value is
		// TEXT(128) and nullable.
		if (db != null && !TextUtils.isEmpty(table_name)) {
			SQL = Columns.CREATE_IF_NOT_EXIST + table_name + Columns.SQL_LEFT_BRACKET + Columns.MappingColumns.SYNC_KEY
					+ Columns.SQL_TEXT_COMMA + Columns.MappingColumns.SYNC_VALUE + Columns.SQL_TEXT_128
					+ Columns.SQL_PRIMARY_KET_LEFT_BRAKCET + Columns.MappingColumns.SYNC_KEY + Columns.SQL_DOUBLE_RIGHT_BRACKET;
			db.execSQL(SQL);
			SQL = "create index if not exists " + table_name + "_index" + " on " + table_name + " ( " 
					+ Columns.MappingColumns.SYNC_KEY
					+ " , " + Columns.MappingColumns.SYNC_VALUE + " )";
			db.execSQL(SQL);
		}
	}
	
	/**
	 * Differs from doCreateMappingTable only in making _value TEXT NOT NULL.
	 */
	public void  doCreateContactsPhotoTable(SQLiteDatabase db, String table_name) {
		String SQL;

		if (db != null && !TextUtils.isEmpty(table_name)) {
			SQL = Columns.CREATE_IF_NOT_EXIST + table_name + Columns.SQL_LEFT_BRACKET + Columns.MappingColumns.SYNC_KEY
					+ Columns.SQL_TEXT_COMMA + Columns.MappingColumns.SYNC_VALUE + Columns.SQL_TEXT_NOT_NULL
					+ Columns.SQL_PRIMARY_KET_LEFT_BRAKCET + Columns.MappingColumns.SYNC_KEY + Columns.SQL_DOUBLE_RIGHT_BRACKET;
			db.execSQL(SQL);
			SQL = "create index if not exists " + table_name + "_index" + " on " + table_name + " ( " 
					+ Columns.MappingColumns.SYNC_KEY
					+ " , " + Columns.MappingColumns.SYNC_VALUE + " )";
			db.execSQL(SQL);
		}
	}
	/**
	 * Unlike the create helpers, this has no null check: a null db throws NullPointerException.
	 * The name is inserted into the SQL unquoted.
	 */
	private void doDropMappingTables(SQLiteDatabase db, String table_name) {
		 String SQL = "DROP TABLE IF EXISTS " + table_name;
		db.execSQL(SQL);
	}
	
	/**
	 * The resulting column order is _id, upload_size, total_size, path, session_id, upload_host,
	 * upload_port, md5. md5 takes the NO_COMMA fragment because SQL_RIGHT_BRACKET follows it
	 * directly.
	 */
	private void doCreateUploadTable(SQLiteDatabase db){
		String SQL;
		if(db!=null){
			SQL=Columns.CREATE_IF_NOT_EXIST+Columns.UploadTableColumn.HTTP_UPLOAD_TABLE+Columns.ID_PRIMARYI_KEY
					+Columns.UploadTableColumn.UPLOAD_SIZE+Columns.SQL_LONG_COMMA
					+Columns.UploadTableColumn.TOTAL_SIZE+Columns.SQL_LONG_COMMA
					+Columns.UploadTableColumn.PATH+Columns.SQL_TEXT_COMMA
					+Columns.UploadTableColumn.SESSION_ID+Columns.SQL_TEXT_COMMA
					+Columns.UploadTableColumn.UPLOAD_HOST+Columns.SQL_TEXT_COMMA
					+Columns.UploadTableColumn.UPLOAD_PORT+Columns.SQL_INTEGER_32
					+Columns.UploadTableColumn.MD5+Columns.SQL_TEXT_NO_COMMA
					+Columns.SQL_RIGHT_BRACKET;
			db.execSQL(SQL);
		}
		
	}
	
	/**
	 * thread_id is the last column, so it takes SQL_INTEGER_32_NO_COMMA before the closing ");".
	 */
	private void dCreateDowloadTable(SQLiteDatabase db){
		String SQL;
		if(db!=null){
			SQL=Columns.CREATE_IF_NOT_EXIST+Columns.DownloadTableColumn.HTTP_DOWNLOAD_TABLE+Columns.ID_PRIMARYI_KEY
					+Columns.DownloadTableColumn.DOWNLAOD_SIZE+Columns.SQL_LONG_COMMA
					+Columns.DownloadTableColumn.TOTAL_SIZE+Columns.SQL_LONG_COMMA
					+Columns.DownloadTableColumn.URL+Columns.SQL_TEXT_COMMA
					+Columns.DownloadTableColumn.PATH+Columns.SQL_TEXT_COMMA
					+Columns.DownloadTableColumn.THREAD_ID+Columns.SQL_INTEGER_32_NO_COMMA
					+Columns.SQL_RIGHT_BRACKET;
			db.execSQL(SQL);
		}
	}
	
	/**
	 * load_size is the last column, so it takes SQL_LONG_NO_COMMA before the closing ");".
	 */
	private void doCreateDownloadTaskTable(SQLiteDatabase db){
		String SQL;
		if(db!=null){
			SQL=Columns.CREATE_IF_NOT_EXIST+Columns.DownloadTaskTableColumn.HTTP_DOWNLOAD_TASK_TABLE+Columns.ID_PRIMARYI_KEY
					+Columns.DownloadTaskTableColumn.LOCAL_ABS_PATH+Columns.SQL_TEXT_COMMA
					+Columns.DownloadTaskTableColumn.SERVER_ABS_PATH+Columns.SQL_TEXT_COMMA
					+Columns.DownloadTaskTableColumn.THUMBNAIL_URL+Columns.SQL_TEXT_COMMA
					+Columns.DownloadTaskTableColumn.ORIGNAL_URL+Columns.SQL_TEXT_COMMA
					+Columns.DownloadTaskTableColumn.TASK_NAME+Columns.SQL_TEXT_COMMA
					+Columns.DownloadTaskTableColumn.DONW_TIME+Columns.SQL_LONG_COMMA
					+Columns.DownloadTaskTableColumn.TASK_RESULT+Columns.SQL_INTEGER_32
					+Columns.DownloadTaskTableColumn.DATA_TYPE+Columns.SQL_INTEGER_32
					+Columns.DownloadTaskTableColumn.TOTAL_SIZE+Columns.SQL_LONG_COMMA
					+Columns.DownloadTaskTableColumn.LOAD_SIZE+Columns.SQL_LONG_NO_COMMA
					+Columns.SQL_RIGHT_BRACKET;
			db.execSQL(SQL);
		}
	}

}
