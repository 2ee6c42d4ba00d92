/*
 * Declares string keys and int option values as shared constants. All but one are compile-time
 * constants, which Java copies into the code that uses them, so reading them does not initialize
 * this class. The exception, SETTING_DOWNLOAD_PATH_VALUE, is computed once by
 * FileUtils.getFileSavePath() when the class is initialized, and later changes to that path are
 * not reflected.
 */
package com.zalrelor.android.netdisk.provider;

import com.zalrelor.android.netdisk.utils.FileUtils;

public class NetDiskSettings {
	
	/**
	 * 登录相关
	 */
	public static final String SHAREDPREFENCE_NAME = "netdisk";
	public static final String LOGIN_USER_NAME = "name";
	public static final String LOGIN_USER_UID = "uid";
	public static final String LOGIN_USER_TOKEN = "userToken";
	public static final String LOGIN_BAIDU_TOKEN = "accessToken";
	public static final String BAIDU_REFRESH_TOKEN = "baidu_refresh_token";
	public static final String IS_FIRST_BIND_ACCOUNT = "is_first_bind";
	public static final String IS_CREATE_DB_KEY = "is_create_db";
	public static final String REFRESH_CURSOR = "diff_cursor";
	public static final String REFRESH_TOKEN = "refresh_token";
	
	/**
	 * 设置项Common
	 */
	public static final String SETTING_DOWNLOAD_PATH_KEY = "download_path";
	//设置：文件下载位置
	public static final String SETTING_DOWNLOAD_PATH_VALUE = FileUtils.getFileSavePath();
	
	public static final String SETTING_SHOW_TYPE_KEY = "show_type";
	public static final int SETTING_SHOW_TYPE_LIST = 1;
	public static final int SETTING_SHOW_TYPE_GRID = 2;
	/**
	 * Equals SETTING_SHOW_TYPE_LIST, which is 1.
	 */
	public static final int SETTING_SHOW_TYPE_VALUE = SETTING_SHOW_TYPE_LIST;
	
	public static final String SETTING_UPLOAD_STATE_KEY = "auto_upload_state";
	//设置：自动上传
	public static final int SETTING_UPLOAD_STATE_VALUE = 1;

	public static final String SETTING_IS_DOWNLAOD_ON_LAST_ACTION = "is_downlaod_on_last_action";
	public static final String SETTING_AUTO_UPLOAD_AUDIO = "auto_upload_audio";
	public static final String SETTING_AUTO_UPLOAD_VIDEO = "auto_upload_video";
	public static final String SETTING_AUTO_UPLOAD_IMAGE = "auto_upload_image";
	public static final String SETTING_AUTO_UPLOAD_DOC = "auto_upload_doc";
	public static final String SETTING_AUTO_UPLOAD_OTHER = "auto_upload_other";
	
	public static final int AUTO_UPLOAD_WIFI = 1;
	public static final int AUTO_UPLOAD_3G = 2;
	/**
	 * 3 equals AUTO_UPLOAD_WIFI | AUTO_UPLOAD_3G (1 | 2), so a bitwise test for either value
	 * matches it.
	 */
	public static final int AUTO_UPLOAD_BOTH = 3;

}
