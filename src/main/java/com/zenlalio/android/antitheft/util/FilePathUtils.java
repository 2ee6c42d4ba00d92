/*
 * Builds and checks file paths under the external image cache directory supplied by CDataDefine.
 * getOrignalPhotoPath and getOrignalPhotoPathEx behave identically: they make an "orignal/"
 * subdirectory holding a ".nomedia" file and return its path. getExitFilePath returns a cached
 * file's path only when it exists, getNameFromUrl turns a URL into a local file name, and
 * isCanFreeSpace reports whether the cache directory exists and has more than 10 MB free.
 */
package com.zenlalio.android.antitheft.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zenlalio.android.antitheft.deamon.util.CDataDefine;

import java.io.File;
import java.io.IOException;

public class FilePathUtils {

	private static final String TAG = "FilePathUtils";

	public static final String PHOTO_TAG_CHAT = "c"; // 聊天图片
	public static final String PHOTO_TAG_SHARE = "s"; // 分享图片

	public static String getOrignalPhotoPath(Context context) {
		String path = CDataDefine.getExternalImageCacheDir(context);
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		// A ".nomedia" file stops Android's media scanner from listing these images. Failures are
		// only printed, and the path is still returned.
		File fileForNoMedia = new File(path + "orignal/", ".nomedia");
		if (fileForNoMedia != null && !fileForNoMedia.exists()) {
			try {
				File file = new File(path + "orignal/");
				if (file != null && !file.exists())
					file.mkdirs();
				fileForNoMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// No separator is inserted, so the cache directory string must end with one for "orignal/"
		// to nest inside it.
		path += "orignal/";

		return path;
	}

	public static String getOrignalPhotoPathEx(Context context) {
		String path = CDataDefine.getExternalImageCacheDir(context);
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File fileForNoMedia = new File(path + "orignal/", ".nomedia");
		if (fileForNoMedia != null && !fileForNoMedia.exists()) {
			try {
				File file = new File(path + "orignal/");
				if (file != null && !file.exists())
					file.mkdirs();
				fileForNoMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		path += "orignal/";

		return path;
	}

	public static String getExitFilePath(Context context, String name, int type) {
		String root = null;
		// Both branches pick the same root and localPath stays empty, so every type gives root
		// plus name, or null when that file is missing.
		if (type == 15
				|| type == 22) {
			root = CDataDefine.getExternalImageCacheDir(context);
		} else {
			root = CDataDefine.getExternalImageCacheDir(context);
		}

		String localPath = "";
		if (type == 15
				|| type == 22)
			localPath = "";
		String sdpath = root + localPath + name;

		if (TextUtils.isEmpty(sdpath) || !exist(sdpath)) {
			sdpath = null;
		}

		return sdpath;
	}

	private static boolean exist(String path) {
		boolean result = false;
		if (path != null) {
			File file = new File(path);
			if (file != null && file.exists()) {
				result = true;
			}
		}

		return result;
	}

	public static String getNameFromUrl(String url, int type) {
		// Type 19 takes the text after the last '=' and needs exactly two comma parts, e.g.
		// "q=31.2,121.5" gives "31.2-121.5.png". Other types Uri-encode the last path segment,
		// e.g. "a b.jpg" becomes "a%20b.jpg".
		if (type == 19) {
			if (!TextUtils.isEmpty(url)) {
				int lastEqueal = url.lastIndexOf("=");
				if (lastEqueal > 0) {
					String longla = url.substring(lastEqueal + 1);
					String longlaArray[] = longla.split(",");
					if (longlaArray.length == 2) {
						return longlaArray[0] + "-" + longlaArray[1] + ".png";
					}
				}
			}
		} else {
			if (!TextUtils.isEmpty(url)) {
				int fileNameIndex = url.lastIndexOf("/");
				if (fileNameIndex > 0) {
					return Uri.encode(url.substring(fileNameIndex + 1));
				}
			}
		}

		return null;
	}

	public static boolean isCanFreeSpace(Context context) {
		boolean canSpace = true;
		String path = CDataDefine.getExternalImageCacheDir(context);
		if (path != null) {
			File file = new File(path);
			if (file != null && file.exists()) {
				if (file.exists()) {
					// The free-space query runs only above FROYO; on older releases an existing
					// directory counts as enough space. The limit is 10485760 bytes.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
						long freeSpace = file.getFreeSpace();
						if (freeSpace <= 10 * 1024 * 1024) {
							canSpace = false;
						}
					}
				}
			} else {
				canSpace = false;
			}
		} else {
			canSpace = false;
		}

		return canSpace;
	}
}
