/*
 * Names the download task table, its columns and the content URI used to reach it. Queries use the
 * string values, not the constant names, so those values must match the stored table.
 */
package com.zalrelor.android.download.provider;

import android.net.Uri;

public class DownloadTaskContract {
        
        public static final String TABLE_NAME = "download_task_info";
        
        public static final String LOCAL_ABS_PATH = "local_abs_path";
        
        public static final String SERVER_ABS_PATH = "server_abs_path";
        
        public static final String THUMBNAIL_URL = "thumbnail_url";
        
        public static final String ORIGINAL_URL = "orignal_url";
        
        public static final String TASK_NAME = "task_name";
        
        public static final String DONE_TIME = "donw_time";
        
        public static final String TASK_RESULT = "task_result";
        
        public static final String DATA_TYPE = "data_type";
        
        public static final String TOTAL_SIZE = "total_size";
        
        public static final String LOAD_SIZE = "load_size";
    
        private static final Uri AUTHORITY_URI =
                Uri.parse("content://com.zalrelor.android.sync.provider.http");
        
        public static final Uri CONTENT_URI = Uri.parse(AUTHORITY_URI + "/" + TABLE_NAME);
}
