/*
 * Filename filter that accepts every entry, so a listing keeps all names.
 */
package com.zalrelor.android.netdisk.utils;

import java.io.File;
import java.io.FilenameFilter;

class AllFilesFilter implements FilenameFilter{

	@Override
	public boolean accept(File dir, String filename) {
		return true;
	}

}
