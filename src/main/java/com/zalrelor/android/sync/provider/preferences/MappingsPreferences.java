package com.zalrelor.android.sync.provider.preferences;

import android.content.Context;

/**
 * The older package name of {@link com.zalrelor.android.dao.MappingsPreferences}: the same store.
 */
public class MappingsPreferences extends com.zalrelor.android.dao.MappingsPreferences {

	public MappingsPreferences(Context context, String tablename) {
		super(context, tablename);
	}
}
