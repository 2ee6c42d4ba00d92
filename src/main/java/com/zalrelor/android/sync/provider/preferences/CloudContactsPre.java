package com.zalrelor.android.sync.provider.preferences;

import android.content.Context;

/**
 * The older package name of {@link com.zalrelor.android.dao.CloudContactsPre}: the same store.
 */
public class CloudContactsPre extends com.zalrelor.android.dao.CloudContactsPre {

	public CloudContactsPre(Context context, String tableName) throws IllegalArgumentException {
		super(context, tableName);
	}
}
