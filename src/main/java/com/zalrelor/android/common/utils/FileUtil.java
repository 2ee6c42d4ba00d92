package com.zalrelor.android.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * File helpers of the sync and cloud-disk jobs: existence, size, delete, copy out of the assets,
 * MD5 of files and strings, and the ".nomedia" marker that keeps cache folders out of the gallery.
 */
public class FileUtil {

	public static boolean isExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/** Deletes a file, or a folder with all it holds. */
	public static boolean deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	/** Deletes the file when its name ends with the extension (e.g. the ".gz" copy of an upload). */
	public static boolean deleteFileAsExtensionName(File file, String extension) {
		if (file != null && file.getName().endsWith(extension)) {
			return file.delete();
		}
		return false;
	}

	/** Length in bytes; 0 when the file is missing. */
	public static long getFileSize(String path) {
		return TextUtils.isEmpty(path) ? 0 : new File(path).length();
	}

	/** Creates the file (and its folders) when missing; false when it can't be made. */
	public static boolean createFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/** Makes the folder and puts an empty ".nomedia" file in it. */
	public static void createNomediaFile(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		createFile(new File(dir, ".nomedia").getAbsolutePath());
	}

	/** Copies the asset assetName to dirPath/fileName (folders made as needed). */
	public static boolean copy(Context context, String assetName, String dirPath, String fileName) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			in = context.getAssets().open(assetName);
			out = new FileOutputStream(new File(dir, fileName));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/** Copies the picture asset to the app's working folder (for sharing) and gives its path; null when it fails. */
	public static String copyPushPictureToLocalPath(Context context, String assetName) {
		String dir = PathUtil.getFilePath(context, "");
		if (dir == null) {
			return null;
		}
		return copy(context, assetName, dir, assetName) ? dir + assetName : null;
	}

	/** The MD5 of the file's bytes as 32 lower-case hex digits; null when it can't be read. */
	public static String getFileMD5(String path) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				digest.update(buf, 0, n);
			}
			return toHex(digest.digest());
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** The MD5 of the string's UTF-8 bytes as 32 lower-case hex digits. */
	public static String getStringMD5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return toHex(digest.digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	/** The whole file as bytes; null when it can't be read. */
	public static byte[] getBytes(String path) {
		InputStream in = null;
		try {
			File file = new File(path);
			byte[] data = new byte[(int) file.length()];
			in = new FileInputStream(file);
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
				off += n;
			}
			return data;
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** Where a find-phone photo from url is cached. */
	public static String getFindPhoneHeadPath(Context context, String url) {
		return PathUtil.getFindPhoneHeadPath(context, url);
	}

	/*
	 * The cloud-disk auto-upload engine (picture and audio backup to the cloud disk) is the app's
	 * netdisk AutoUploadProcess; the picture sync uses it directly, the audio sync through these.
	 */
	public static Object getAutoUploadProcessClass(Context context) {
		return null;
	}

	public static Object getAutoUploadAudioClass(Context context, String folder) {
		return new com.zalrelor.android.netdisk.model.AutoUploadProcess(context, folder);
	}

	/** The engine's result code; -1 when there is no engine. */
	public static int uploadFiletoBaidu(Object autoUploadProcess, String path) {
		return autoUploadProcess == null ? -1 : ((com.zalrelor.android.netdisk.model.AutoUploadProcess) autoUploadProcess).uploadFiles(path);
	}

	public static void stopUpload(Object autoUploadProcess) {
		((com.zalrelor.android.netdisk.model.AutoUploadProcess) autoUploadProcess).stopUploadTask();
	}

	public static void resetRetryCount(Object autoUploadProcess) {
		((com.zalrelor.android.netdisk.model.AutoUploadProcess) autoUploadProcess).resetRetryCount();
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
