package com.zalrelor.android.cooperation.utils;

import android.content.Context;

import com.zalrelor.android.common.utils.CDataDefine;

import java.io.File;

/**
 * Where the personal-info screen keeps its pictures: the head icon, the home background and the camera capture,
 * all under the app's download cache directory (home/).
 */
public class FilePathUtils {

	private static final String HOME_DIR = "home";

	private static String dir(Context context, String name) {
		File f = new File(CDataDefine.getExternalZalreLorDownCacheDir(context), name);
		f.mkdirs();
		return f.getAbsolutePath();
	}

	public static String getHomeHeadSavePath(Context context) {
		return dir(context, HOME_DIR + File.separator + "head");
	}

	public static String getHomeBackgroundFileSavePath(Context context) {
		return dir(context, HOME_DIR + File.separator + "background");
	}

	/** The file a camera capture is written to. */
	public static String getCameraPhotoPath(Context context) {
		return dir(context, HOME_DIR + File.separator + "camera") + File.separator + "capture.jpg";
	}

	/** Deletes every picture kept under home/ (at logout). */
	public static void delAllFileBy(Context context) {
		delete(new File(CDataDefine.getExternalZalreLorDownCacheDir(context), HOME_DIR));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
