package com.zalrelor.android.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.zenlalio.android.antitheft.util.FilePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The app's working folders: the external cache folder of the package (the internal files folder
 * when no storage is mounted), with sub-folders such as "statistics", "crash" and "download".
 * Every folder path ends with the separator.
 */
public class PathUtil {

	/** The folder (made when missing) for sub, or the base folder for "". */
	public static String getFilePath(Context context, String sub) {
		String base = CDataDefine.getExternalCacheDir(context);
		if (TextUtils.isEmpty(base)) {
			base = context.getFilesDir().getAbsolutePath();
		}
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		String path = TextUtils.isEmpty(sub) ? base : base + sub + File.separator;
		new File(path).mkdirs();
		return path;
	}

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Full paths of the files in dir whose names match the regular expression. */
	public static List<String> listPath(String dir, String regex) {
		List<String> result = new ArrayList<String>();
		if (dir == null) {
			return result;
		}
		String[] names = new File(dir).list();
		if (names == null) {
			return result;
		}
		Pattern pattern = Pattern.compile(regex);
		for (String name : names) {
			if (pattern.matcher(name).matches()) {
				result.add(new File(dir, name).getAbsolutePath());
			}
		}
		return result;
	}

	/** Where a downloaded file of the given kind is kept: the "download" folder + name. */
	public static String getFileDownloadPath(Context context, String name, int type) {
		return getFilePath(context, "download") + name;
	}

	/** The file name a remote picture is cached under (see FilePathUtils.getNameFromUrl). */
	public static String getNameFromUrl(String url, int type) {
		return FilePathUtils.getNameFromUrl(url, type);
	}

	/** Where a find-phone photo from url is cached. */
	public static String getFindPhoneHeadPath(Context context, String url) {
		return com.zenlalio.android.antitheft.deamon.util.FileUtil.getFindPhoneHeadPath(context, url);
	}
}
