package com.zalrelor.uac.android.api.view.basic;

import android.content.Context;
import android.content.res.Resources;

import com.zalrelor.uac.android.common.util.ContextUtils;

/**
 * The UAC screens' texts, looked up by resource name in the app's strings.
 */
public final class L10NString {

	private L10NString() {
	}

	/** Throws Resources.NotFoundException when the app has no string of that name. */
	public static String getString(String name) {
		Context context = ContextUtils.getContext();
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		if (id == 0) {
			throw new Resources.NotFoundException(name);
		}
		return context.getString(id);
	}

	public static String getString(String name, Object... args) {
		return String.format(getString(name), args);
	}
}
