/*
 * Defines the column names for download task records and the content URI of their table, which
 * joins a private provider base URI with the table name.
 */
package com.zalrelor.android.photoreover.bean;

import android.net.Uri;

/**
 * a set of columns and  their values to describe task.
 */
public class PhotoColumns {
    public static final String TASK_RESULT = "task_result";
    public static final String TASK_NAME = "task_name";
    public static final String THUMBNAIL_URL = "thumbnail_url";
    public static final String ORIGNAL_URL = "orignal_url";
    public static final String LOCAL_ABS_PATH= "local_abs_path";
    public static final String SERVER_ABS_PATH = "server_abs_path";
    public static final String LOAD_SIZE = "load_size";
    public static final String TOTAL_SIZE = "total_size";
    public static final String DATA_TYPE = "data_type";
    public static final String DONW_TIME = "donw_time";
    
    private static final Uri HTTP_URI = Uri
            .parse("content://com.zalrelor.android.sync.provider.http");

    public static final String HTTP_DOWNLOAD_TASK_TABLE = "download_task_info";

    /**
     * Concatenating the base Uri uses its string form, so appending a slash and download_task_info
     * addresses that table under the same authority.
     */
    public static final Uri CONTENT_URI = Uri.parse(HTTP_URI + "/" + HTTP_DOWNLOAD_TASK_TABLE);
}
