/*
 * File filter that keeps only directories, and rejects a null entry instead of dereferencing it.
 */
package com.zalrelor.android.netdisk.utils;

import java.io.File;
import java.io.FileFilter;

/**
 * 判断只是选取所有的文件夹
 */
class DirectoryFilter implements FileFilter{

	@Override
	public boolean accept(File pathname) {
		if(pathname == null){
			return false;
		}
		return pathname.isDirectory();
	}

}
