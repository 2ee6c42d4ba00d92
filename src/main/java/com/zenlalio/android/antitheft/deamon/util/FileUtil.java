package com.zenlalio.android.antitheft.deamon.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.text.TextUtils;

import com.zenlalio.android.antitheft.util.FilePathUtils;

/** File helpers of the find-phone daemon: existence, size, delete, download target paths. */
public class FileUtil {

    public static boolean isExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /** Length in bytes, 0 when the file is missing. */
    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    /** Where a remote photo at url is cached: the image cache dir + "findphone/" + its file name. */
    public static String getFindPhoneHeadPath(Context context, String url) {
        String name = FilePathUtils.getNameFromUrl(url, 0);
        if (name == null) {
            return null;
        }
        String dir = CDataDefine.getExternalImageCacheDir(context);
        if (TextUtils.isEmpty(dir)) {
            dir = context.getCacheDir().getAbsolutePath() + File.separator;
        }
        File folder = new File(dir, "findphone");
        folder.mkdirs();
        return new File(folder, name).getAbsolutePath();
    }

    /** Copies the stream into path (parent dirs created); null when the write fails. */
    public static File putContentToFile(String path, InputStream in) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            out.close();
        }
        return file;
    }

    /** The whole file; an empty array when it cannot be read. */
    public static byte[] getBytes(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try {
            java.io.FileInputStream in = new java.io.FileInputStream(file);
            try {
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                    off += n;
                }
            } finally {
                in.close();
            }
            return data;
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** Whether the ROM system interface (YL params, security password) is there. */
    public static boolean isSupportSystemInterface() {
        return SystemInterfaceReflection.isSysteminterfaceSupport();
    }
}
