package com.gallavio.android;

import android.content.Context;

/**
 * The sync engine's Localization (getInstance(context).getLanguage(key)): the app's apk.AndroidLocalization under this name.
 */
public class AndroidLocalization extends com.zalrelor.android.apk.AndroidLocalization {

	protected AndroidLocalization(Context context) {
		super(context);
	}
}
