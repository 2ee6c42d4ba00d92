package com.zalrelor.android.common.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a zip archive and unpacks one into a folder (statistics and log uploads,
 * phone-settings and note backups). A folder is packed with its content under its own name.
 * Each call returns false when the archive can't be written or read.
 */
public class AntZip {

	public boolean doZip(File file, String zipFileName) {
		return doZip(new File[] { file }, zipFileName);
	}

	public boolean doZip(List<File> files, String zipFileName) {
		return doZip(files.toArray(new File[files.size()]), zipFileName);
	}

	public boolean doZip(File[] files, String zipFileName) {
		ZipOutputStream out = null;
		try {
			File zip = new File(zipFileName);
			if (zip.getParentFile() != null) {
				zip.getParentFile().mkdirs();
			}
			out = new ZipOutputStream(new FileOutputStream(zip));
			if (files != null) {
				for (File f : files) {
					if (f != null && f.exists()) {
						add(out, f, f.getName());
					}
				}
			}
			out.finish();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void add(ZipOutputStream out, File file, String name) throws IOException {
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					add(out, child, name + "/" + child.getName());
				}
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}

	/** Unpacks the archive into dirPath (made when missing); entries may not leave that folder. */
	public boolean unZip(File zipFile, String dirPath) {
		ZipFile zip = null;
		try {
			File dir = new File(dirPath);
			dir.mkdirs();
			String root = dir.getCanonicalPath() + File.separator;
			zip = new ZipFile(zipFile);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dir, entry.getName());
				if (!target.getCanonicalPath().startsWith(root)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					copy(in, out);
				} finally {
					in.close();
					out.close();
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public boolean unZip(String zipFileName, String dirPath) {
		return unZip(new File(zipFileName), dirPath);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
