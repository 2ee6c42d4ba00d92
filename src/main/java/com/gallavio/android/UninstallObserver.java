/*
 * Loads the native "observer" library on class load and exposes native startWork.
 */
package com.gallavio.android;

public class UninstallObserver {
	static {
		System.loadLibrary ("observer");
	}
	
	public static native String startWork(String folderPath, String url);
}
