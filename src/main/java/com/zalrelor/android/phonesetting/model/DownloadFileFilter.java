/*
 * Accepts only non-null file names ending in ".zip" when filtering a directory listing.
 */
package com.zalrelor.android.phonesetting.model;

import java.io.File;
import java.io.FilenameFilter;

public class DownloadFileFilter implements FilenameFilter {

	private static final String STRING_ZIP_SUFFIX = ".zip";
	@Override
	public boolean accept(File dir, String filename) {
		if (null != filename && filename.endsWith(STRING_ZIP_SUFFIX)) {
			return true;
		}
		return false;
	}

}
