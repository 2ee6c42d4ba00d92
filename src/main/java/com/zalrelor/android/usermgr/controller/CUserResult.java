/*
 * Callback contract that CUserProxyListener invokes, passing its context, code or id string and
 * user-info map through unchanged.
 */
package com.zalrelor.android.usermgr.controller;

import android.content.Context;

import java.util.HashMap;

public interface CUserResult {
	/**
	 * 退出成功
	 */
	void onLogoutCallback(Context context, String id);

	/**
	 * 登录结果
	 */
	void onLoginCallback(Context context, String id, int retCode,
			HashMap<String, String> userinfo);

	/**
	 * 账户信息改变
	 */
	void onUserinfoChangeCallback(Context context, String id,
			HashMap<String, String> userinfo);
}
