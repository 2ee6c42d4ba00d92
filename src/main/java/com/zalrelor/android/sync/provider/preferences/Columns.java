/*
 * Shared constants for the sync provider's SQLite databases and content URIs. DatabaseHelper
 * compares its file name against the *_DB_NAME values to choose which tables to build. It joins
 * the SQL fragments here into CREATE TABLE statements. The nested classes pair a table name with a
 * content URI under one of the base URIs. Most of them inherit the _key/_value columns of
 * MappingColumns, which also brings in BaseColumns' _ID and _COUNT names. The http tables instead
 * list their own columns.
 */
package com.zalrelor.android.sync.provider.preferences;

import android.net.Uri;
import android.provider.BaseColumns;

public class Columns {
	public static final String AUTHORITY = "com.zalrelor.android.sync.provider";
	/**
	 * DatabaseHelper.onCreate and onUpgrade test these file names with equals. A file whose name
	 * matches none of them gets no tables from either method.
	 */
	public static final String HISTORYRECORD_DB_NAME = "syncrecord.db";
	public static final String MAPPING_DB_NAME = "mappings.db";
	public static final String USERINFO_DB_NAME = "userinfo.db";
	public static final String USERCONFIGURE_DB_NAME = "userconfigure.db";
	public static final String HTTP_DB_NAME = "httpinfo.db";
	/**
	 * Each fragment carries its own spacing and punctuation, so fragments must be chained in a set
	 * order. Fragments ending in a comma need another column or a PRIMARY KEY clause after them.
	 * NO_COMMA fragments must come last before the closing bracket. For example,
	 * CREATE_IF_NOT_EXIST + "t" + SQL_LEFT_BRACKET + "_key" + SQL_TEXT_COMMA + "_value" +
	 * SQL_TEXT_128 + SQL_PRIMARY_KET_LEFT_BRAKCET + "_key" + SQL_DOUBLE_RIGHT_BRACKET gives
	 * "CREATE TABLE IF NOT EXISTS t (_key TEXT(64),_value TEXT(128), PRIMARY KEY (_key));".
	 */
	public static final String CREATE_IF_NOT_EXIST = "CREATE TABLE IF NOT EXISTS ";
	/**
	 * Opens the column list and declares _id as INTEGER PRIMARY KEY in one step. The http tables
	 * use it in place of SQL_LEFT_BRACKET, so they need no table-level key clause.
	 */
	public static final String ID_PRIMARYI_KEY = " (_id INTEGER PRIMARY KEY, ";
	public static final String SQL_TEXT_COMMA = " TEXT(64),";
	public static final String SQL_TEXT_NOT_NULL = " TEXT not null, ";
	public static final String SQL_INTEGER_NOT_NULL = " INTEGER not null,";
	public static final String SQL_LONG_NOT_NULL = " long not null, ";
	public static final String SQL_LONG_COMMA = " LONG, ";
	public static final String SQL_TEXT_NO_COMMA = " TEXT(64)";
	public static final String SQL_TEXT_128=" TEXT(128), ";
	public static final String SQL_INTEGER_32_NO_COMMA = " INTEGER (32) ";
	public static final String SQL_INTEGER_32 = " INTEGER (32), ";
	public static final String SQL_LONG_NO_COMMA = " LONG";
	public static final String SQL_SIGNAL_QUOTES = "'";
	public static final String SQL_PRIMARY_KEY = " PRIMARY KEY, ";
	/**
	 * Table-level key clause. Close it with SQL_DOUBLE_RIGHT_BRACKET, whose first ")" ends the key
	 * list and whose second ")" ends the column list.
	 */
	public static final String SQL_PRIMARY_KET_LEFT_BRAKCET="PRIMARY KEY (";
	/**
	 * Ends only the column list. It is used after ID_PRIMARYI_KEY statements, which have no
	 * separate key clause to close.
	 */
	public static final String SQL_RIGHT_BRACKET=");";
	
	public static final String SQL_LEFT_BRACKET=" (";
	public static final String SQL_DOUBLE_RIGHT_BRACKET="));";
	public static final String SQL_EQUAL=" = ";
	
	/**
	 * DatabaseHelper.onUpgrade drops and recreates tables, losing their rows, whenever the stored
	 * version is below the requested one.
	 */
	public static final int DB_VERSION = 1;
	
	/**
	 * SYNCHISTORY_URI is the only base URI here that uses a different authority string and already
	 * includes a table path.
	 */
	public static final Uri MAPPING_URI = Uri.parse("content://" + AUTHORITY + ".mapping");
	public static final Uri SYNCHISTORY_URI = Uri.parse("content://com.zalrelor.android.sync.history/sync_records");
	public static final Uri USERINFO_URI = Uri.parse("content://" + AUTHORITY + ".userinfo");
	public static final Uri USERCONFIG_URI= Uri.parse("content://" + AUTHORITY + ".userconfigure");
	public static final Uri HTTP_URI = Uri.parse("content://" + AUTHORITY + ".http");


	public static Uri getSyncTableUrl(String synctable) {
		return Uri.parse("" + MAPPING_URI + "/" + synctable);
	}
	
	/**
	 * Same pattern as getSyncTableUrl, but under USERCONFIG_URI.
	 */
	public static Uri getConfigureTableUrl(String synctable) {
		return Uri.parse("" + USERCONFIG_URI + "/" + synctable);
	}
	
	/**
	 * Same pattern as getSyncTableUrl, but under USERINFO_URI.
	 */
	public static Uri getUserinfoTableUrl(String synctable) {
		return Uri.parse("" + USERINFO_URI + "/" + synctable);
	}

	/**
	 * _key is the TEXT(64) primary key of every table that DatabaseHelper builds from these names,
	 * and _value holds the paired value.
	 */
	public static class MappingColumns implements BaseColumns {
		public static final String SYNC_KEY = "_key";
		public static final String SYNC_VALUE = "_value";
	}
	
	
	/**
	 * DatabaseHelper creates both of these tables only when a source resolves to the name
	 * "contacts". Their _value column is NOT NULL, unlike in the tables made by
	 * doCreateMappingTable.
	 */
	public static final class ContactsPhotoColumns extends MappingColumns{
		public static final String CONTACTSPHOTO_DOWN_TABLE = "contacts_photo_down";
		public static final Uri CONTENT_DOWN_URI = Uri.parse(MAPPING_URI + "/" + CONTACTSPHOTO_DOWN_TABLE);
		public static final String CONTACTSPHOTO_UP_TABLE = "contacts_photo_up";
		public static final Uri CONTENT_UP_URI = Uri.parse(MAPPING_URI + "/" + CONTACTSPHOTO_UP_TABLE);
		
	}

	/**
	 * In each subclass like this one, the table name doubles as the path segment of CONTENT_URI.
	 * The mapping database creates its tables from source names looked up at runtime.
	 * dropMappingTables, by contrast, drops tables by these fixed constants.
	 */
	public static final class BookmarkColumns extends MappingColumns {
		public static final String BOOKMARK_TABLE = "bookmark";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + BOOKMARK_TABLE);
	}

	public static final class SmsColumns extends MappingColumns {
		public static final String SMS_TABLE = "sms";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + SMS_TABLE);
	}

	public static final class NoteColumns extends MappingColumns {
		public static final String NOTE_TABLE = "note";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + NOTE_TABLE);
	}

	public static final class CrecordColumns extends MappingColumns {
		public static final String CRECORD_TABLE = "crecord";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + CRECORD_TABLE);
	}

	public static final class ContactsColumns extends MappingColumns {
		public static final String CONTACTS_TABLE = "contacts";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + CONTACTS_TABLE);
	}
	
	public static final class CloudContactColumns extends MappingColumns {
		public static final String CLOUDCONTACT_TABLE = "cloudcontact";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + CLOUDCONTACT_TABLE);
	}
	
	public static final class CardContactsColumns extends MappingColumns {
		public static final String CARDCONTACTS_TABLE = "cardcontact";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + CARDCONTACTS_TABLE);
	}
	
	public static final class PhotoColumns extends MappingColumns {
		public static final String PHOTO_TABLE = "photo";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + PHOTO_TABLE);
	}

	public static final class CgroupColumns extends MappingColumns {
		public static final String CGROUP_TABLE = "cgroup";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + CGROUP_TABLE);
	}

	public static final class CalendarColumns extends MappingColumns {
		public static final String CALENDAR_TABLE = "calendar";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + CALENDAR_TABLE);
	}

	public static final class XCloudContactColumns extends MappingColumns {
		public static final String XCLOUDCONTACT_TABLE = "xcloudcontact";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + XCLOUDCONTACT_TABLE);

	}

	public static final class PhraseColumns extends MappingColumns {
		public static final String PHRASE_TABLE = "phrase";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + PHRASE_TABLE);
	}

	public static final class LocalPhotoColumns extends MappingColumns {
		public static final String LOCAL_PHOTO_TABLE = "local_photo";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + LOCAL_PHOTO_TABLE);
	}
	
	
	
	/**
	 * createMappingTables builds "mappings_" + source name, so these names match the tables it
	 * creates when a source resolves to calendar, sms and so on.
	 */
	public static final class MappingsCalendar extends MappingColumns {
		public static final String MAPPINGS_CALENDAR_TABLE = "mappings_calendar";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + MAPPINGS_CALENDAR_TABLE);
	}
	
	public static final class MappingsSmsColumns extends MappingColumns {
		public static final String MAPPINGS_SMS_TABLE = "mappings_sms";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + MAPPINGS_SMS_TABLE);
	}
	
	public static final class MappingsCrecordColumns extends MappingColumns {
		public static final String MAPPINGS_CRECORD_TABLE = "mappings_crecord";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + MAPPINGS_CRECORD_TABLE);
	}
	
	public static final class MappingsContastsColumns extends MappingColumns {
		public static final String MAPPINGS_CONTACTS_TABLE = "mappings_contacts";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + MAPPINGS_CONTACTS_TABLE);
	}
	
	public static final class MappingsNoteColumns extends MappingColumns {
		public static final String MAPPINGS_NOTE_TABLE = "mappings_note";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + MAPPINGS_NOTE_TABLE);
	}
	
	public static final class MappingsPhraseColumns extends MappingColumns {
		public static final String MAPPINGS_PHRASE_TABLE = "mappings_phrase";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + MAPPINGS_PHRASE_TABLE);
	}
	
	public static final class MappingsPhotoColumns extends MappingColumns {
		public static final String MAPPINGS_PHOTO_TABLE = "mappings_photo";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + MAPPINGS_PHOTO_TABLE);
	}
	
	public static final class MappingsCgroupColumns extends MappingColumns {
		public static final String MAPPINGS_CGROUP_TABLE = "mappings_cgroup";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + MAPPINGS_CGROUP_TABLE);
	}
	
	public static final class MappingsBookmartColumns extends MappingColumns {
		public static final String MAPPINGS_BOOKMARK_TABLE = "mappings_bookmark";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + MAPPINGS_BOOKMARK_TABLE);
	}
	
	public static final class MappingsConfigColumns extends MappingColumns {
		public static final String MAPPINGS_CONFIG_TABLE = "mappings_config";
		public static final Uri CONTENT_URI = Uri.parse(MAPPING_URI + "/" + MAPPINGS_CONFIG_TABLE);
	}
	
	/**
	 * userinfo
	 */
	
	
	public static final class UserInfoColumns extends MappingColumns {
		/**
		 * createUserinfoTables gives this table only _key (primary key) and _value (TEXT NOT
		 * NULL). The *_STRING constants below are not columns in that schema.
		 */
		public static final String USERINFO_TABLE = "userinfo";
		public static final String USERNAME_STRING="userName";
		public static final String SESSIONID_STRING="sessionId";
		public static final String SERVERID_STRING="serverId";
		public static final String NEWVERSION_STRING="isNewVersion";
		public static final Uri CONTENT_URI = Uri.parse(USERINFO_URI + "/" + USERINFO_TABLE);
	}
	
	/**
	 * This table and the next two live in userconfigure.db, and each is built by
	 * doCreateMappingTable with an index on (_key, _value).
	 */
	public static final class UserConfigColumns extends MappingColumns {
		public static final String USERCONFIG_TABLE = "userconfig";
		public static final Uri CONTENT_URI = Uri.parse(USERCONFIG_URI + "/" + USERCONFIG_TABLE);
	}
	
	public static final class UserConfigAddColumns extends MappingColumns {
		public static final String USERCONFIG_ADDED_TABLE = "userconfig_added";
		public static final String USERID_STRING="userId";
		public static final String SYTE_TYPE_STRING="syncType";
		public static final Uri CONTENT_URI = Uri.parse(USERCONFIG_URI + "/" + USERCONFIG_ADDED_TABLE);
	}
	
	public static final class UserRemindColumns extends MappingColumns {
		public static final String USER_REMIND_TABLE = "userRemind";
		public static final Uri CONTENT_URI = Uri.parse(USERCONFIG_URI + "/" + USER_REMIND_TABLE);
	}
	
	/**
	 * Columns of upload_info in httpinfo.db. _ID here is the _id INTEGER PRIMARY KEY that
	 * ID_PRIMARYI_KEY declares. In the CREATE statement, upload_size and total_size are LONG,
	 * upload_port is INTEGER(32), and the rest are TEXT(64).
	 */
	public static final class UploadTableColumn implements BaseColumns{
		public static final String PATH="path";
		public static final String SESSION_ID="session_id";
		public static final String UPLOAD_SIZE="upload_size";
		public static final String TOTAL_SIZE="total_size";
		public static final String HTTP_UPLOAD_TABLE="upload_info";
		public static final String UPLOAD_HOST="upload_host";
		public static final String UPLOAD_PORT="upload_port";
		public static final Uri CONTENT_URI = Uri.parse(HTTP_URI + "/" + HTTP_UPLOAD_TABLE);
		public static final String MD5="md5";

	}
	
	public static final class DownloadTableColumn implements BaseColumns{
		public static final String PATH="path";
		public static final String THREAD_ID="thread_id";
		/**
		 * The stored column name is this string value, so SQL must use the constant rather than a
		 * name retyped from the field.
		 */
		public static final String DOWNLAOD_SIZE="dowload_size";
		public static final String TOTAL_SIZE="total_size";
		public static final String HTTP_DOWNLOAD_TABLE="download_info";
		public static final String URL="url";
		public static final Uri CONTENT_URI = Uri.parse(HTTP_URI + "/" + HTTP_DOWNLOAD_TABLE);

	}
	
	/**
	 * Columns of download_task_info in httpinfo.db. donw_time, total_size and load_size are LONG;
	 * task_result and data_type are INTEGER(32); the other columns are TEXT(64).
	 */
	public static final class DownloadTaskTableColumn implements BaseColumns{
		public static final String LOCAL_ABS_PATH="local_abs_path";
		public static final String SERVER_ABS_PATH="server_abs_path";
		public static final String THUMBNAIL_URL="thumbnail_url";
		public static final String ORIGNAL_URL="orignal_url";
		public static final String TASK_NAME="task_name";
		public static final String DONW_TIME="donw_time";
		public static final String TASK_RESULT="task_result";
		public static final String DATA_TYPE="data_type";
		public static final String TOTAL_SIZE="total_size";
		public static final String LOAD_SIZE="load_size";
		public static final String HTTP_DOWNLOAD_TASK_TABLE="download_task_info";
		
		
		public static final Uri CONTENT_URI = Uri.parse(HTTP_URI + "/" + HTTP_DOWNLOAD_TASK_TABLE);
	}
	
}
