package com.zalrelor.android.common.utils;

import android.os.Environment;

/**
 * One storage volume of the phone: its path, its state (Environment.MEDIA_*) and whether it can
 * be removed.
 */
public class StorageInfo {

	public String path;
	public String state;
	public boolean isRemoveable;

	public StorageInfo(String path) {
		this.path = path;
	}

	public boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(state);
	}
}
