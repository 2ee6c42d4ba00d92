package com.zalrelor.android.dao;

import android.content.Context;

import com.zalrelor.android.dao.config.User;
import com.zalrelor.android.dao.config.UserDao;
import com.zalrelor.android.dao.prefences.DefaultPreferences;

/**
 * The user's sync settings (table "userconfig"): source switches, anchors, network choices.
 */
public class UserConfigurePreferences extends DefaultPreferences {

	public UserConfigurePreferences(Context context, String tablename) {
		super(DaoManager.getUserDao(context, tablename), User.class);
	}

	public UserDao getUserDao() {
		return (UserDao) mDao;
	}
}
