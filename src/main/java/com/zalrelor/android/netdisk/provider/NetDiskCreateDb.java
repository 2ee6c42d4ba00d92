/*
 * Opens one shared writable SQLite database for the app and creates its schema from the names in
 * Colums. Callers get the database through getDatabaseEx or a getDatabase overload and release it
 * with close(). mOpenCounter tracks opens under the object's lock, and the helper and file are
 * closed only when the count returns to zero. On first creation, DatabaseHelper builds six tables,
 * seeds five directory rows into tbl_file_list, then calls
 * SharedPreferenceUtils.initialSettingItems. On upgrade it drops the tables in TABLE_NAMES and
 * rebuilds the schema.
 */
package com.zalrelor.android.netdisk.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrelor.android.netdisk.utils.SharedPreferenceUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class NetDiskCreateDb {

	/**
	 * getDatabase(Context, String) prefixes this with the uid; uid "42" gives the file
	 * 42Netdisk.db.
	 */
	static final String DATABASE_NAME = "Netdisk.db";
	/**
	 * When a file's stored version is lower than this, SQLiteOpenHelper calls onUpgrade, which
	 * here discards the rows of the listed tables.
	 */
	public static final int DATABASE_VERSION = 1;

	/**
	 * Null until the first counted open and again once close() brings the count to zero; the
	 * getDatabase overloads test it to skip counting.
	 */
	private SQLiteDatabase mDatabase;
	private DatabaseHelper mDbHelper;
	/**
	 * Atomic, and every method that changes the count also holds the lock.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();	
	
	/**
	 * Starts every column list with the _id column from BaseColumns and ends in ", " so the next
	 * fragment follows directly.
	 */
	private static final String PRIMARYID_STRING = " (_id INTEGER PRIMARY KEY, ";
	private static final String INTEGER_COMMA = " integer,";
	/**
	 * SQLite has no LONG type; by its affinity rules a declared type "LONG" gets NUMERIC affinity,
	 * which still stores whole numbers as 64-bit integers.
	 */
	private static final String LONG_COMMA = " LONG, ";
	private static final String INTEGER = " integer ";
	private static final String TEXT_COMMA = " text,";
	private static final String LONG = " LONG ";
	/**
	 * Fragments without a comma close the last column, just before ");".
	 */
	private static final String TEXT = " text ";
	private static final String CREATE_IF_NOT_EXIST = "CREATE TABLE IF NOT EXISTS ";
	
	/**
	 * onUpgrade drops exactly the tables named here before createDB runs.
	 */
	private static final String[] TABLE_NAMES = new String[] 
	{ 
		Colums.CachedFiles.TABLE_NAME, 
		Colums.LocalFiles.TABLE_NAME,
		Colums.SearchHistory.TABLE_NAME,  
		Colums.TaskInfo.TABLE_NAME, 
		Colums.DirsCached.TABLE_NAME,
	};
	
	/**
	 * Every call counts as one open and must be paired with one close(). Only the first counted
	 * open creates a new helper in mDbHelper and opens the file. Later calls return
	 * the database already held.
	 */
	public synchronized SQLiteDatabase getDatabaseEx(Context context) {
		
		// Counts every call. Only the step from 0 to 1 builds a new DatabaseHelper, so after
		// close() returns the count to zero the next call reopens the file.
		if (mOpenCounter.incrementAndGet() == 1) {
			mDbHelper = new DatabaseHelper(context, DATABASE_NAME);
			mDatabase = mDbHelper.getWritableDatabase();
        }
		
		if (mDatabase != null) {
			// Applied on every call, including calls that return an already open database.
			mDatabase.setLockingEnabled(true);
		}
		
		return mDatabase;		
	}	
	
	
	/**
	 * Returns a database that is already held without counting. Only the call that performs the
	 * open raises mOpenCounter and needs a matching close(), unlike getDatabaseEx.
	 */
	public synchronized SQLiteDatabase getDatabase(Context context) {
        if (mDatabase != null) {
            return mDatabase;
        }
        if (mOpenCounter.incrementAndGet() == 1) {
            mDbHelper = new DatabaseHelper(context, DATABASE_NAME);
            mDatabase = mDbHelper.getWritableDatabase();
        }
        if (mDatabase != null) {
            mDatabase.setLockingEnabled(true);
        }
        return mDatabase;
    }

    /**
     * 打开以uid为前缀的数据库
     */
    public synchronized SQLiteDatabase getDatabase(Context context, String uid) {
        // Whatever database is held is returned, even one opened under another uid or the plain
        // name; the uid prefix applies only when this call performs the open.
        if (mDatabase != null) {
            return mDatabase;
        }
        if (mOpenCounter.incrementAndGet() == 1) {
            mDbHelper = new DatabaseHelper(context, uid + DATABASE_NAME);
            mDatabase = mDbHelper.getWritableDatabase();
        }
        if (mDatabase != null) {
            mDatabase.setLockingEnabled(true);
        }
        return mDatabase;
    }

	public synchronized void close() {
		// At zero the helper closes the file and mDatabase is cleared, so the next get call opens
		// it afresh.
		if (mOpenCounter.decrementAndGet() == 0) {
			mDbHelper.close();
			mDatabase = null;
		}
	}	
	
	private class DatabaseHelper extends SQLiteOpenHelper {
		
		/**
		 * Used only by initialSettingItems.
		 */
		private Context context;

		DatabaseHelper(Context context, String filename){
			super(context, filename, null, DATABASE_VERSION);
			this.context = context;
		}	
		
		/**
		 * Runs only when the file has no schema yet; unlike onUpgrade, it also calls
		 * initialSettingItems, after the tables and seed rows exist.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			createDB(db);
			initialSettingItems();
		}

		private void createDB(SQLiteDatabase db) {
			// A null db skips both table creation and the seed rows.
			if (db == null) {
				return;
			}
			
			createCachedFileTable(db);
			createSearchHistoryTable(db);
			createLocalFilesTable(db);
			createTaskInfoTable(db);
			createTypeFileTable(db);
			createDirsCachedTable(db);

			// Runs after every table exists, because the inserts need tbl_file_list.
			insertDefaultData(db);
		}
		
		private void initialSettingItems() {
			SharedPreferenceUtils.initialSettingItems(context);
		}		
		
		/**
		 * 插入缺省数据
		 *
		 * @param db
		 */
		private void insertDefaultData(SQLiteDatabase db) {
			
			// Values are positional in the column order of createCachedFileTable, not
			// Colums.CachedFiles.COLUMS. In the first row: _id=1, fid=0, account='0',
			// parent_path='/NetdiskServerRoot', local_path='',
			// server_path='/NetdiskServerRoot/图片', file_name='图片', isdir=1, block_list=0,
			// file_md5='', file_type=-1, then empty thumbnails, zero size and times, and empty
			// data1 and data2. Each row's file_type is its _id negated.
			try {
				db.execSQL("insert into tbl_file_list values(1,0,'0','/NetdiskServerRoot','','/NetdiskServerRoot/图片','图片',1,0,'',-1,0,'','',0,0,0,0,0,'','')");
				db.execSQL("insert into tbl_file_list values(2,0,'0','/NetdiskServerRoot','','/NetdiskServerRoot/音乐','音乐',1,0,'',-2,0,'','',0,0,0,0,0,'','')");
				db.execSQL("insert into tbl_file_list values(3,0,'0','/NetdiskServerRoot','','/NetdiskServerRoot/视频','视频',1,0,'',-3,0,'','',0,0,0,0,0,'','')");
				db.execSQL("insert into tbl_file_list values(4,0,'0','/NetdiskServerRoot','','/NetdiskServerRoot/文档','文档',1,0,'',-4,0,'','',0,0,0,0,0,'','')");
				// The seeds skip _id 5, and this row's server_path lies outside
				// /NetdiskServerRoot.
				db.execSQL("insert into tbl_file_list values(6,0,'0','/NetdiskServerRoot','','/apps/酷云','全部文件',1,0,'',-6,0,'','',0,0,0,0,0,'','')");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}		

		/**
		 * 网络文件数据库
		 */
		private void createCachedFileTable(SQLiteDatabase db) {
			
			// Declares 21 columns including _id; this order sets the positions the seed inserts
			// rely on.
			StringBuilder sqlCachedBuffer = new StringBuilder();
			sqlCachedBuffer.append(CREATE_IF_NOT_EXIST);
			sqlCachedBuffer.append(Colums.CachedFiles.TABLE_NAME);
			sqlCachedBuffer.append(PRIMARYID_STRING);
			
			sqlCachedBuffer.append(Colums.CachedFiles.FILE_ID + LONG_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.ACCOUNT + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.PARENT_PATH + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.LOCAL_PATH + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.SERVER_PATH + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.FILE_NAME + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.IS_DIR + INTEGER_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.BLOCK_LIST + INTEGER_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.FILE_MD5 + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.FILE_TYPE + INTEGER_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.HAS_SUB_FOLDER + INTEGER_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.THUMB_URL + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.THUMB_LOCAL + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.FILE_SIZE + LONG_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.SERVER_CTIME + LONG_COMMA);			
			sqlCachedBuffer.append(Colums.CachedFiles.SERVER_MTIME + LONG_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.CLIENT_CTIME + LONG_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.CLIENT_MTIME + LONG_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.DATA1 + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.CachedFiles.DATA2 + TEXT);
			sqlCachedBuffer.append(");");

			db.execSQL(sqlCachedBuffer.toString());

		}

		/**
		 * 搜索历史数据表
		 */
		private void createSearchHistoryTable(SQLiteDatabase db) {
			StringBuilder sqlFBHBuffer = new StringBuilder();
			sqlFBHBuffer.append(CREATE_IF_NOT_EXIST);
			sqlFBHBuffer.append(Colums.SearchHistory.TABLE_NAME);
			sqlFBHBuffer.append(PRIMARYID_STRING);
			sqlFBHBuffer.append(Colums.SearchHistory.SEARCH_TEXT + TEXT_COMMA);
			sqlFBHBuffer.append(Colums.SearchHistory.SEARCH_COUNT + INTEGER_COMMA);
			sqlFBHBuffer.append(Colums.SearchHistory.SEARCH_TIME + LONG_COMMA);
			sqlFBHBuffer.append(Colums.SearchHistory.DATA1 + TEXT);
			sqlFBHBuffer.append(");");

			db.execSQL(sqlFBHBuffer.toString());
		}
		
		/**
		 * 本地文件库
		 */
		private void createLocalFilesTable(SQLiteDatabase db) {
			
			StringBuilder sqlBuffer = new StringBuilder();
			sqlBuffer.append(CREATE_IF_NOT_EXIST);
			sqlBuffer.append(Colums.LocalFiles.TABLE_NAME);
			sqlBuffer.append(PRIMARYID_STRING);
			
			sqlBuffer.append(Colums.LocalFiles.FILE_PATH + TEXT_COMMA);
			sqlBuffer.append(Colums.LocalFiles.FOLDER_PATH + TEXT_COMMA);
			sqlBuffer.append(Colums.LocalFiles.FILE_NAME + TEXT_COMMA);
			sqlBuffer.append(Colums.LocalFiles.FILE_TYPE + INTEGER_COMMA);
			sqlBuffer.append(Colums.LocalFiles.FILE_SIZE + LONG_COMMA);
			sqlBuffer.append(Colums.LocalFiles.CLIENT_CTIME + LONG_COMMA);			
			sqlBuffer.append(Colums.LocalFiles.CLIENT_MTIME + LONG_COMMA);
			sqlBuffer.append(Colums.LocalFiles.MODIFY_STATE + INTEGER_COMMA);
			sqlBuffer.append(Colums.LocalFiles.DATA1 + TEXT_COMMA);
			sqlBuffer.append(Colums.LocalFiles.DATA2 + TEXT);
			sqlBuffer.append(");");

			db.execSQL(sqlBuffer.toString());
		}		
		
		private void createTaskInfoTable(SQLiteDatabase db) {
			StringBuilder sqlTaskInfoBuffer = new StringBuilder();
			sqlTaskInfoBuffer.append(CREATE_IF_NOT_EXIST);
			sqlTaskInfoBuffer.append(Colums.TaskInfo.TABLE_NAME);

			sqlTaskInfoBuffer.append(PRIMARYID_STRING);
			sqlTaskInfoBuffer.append(Colums.TaskInfo.FILE_ID + LONG_COMMA);
			sqlTaskInfoBuffer.append(Colums.TaskInfo.ACCOUNT + TEXT_COMMA);
			sqlTaskInfoBuffer.append(Colums.TaskInfo.TASK_STATUS + INTEGER_COMMA);
			sqlTaskInfoBuffer.append(Colums.TaskInfo.LOCAL_URL + TEXT_COMMA);
			sqlTaskInfoBuffer.append(Colums.TaskInfo.REMOTE_URL + TEXT_COMMA);
			sqlTaskInfoBuffer.append(Colums.TaskInfo.SERVER_PATH + TEXT_COMMA);
			sqlTaskInfoBuffer.append(Colums.TaskInfo.FILE_NAME + TEXT_COMMA);
			sqlTaskInfoBuffer.append(Colums.TaskInfo.FILE_TYPE + INTEGER_COMMA);
			sqlTaskInfoBuffer.append(Colums.TaskInfo.TASK_TYPE + INTEGER_COMMA);			
			sqlTaskInfoBuffer.append(Colums.TaskInfo.FILE_SIZE + LONG_COMMA);
			sqlTaskInfoBuffer.append(Colums.TaskInfo.OFFSET_SIZE + LONG_COMMA);
			sqlTaskInfoBuffer.append(Colums.TaskInfo.DATE + LONG_COMMA);
			sqlTaskInfoBuffer.append(Colums.TaskInfo.DATA1 + TEXT_COMMA);
			sqlTaskInfoBuffer.append(Colums.TaskInfo.DATA2 + TEXT);
			sqlTaskInfoBuffer.append(");");

			db.execSQL(sqlTaskInfoBuffer.toString());
		}		
		
		/**
		 * 文件类别数据库
		 */
		private void createTypeFileTable(SQLiteDatabase db) {
			
			StringBuilder sqlCachedBuffer = new StringBuilder();
			sqlCachedBuffer.append(CREATE_IF_NOT_EXIST);
			sqlCachedBuffer.append(Colums.TypeFiles.TABLE_NAME);
			sqlCachedBuffer.append(PRIMARYID_STRING);
			
			sqlCachedBuffer.append(Colums.TypeFiles.ACCOUNT + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.TypeFiles.PARENT_PATH + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.TypeFiles.SERVER_PATH + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.TypeFiles.FILE_NAME + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.TypeFiles.FILE_MD5 + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.TypeFiles.FILE_TYPE + INTEGER_COMMA);
			// Written as a literal because TypeFiles has no constant for it; it matches
			// Colums.CachedFiles.HAS_SUB_FOLDER.
			sqlCachedBuffer.append("has_subfolder" + INTEGER_COMMA);
			sqlCachedBuffer.append(Colums.TypeFiles.THUMB_URL + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.TypeFiles.THUMB_LOCAL + TEXT_COMMA);			
			sqlCachedBuffer.append(Colums.TypeFiles.FILE_SIZE + LONG_COMMA);
			sqlCachedBuffer.append(Colums.TypeFiles.SERVER_CTIME + LONG_COMMA);			
			sqlCachedBuffer.append(Colums.TypeFiles.SERVER_MTIME + LONG_COMMA);				
			sqlCachedBuffer.append(Colums.TypeFiles.DATA1 + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.TypeFiles.DATA2 + TEXT);
			sqlCachedBuffer.append(");");

			db.execSQL(sqlCachedBuffer.toString());

		}
		
		/**
		 * Builds "CREATE TABLE IF NOT EXISTS tbl_dirs_cached (_id INTEGER PRIMARY KEY, server_path
		 * text,is_cached integer );".
		 */
		private void createDirsCachedTable(SQLiteDatabase db) {
			StringBuilder sqlCachedBuffer = new StringBuilder();
			sqlCachedBuffer.append(CREATE_IF_NOT_EXIST);
			sqlCachedBuffer.append(Colums.DirsCached.TABLE_NAME);
			sqlCachedBuffer.append(PRIMARYID_STRING);
			
			sqlCachedBuffer.append(Colums.DirsCached.SERVER_PATH + TEXT_COMMA);
			sqlCachedBuffer.append(Colums.DirsCached.IS_CACHED + INTEGER);
			sqlCachedBuffer.append(");");
			
			db.execSQL(sqlCachedBuffer.toString());			
		}
		

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops the listed tables, losing their rows. createDB then recreates every table and
			// reseeds tbl_file_list, but initialSettingItems is not called on this path.
			if (newVersion != oldVersion) {
				if (db != null) {
					for (String mTableName : TABLE_NAMES) {
						db.execSQL("DROP TABLE IF EXISTS " + mTableName);
					}
				}
			}

			createDB(db);
		}
		
	}

}
