/*
 * Integer codes 0 to 13 for home-screen states and results: where device info comes from, network
 * loss, the up-to-date version result, location results, logout and password-input checks. Each
 * value is distinct, so one code identifies one case; a new code needs an unused number, the next
 * free one being 14.
 */
package com.zalrelor.android.usermgr.model;

public final class HomeScreenConst {
	/**
	 * 取设备信息来之于服务器
	 */
	public static final int GET_INFOMATION_FROM_SERVER = 0;
	/**
	 * 取设备信息来自于本地保存的信息
	 */
	public static final int GET_INFOMATION_FROM_LOCAL = 1;
	
	public static final int NOTIFY_DATA_LIST = 2;
	
	public static final int POPUP_MENU_LIST = 3;
	
	public static final int NETWORK_IS_DISCONNECT = 4;

	/**
	 * 已是最新版本
	 */
	public static final int VESION_UP_TO_DATE = 5;
	
	/**
	 * 位置定位成功
	 */
	public static final int POSITION_LOCATION_ON = 6;
	
	/**
	 * 位置定位失败
	 */
	public static final int POSITION_LOCATION_OFF = 7;
	
	/**
	 * 退出登录
	 */
	public static final int USER_LOG_OUT  = 8;
	
	/**
	 * 输入框为空时错误提示
	 */
	public static final int INPUT_PASSWORD_EMPTY_FIRST  = 9;
	
	/**
	 * 密码长度过短
	 */
	public static final int PAWWORD_LENGTH_TOO_SHORT = 10;
	
	/**
	 * 找回密码成功
	 */
	public static final int SAVE_PASSWORD_SUCCESS = 11;
	
	/**
	 * 找回密码失败
	 */
	public static final int SAVE_PASSWORD_FAILED = 12;
	
	/**
	 *  不能输入空格
	 */
	public static final int PASSWORD_CONTAIN_BLANK = 13;



}
