package com.zalrelor.push.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipInputStream;

/**
 * Unpacks pushed content sent as gzip, zlib or a zip archive (its first entry).
 */
public final class ZipUtil {

	private ZipUtil() {
	}

	public static byte[] unGZip(byte[] data) throws IOException {
		return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
	}

	public static byte[] unZLib(byte[] data) throws IOException {
		return readAll(new InflaterInputStream(new ByteArrayInputStream(data)));
	}

	public static byte[] unZip(byte[] data) throws IOException {
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data));
		if (in.getNextEntry() == null) {
			in.close();
			return new byte[0];
		}
		return readAll(in);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
