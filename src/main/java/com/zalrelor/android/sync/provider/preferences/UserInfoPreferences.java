package com.zalrelor.android.sync.provider.preferences;

import android.content.Context;

/**
 * The older package name of {@link com.zalrelor.android.dao.UserInfoPreferences}: the same store.
 */
public class UserInfoPreferences extends com.zalrelor.android.dao.UserInfoPreferences {

	public UserInfoPreferences(Context context, String tablename) {
		super(context, tablename);
	}
}
