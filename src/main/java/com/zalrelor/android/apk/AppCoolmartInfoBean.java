/*
 * Holds a package name, icon URL, size, APK version and APK URL as strings, each starting empty,
 * behind plain get/set pairs; the *_FLAG constants keep a key string beside each field.
 */
package com.zalrelor.android.apk;

public class AppCoolmartInfoBean {
	private String coolmaratPackageName = "";
	private String coolmartIconUrl = "";
	private String coolmartSize ="";
	private String coolmartApkVersion = "";
	private String coolmartApkUrl = "";
	
	/**
	 * Key strings; none of the accessors in this class reads them.
	 */
	public static final String COOLMART_PACKAGE_NAME_FLAG = "packageName";
	public static final String COOLMART_ICON_FLAG = "icon";
	public static final String COOLMART_SIZE_FLAG = "size";
	public static final String COOLMART_APK_VERSION_FLAG ="apkVersion";
	public static final String COOLMART_APK_URL_FLAG = "url";
	
	public AppCoolmartInfoBean() {
		super();
	}

	public String getPackageName() {
		return coolmaratPackageName;
	}

	/**
	 * Writes coolmaratPackageName, whose spelling differs from the accessor names.
	 */
	public void setPackageName(String packageName) {
		this.coolmaratPackageName = packageName;
	}

	public String getAppVersion() {
		return coolmartApkVersion;
	}

	public void setAppVersion(String appVersion) {
		this.coolmartApkVersion = appVersion;
	}	
	
	public String getIconUrl() {
		return coolmartIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.coolmartIconUrl = iconUrl;
	}
	
	public String getApkSize() {
		return coolmartSize;
	}

	public void setApkSize(String apkSize) {
		this.coolmartSize = apkSize;
	}

	public String getApkUrl() {
		return coolmartApkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.coolmartApkUrl = apkUrl;
	}
}
