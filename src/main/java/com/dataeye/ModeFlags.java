/*
 * Login mode constants compared with SdkConfig.loginMode; 01 and 02 are octal literals equal to 1
 * and 2.
 */
package com.dataeye;

/**
 * 登陆和退出注册模式
 *
 */
public class ModeFlags {


	public final static int MODE_FIRST = 01;

	public final static int MODE_SECOND = 02;



}
