package com.zalrelor.android.sync.provider.preferences;

import android.content.Context;

/**
 * The older package name of {@link com.zalrelor.android.dao.UserConfigurePreferences}: the same store.
 */
public class UserConfigurePreferences extends com.zalrelor.android.dao.UserConfigurePreferences {

	public UserConfigurePreferences(Context context, String tablename) {
		super(context, tablename);
	}
}
