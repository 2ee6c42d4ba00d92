/*
 * Defines the content URIs and column names for six SQLite tables; NetDiskCreateDb builds its
 * CREATE TABLE statements from these same constants. Each nested class's CONTENT_URI is the shared
 * URI plus "/" and that class's TABLE_NAME. Each COLUMS array fixes a projection order, and its
 * index comments give the cursor positions. That order often differs from the order in which
 * NetDiskCreateDb declares the columns, so code that reads by index must pass the matching COLUMS
 * as the projection. The _id column inherited from BaseColumns is in no COLUMS array.
 */
package com.zalrelor.android.netdisk.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Colums {
	
	public static final String AUTHORITY = "com.zalrelor.android.netdisk.provider";
	public static final Uri URI = Uri.parse("content://" + AUTHORITY);	
	
	/**
	 * 网络文件数据库
	 */
	public static final class CachedFiles implements BaseColumns {
		
		/**
		 * Listed in NetDiskCreateDb.TABLE_NAMES, so onUpgrade drops this table. Its seed rows are
		 * inserted under the literal name tbl_file_list, so renaming it here would break those
		 * inserts.
		 */
		public static final String TABLE_NAME = "tbl_file_list";	
		
		/**
		 * Uri
		 */
		public static final Uri CONTENT_URI = Uri.parse(URI + "/" + TABLE_NAME);
		
		/**
		 * FileId
		 */
		public static final String FILE_ID = "fid";
		
		/**
		 * 父文件夹路径
		 */
		public static final String PARENT_PATH = "parent_path";
		
		/**
		 * 云文件夹路径
		 */		
		public static final String SERVER_PATH = "server_path";
		
		/**
		 * 账号
		 */
		public static final String ACCOUNT = "account";
		
		/**
		 * 本地文件夹路径
		 */		
		public static final String LOCAL_PATH = "local_path";
		
		/**
		 * 文件名
		 */		
		public static final String FILE_NAME = "file_name";
		
		/**
		 * Declared as an integer column in the created table and set to 0 in every seed row.
		 */
		public static final String BLOCK_LIST = "block_list";
		
		public static final String FILE_MD5 = "file_md5";
		
		/**
		 * TypeFiles has no constant for this name, so NetDiskCreateDb writes the literal
		 * "has_subfolder" for tbl_type_file; renaming this constant leaves that table unchanged.
		 */
		public static final String HAS_SUB_FOLDER = "has_subfolder";
		
		public static final String THUMB_URL = "thumb_url";
		
		public static final String THUMB_LOCAL = "thumb_local";
		
		/**
		 * 文件类型
		 */
		public static final String FILE_TYPE = "file_type";
		
		public static final String FILE_SIZE = "file_size";
		
		/**
		 * server create time
		 */
		public static final String SERVER_CTIME = "server_ctime";
		
		/**
		 * server modify time
		 */
		public static final String SERVER_MTIME = "server_mtime";
		
		/**
		 * client create time
		 */
		public static final String CLIENT_CTIME = "client_ctime";
		
		/**
		 * client modify time
		 */
		public static final String CLIENT_MTIME = "client_mtime";
	
		/**
		 * Every seeded row sets this to 1.
		 */
		public static final String IS_DIR = "isdir";		

		/**
		 * 附加字段1
		 */
		public static final String DATA1 = "data1";
		
		/**
		 * 附加字段2
		 */		
		public static final String DATA2 = "data2";
		
		/**
		 * Columns
		 */		
		public static String[] COLUMS = new String[] {
			FILE_ID,                        //0
			ACCOUNT,						//1
			SERVER_PATH,                    //2
			PARENT_PATH,                    //3
			FILE_NAME,                      //4
			LOCAL_PATH,                     //5
			BLOCK_LIST,                     //6
			FILE_MD5,                       //7
			FILE_SIZE,                      //8
			IS_DIR,							//9
			THUMB_URL,						//10
			THUMB_LOCAL,					//11
			FILE_TYPE, 						//12
			SERVER_CTIME,					//13
			HAS_SUB_FOLDER,					//14
			SERVER_MTIME,					//15
			CLIENT_CTIME, 					//16
			CLIENT_MTIME,					//17
			DATA1, 							//18
			DATA2,	      					//19
		};
	}
	
	/**
	 * DirsCached
	 */
	public static final class DirsCached implements BaseColumns {
		
		/**
		 * The created table holds only _id, server_path and is_cached.
		 */
		public static final String TABLE_NAME = "tbl_dirs_cached";	
		
		/**
		 * Uri
		 */
		public static final Uri CONTENT_URI = Uri.parse(URI + "/" + TABLE_NAME);
		
		/**
		 * 云文件夹路径
		 */		
		public static final String SERVER_PATH = "server_path";
		
		public static final String IS_CACHED = "is_cached";
		
		/**
		 * Columns
		 */
		public static String[] COLUMS = new String[] {
			SERVER_PATH,                    //0
			IS_CACHED,                     //1
		};		
	}	
	
	/**
	 * 本地文件数据库
	 */
	public static final class LocalFiles implements BaseColumns {
		
		/**
		 * File size is stored here under the column "size", while tbl_file_list and tbl_type_file
		 * use "file_size".
		 */
		public static final String TABLE_NAME = "tbl_local_files";			
		
		/**
		 * Uri
		 */	
		public static final Uri CONTENT_URI = Uri.parse(URI + "/" + TABLE_NAME);
		
		/**
		 * 父文件夹路径
		 */
		public static final String FOLDER_PATH = "folder_path";
		
		/**
		 * 文件绝对路径
		 */
		public static final String FILE_PATH = "file_path";
		
		/**
		 * 文件名
		 */
		public static final String FILE_NAME = "file_name";
		
		/**
		 * 文件类型
		 */
		public static final String FILE_TYPE = "file_type";
		
		/**
		 * 文件大小
		 */
		public static final String FILE_SIZE = "size";
		
		/**
		 * Client创建时间
		 */
		public static final String CLIENT_CTIME = "client_ctime";		
		
		/**
		 * Client修改时间
		 */
		public static final String CLIENT_MTIME = "client_mtime";
		
		/**
		 * 修改状态
		 */
		public static final String MODIFY_STATE = "modify_state";
		
		/**
		 * 附加字段1
		 */
		public static final String DATA1 = "data1";
		
		/**
		 * 附加字段2
		 */		
		public static final String DATA2 = "data2";
		
		/**
		 * Columns
		 */		
		public static String[] COLUMS = new String[] {
			FOLDER_PATH,                        //0
			FILE_TYPE, 							//1
			FILE_PATH, 							//2
			FILE_NAME, 							//3
			FILE_SIZE, 							//4        							
			CLIENT_CTIME, 						//5
			CLIENT_MTIME, 						//6        				   
			MODIFY_STATE, 						//7                     
			DATA1, 								//8
			DATA2,	      						//9
		};
	}

	/**
	 * 搜索历史数据库
	 */
	public static final class SearchHistory implements BaseColumns {
		
		/**
		 * The created table declares no unique constraint on search_text, so inserting the same
		 * text twice gives two rows.
		 */
		public static final String TABLE_NAME = "tbl_search_history";	
		
		/**
		 * Uri
		 */
		public static final Uri CONTENT_URI = Uri.parse(URI + "/" + TABLE_NAME);
		
		/**
		 * 搜索内容
		 */
		public static final String SEARCH_TEXT = "search_text";

		// 搜索次数
		public static final String SEARCH_COUNT = "search_count";

		// 搜索时间
		public static final String SEARCH_TIME = "search_time";
		
		// 附加字段1
		public static final String DATA1 = "data1";
		
		/**
		 * Columns
		 */
		public static String[] COLUMS = new String[] {
			SEARCH_TEXT,                    //0
			SEARCH_COUNT,                   //1
			SEARCH_TIME,                    //2
			DATA1, 							//3
		};
	}
	
	/**
	 * 任务信息数据表
	 */
	public static final class TaskInfo implements BaseColumns {

		/**
		 * TASK_TYPE maps to a column literally named "type".
		 */
		public static final String TABLE_NAME = "tbl_task_info";

		/**
		 * 文件存储数据库内容访问路径
		 */
		public static final Uri CONTENT_URI = Uri.parse(URI + "/" + TABLE_NAME);

		/**
		 * 网络文件ID
		 */
		public static final String FILE_ID = "fid";
		
		/**
		 * 网络文件路径
		 */
		public static final String SERVER_PATH = "server_path";
		
		/**
		 * 账号
		 */
		public static final String ACCOUNT = "account";

		/**
		 * 任务类型
		 */
		public static final String TASK_TYPE = "type";
		
		/**
		 * Task Status
		 */
		public static final String TASK_STATUS = "task_status";

		/**
		 * 本地文件URL
		 */
		public static final String LOCAL_URL = "local_url";

		/**
		 * 网络文件URL
		 */
		public static final String REMOTE_URL = "remote_url";

		/**
		 * 文件名
		 */
		public static final String FILE_NAME = "file_name";

		/**
		 * 文件类型
		 */
		public static final String FILE_TYPE = "file_type";

		/**
		 * 任务起始时间
		 */
		public static final String DATE = "date";
		
		/**
		 * 文件大小
		 */
		public static final String FILE_SIZE = "size";

		/**
		 * 任务偏移量
		 */
		public static final String OFFSET_SIZE = "offset_size";

		/**
		 * 附加字段1
		 */
		public static final String DATA1 = "data1";

		/**
		 * 附加字段2
		 */
		public static final String DATA2 = "data2";

		/**
		 * The positions in these comments apply only when a query passes this array as its
		 * projection; the created table declares its columns in a different order.
		 */
		public static String[] COLUMS = new String[]{
			FILE_ID,						//0
			SERVER_PATH,					//1
			ACCOUNT, 						//2
			TASK_TYPE, 						//3
			TASK_STATUS, 					//4
			LOCAL_URL, 						//5
			REMOTE_URL, 					//6            				   
			SERVER_PATH, 					//7                     
			FILE_NAME, 						//8
			FILE_TYPE, 						//9
			DATE, 							//10
			FILE_SIZE, 						//11
			OFFSET_SIZE, 					//12
			DATA1, 							//13
			DATA2,	      					//14
		};

	}

	/**
	 * Its table matches tbl_file_list except that it has no fid, local_path, isdir, block_list,
	 * client_ctime or client_mtime column.
	 */
	public static final class TypeFiles implements BaseColumns {

		public static final String TABLE_NAME = "tbl_type_file";

		/**
		 * Uri
		 */
		public static final Uri CONTENT_URI = Uri.parse(URI + "/" + TABLE_NAME);

		/**
		 * 账号
		 */
		public static final String ACCOUNT = "account";

		/**
		 * 云文件夹路径
		 */		
		public static final String SERVER_PATH = "server_path";

		/**
		 * 父文件夹路径
		 */
		public static final String PARENT_PATH = "parent_path";

		/**
		 * 文件名
		 */
		public static final String FILE_NAME = "file_name";

		/**
		 * 文件MD5值
		 */
		public static final String FILE_MD5 = "file_md5";
		
		public static final String FILE_SIZE = "file_size";

		public static final String THUMB_URL = "thumb_url";

		public static final String THUMB_LOCAL = "thumb_local";

		/**
		 * 文件类别
		 */
		public static final String FILE_TYPE = "file_type";

		/**
		 * server create time
		 */
		public static final String SERVER_CTIME = "server_ctime";

		/**
		 * server modify time
		 */
		public static final String SERVER_MTIME = "server_mtime";

		/**
		 * 附加字段1
		 */
		public static final String DATA1 = "data1";

		/**
		 * 附加字段2
		 */
		public static final String DATA2 = "data2";

		/**
		 * Leaves out has_subfolder, which the created table does have, so a query using this
		 * projection never returns that column.
		 */
		public static String[] COLUMS = new String[]{
			ACCOUNT,                        //0
			SERVER_PATH,                    //1
			PARENT_PATH,                    //2
			FILE_NAME,                      //3
			FILE_MD5,                       //4
			FILE_SIZE,                      //5
			THUMB_URL,						//6
			THUMB_LOCAL,					//7
			FILE_TYPE,						//8
			SERVER_CTIME,					//9
			SERVER_MTIME, 					//10					
			DATA1, 							//11
			DATA2,	      					//12
		};

	}	
	
}
