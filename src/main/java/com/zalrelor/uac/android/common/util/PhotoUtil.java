package com.zalrelor.uac.android.common.util;

import java.io.File;

/**
 * The user photo that the web API cached (BasicWsApi.getUserLogo keeps it as cache/logo_UID).
 */
public final class PhotoUtil {

	private PhotoUtil() {
	}

	/** The cached photo's path, or "" when there is none. */
	public static String getCacheFilepath(String uid) {
		if (TextUtils.empty(uid) || ContextUtils.getContext() == null) {
			return "";
		}
		File f = new File(ContextUtils.getContext().getCacheDir(), "logo_" + uid);
		return f.isFile() ? f.getAbsolutePath() : "";
	}
}
