/*
 * Holds plain file helpers: two existence checks and a buffered stream copy. exist also needs a
 * non-empty file, while tempFileExist accepts an empty one.
 */
package com.zenlalio.android.antitheft.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static boolean exist(String path) {
		boolean result = false;
		if (path != null) {
			File file = new File(path);
			if (file != null && file.exists()) {
				if (file.length() != 0) {
					result = true;
				}
			}
		}
		return result;
	}

	public static boolean tempFileExist(String path) {
		boolean result = false;
		if (path != null) {
			File file = new File(path);
			if (file != null && file.exists()) {
				result = true;
			}
		}
		return result;
	}

	public static boolean copy(File srcFile, File desFile, boolean overwrite) {
		boolean bResult = true;
		// When the destination exists and overwrite is false, nothing is copied and the result is
		// still true.
		if (!desFile.exists() || overwrite) {
			File parentfp = new File(desFile.getParent());
			if (!parentfp.exists()) {
				parentfp.mkdirs();
			}

			InputStream in = null;
			OutputStream out = null;
			try {

				in = new BufferedInputStream(new FileInputStream(srcFile));

				if (!desFile.exists()) {
					desFile.createNewFile();
				}
				out = new BufferedOutputStream(new FileOutputStream(desFile));

				// Copies 4096-byte chunks until read signals end of stream with -1.
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.flush();
				bResult = true;
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
				bResult = false;
			} catch (IOException ex) {
				ex.printStackTrace();
				bResult = false;
			} finally {
				// The output is closed before the input. Close errors are printed but do not
				// change the returned result.
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace(System.out);
				}
			}
		}
		return bResult;

	}
}
