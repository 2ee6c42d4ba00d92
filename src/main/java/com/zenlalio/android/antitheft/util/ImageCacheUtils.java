/*
 * Builds and checks paths under the external image cache directory from CDataDefine. Two methods
 * return its "orignal/" subfolder, creating the folder and an empty .nomedia marker when the
 * marker is absent. Another joins a file name onto the cache directory and returns the result only
 * if that file exists. The rest derive a cache file name from a URL and check for more than 10 MB
 * of free space. Parts are joined by plain string concatenation, and no separator is inserted
 * between them.
 */
package com.zenlalio.android.antitheft.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zenlalio.android.antitheft.deamon.util.CDataDefine;

import java.io.File;
import java.io.IOException;

public class ImageCacheUtils {
    public static final String ARG_C = "c";
    public static final String ARG_S = "s";
    private static final String TAG = "FilePathUtils";

    /**
     * Returns null when the cache directory is null or empty. Otherwise it returns the subfolder
     * path, even if creating the folder or the marker failed, because the IOException is only
     * printed.
     */
    public static String getOriginalImageDir(Context context) {
        String external_info_path = CDataDefine.getExternalImageCacheDir(context);

        if (TextUtils.isEmpty(external_info_path)) {
            external_info_path = null;
        } else {

            // A .nomedia file tells Android media scanners to skip the folder. It is created only
            // when absent, so later calls do no file work.
            File nomeida = new File(external_info_path + "orignal/", ".nomedia");

            if (nomeida == null || nomeida.exists()) {

            } else {

                try {
                    File des = new File(external_info_path + "orignal/");
                    if (des == null || des.exists()) {

                    } else {
                        des.mkdirs();
                    }
                    nomeida.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return external_info_path + "orignal/";
        }
        return external_info_path;
    }

    /**
     * Gives the same result as getOriginalImageDir, with the empty case handled by an early
     * return.
     */
    public static String getOriginalImageDirAlt(Context context) {
        String dir = CDataDefine.getExternalImageCacheDir(context);
        if (TextUtils.isEmpty(dir)) {
            return null;
        } else {
            File nomeida = new File(dir + "orignal/", ".nomedia");
            if (nomeida == null || nomeida.exists()) {

            } else {
                try {
                    File des = new File(dir + "orignal/");
                    if (des == null || des.exists()) {

                    } else {
                        des.mkdirs();
                    }
                    nomeida.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return dir + "orignal/";
        }
    }

    /**
     * Both branches read the same directory, so type does not change the result. fileName
     * is appended with no separator added. Returns the joined path only if that file exists,
     * otherwise null.
     */
    public static String getImagePathIfExists(Context context, String fileName, int type) {
        String dir = null;

        if ((type == 15) || (type == 22))
            dir = CDataDefine.getExternalImageCacheDir(context);
        else
            dir = CDataDefine.getExternalImageCacheDir(context);

        dir += fileName;

        String path = null;
        if (!TextUtils.isEmpty(dir) && fileExists(dir))
            path = dir;

        return path;
    }

    /**
     * Existence check that treats null as absent; a directory at the path also counts as existing.
     */
    private static boolean fileExists(String path) {
        boolean flag = false;

        if (path == null) {

        } else {
            File file = new File(path);
            if (file != null && file.exists())
                flag = true;
        }
        return flag;
    }

    /**
     * For type 19, takes the text after the last '=' and, if it splits on commas into exactly two
     * parts, names the file first-second.png, so "img?p=12,34" gives "12-34.png". For other types,
     * takes the last path segment and percent-encodes it with Uri.encode, so "x/a b.jpg" gives
     * "a%20b.jpg". Returns null for an empty url, a separator at index 0 or missing, or a split
     * without exactly two parts.
     */
    public static String buildImageFileName(String url, int type) {
        if (type == 19) {
            if (!TextUtils.isEmpty(url)) {
                int mIndex = url.lastIndexOf("=");
                if (mIndex > 0) {
                    String origin = url.substring(mIndex + 1);
                    String[] arr = origin.split(",");
                    if (arr.length == 2)
                        return arr[0] + "-" + arr[1] + ".png";
                }
            }
        } else {
            if (!TextUtils.isEmpty(url)) {
                int index = url.lastIndexOf("/");
                if (index > 0)
                    return Uri.encode(url.substring(index + 1));
            }
        }
        return null;
    }

    /**
     * False when the cache directory is null or does not exist. Above FROYO (API 8), getFreeSpace
     * is available, and more than 10 MB, that is 10485760 bytes, must be free. On older levels,
     * the directory merely existing is enough.
     */
    public static boolean hasFreeStorage(Context context) {
        boolean ret = false;
        String dir = CDataDefine.getExternalImageCacheDir(context);
        if (dir != null) {
            File file = new File(dir);
            if (file.exists()) {
                if (file.exists()) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                        if (file.getFreeSpace() > 10 * 1024 * 1024) {
                            ret = true;
                        }
                    } else {
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }
}
