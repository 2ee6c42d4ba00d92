/*
 * Declares package queries: whether a package is installed, system status, version, foreground
 * screen, a whitelist check and APK install. ApkInfoImpl implements it.
 */
package com.zalrelor.android.pil;

public interface ApkInfo {

	public boolean isInstalledAppPackage(String packageName);

	public boolean isSystemApp(String packageName);

	public boolean checkCurrentScreenIsTop(String clssName);

	public String getAppVersion(String packageName);

	public String getAppVersion();

	public boolean isInWhiteList();

	public boolean installApkPackage(String apkAbsolutePath);

}
