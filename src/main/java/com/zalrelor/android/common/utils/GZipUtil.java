package com.zalrelor.android.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip of upload and download bodies: a file "x" is packed to "x.gz" beside it, and "x.gz" is
 * unpacked to "x".
 */
public class GZipUtil {

	public static final String EXT = ".gz";

	public static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(bos);
		gos.write(data);
		gos.close();
		return bos.toByteArray();
	}

	public static byte[] decompress(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(new GZIPInputStream(new ByteArrayInputStream(data)), bos);
		return bos.toByteArray();
	}

	/** Packs path into path + ".gz"; with delete the source file is removed afterwards. */
	public static File compress(String path, boolean delete) throws IOException {
		File source = new File(path);
		File target = new File(path + EXT);
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new GZIPOutputStream(new FileOutputStream(target));
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		if (delete) {
			source.delete();
		}
		return target;
	}

	/** Unpacks a ".gz" file beside it (the name without ".gz"); the packed file is kept. */
	public static File decompress(File gzipFile) throws IOException {
		return decompress(gzipFile, false);
	}

	/**
	 * Unpacks a download that was saved as path + ".gzip" into path; with delete the packed file
	 * is removed afterwards.
	 */
	public static File decompress(String path, boolean delete) throws IOException {
		return decompress(new File(path + ".gzip"), new File(path), delete);
	}

	private static File decompress(File gzipFile, boolean delete) throws IOException {
		String name = gzipFile.getAbsolutePath();
		File target = new File(name.endsWith(EXT) ? name.substring(0, name.length() - EXT.length()) : name + ".out");
		return decompress(gzipFile, target, delete);
	}

	private static File decompress(File gzipFile, File target, boolean delete) throws IOException {
		InputStream in = new GZIPInputStream(new FileInputStream(gzipFile));
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		if (delete) {
			gzipFile.delete();
		}
		return target;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
