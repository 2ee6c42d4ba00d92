package com.zalrelor.android.dao;

import android.content.Context;

import com.zalrelor.android.dao.prefences.DefaultPreferences;
import com.zalrelor.android.dao.userinfo.UserInfo;

/**
 * The logged-in account (table "userinfo"): serverId, sessionId, userName and the like
 * (the keys are named in UserInfoDao).
 */
public class UserInfoPreferences extends DefaultPreferences {

	public UserInfoPreferences(Context context, String tablename) {
		super(DaoManager.getUserInfoDaoSession(context, tablename).getuserinfoDao(tablename), UserInfo.class);
	}
}
