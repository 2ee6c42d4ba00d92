/*
 * Mutable record for one app. It carries values read from the package manager (name, version,
 * path, size, the value from ApkMd5.getSignMD5, icon bytes) and values from server replies (file
 * URL, id, flags, download state). AppAutoSync fills it from PackageInfo and orders and matches
 * entries by packageClass, isCoolmartFlag and download. Most String fields start as empty strings;
 * isCoolmartFlag starts as "upload", while uploadStaus, apkInstallStatus, waitDownLoadStaus and
 * appInfo start as null. The *_FLAG constants hold a key string for each field.
 */
package com.zalrelor.android.apk;

public class AppInfoAppendBean {
	private String appName = "";
	private String appVersion = "";
	private String fileUrl = "";
	private String fileId = "";
	private String packageClass = "";
	/**
	 * Default "upload": an entry no backup reply matches keeps this value, and AppAutoSync's
	 * reordering places it in the "upload" group.
	 */
	private String isCoolmartFlag = "upload";
	private String apkSize = "";
	/**
	 * Raw byte count; apkSize holds the display string for the same length.
	 */
	private long apkSizeData = 0;
	private String apkPath = "";
	private String apkMd5 = "";
	private String apkDrawableUrl = "";
	/**
	 * Has no initialiser, so it starts at 0; uploadStaus starts null.
	 */
	private long uploadSize;
	private String uploadStaus;
	private long downloadSize = 0;
	private String ftpDownloadPath = "";
	private String status = "";
	/**
	 * AppAutoSync compares this against "true" and "false" when sorting recover results; it stays
	 * empty unless set.
	 */
	private String download = "";
	private String versionCode = "";
	private String apkInstallSuccess = "";
	
	/**
	 * Icon as bytes from BitmapUtil.bitmap2Bytes; null until set.
	 */
	private byte[] apkDrawable;
	private boolean apkIsChecked;
	private String apkInstallStatus;
	private String waitDownLoadStaus;
	private String appInfo;

	

	public static final String APPNAME_FLAG = "appName";// Application name
	public static final String APP_DRAWABLE_FLAG = "drawAble";// application icon
	public static final String APP_VERSION_FLAG = "versionName";// Application version
	public static final String APP_FILEID_FLAG = "id";// file id
	public static final String APP_FILEURL_FLAG = "fileUrl";//file url
	public static final String PACKAGE_CLASS_FLAG = "packageName";// The corresponding with AppInfoAppendBean's PackageInfo's.packageName
	public static final String IS_COOLMART_FLAG = "successful";// Used to identify whether the application Coolmart
	public static final String APP_SIZE_FLAG = "fileSize";// Application size
	public static final String APP_PATH_FLAG = "path";// Application path
	public static final String APP_MD5_FLAG = "apkMd5";// Application MD5 value
	public static final String APP_DRAWABLE_URL_FLAG = "logo";//application icon URL
	public static final String APP_IS_CHECKED_FLAG = "apkIsChecked";// Whether all choices
	public static final String APP_INSTALL_FLAG = "apkInstallStatus";// no download & installing & installed
	public static final String APP_IS_DOWNLOAD_FLAG = "waitDownLoadStaus";// Waiting for the download status
	/**
	 * Same key string as APP_SIZE_FLAG.
	 */
	public static final String APP_DOWNLOAD_SIZE_FLAG = "fileSize";// Downloaded file size
	public static final String APP_INFO = "appInfo";
	public static final String APP_FTP_DOWNLOAD_PATH = "ftpDownloadPath";
	public static final String APP_DOWNLOAD_IS_DOWNLOAD = "download";
	public static final String APP_VERSIONCODE = "versionCode";
	public static final String APP_INSTALL_IS_SUCCESS = "apkInstallSuccess";
	
	public AppInfoAppendBean() {
		super();
	}

	/**
	 * Sets every field it takes; the int hasDownloadSize is widened into the long downloadSize,
	 * while apkSizeData and uploadSize stay 0 and uploadStaus stays null.
	 */
	public AppInfoAppendBean(String appName, String appVersion,
			String fileUrl, String fileId, String packageClass,
			String isCoolmartFlag, String apkSize, String apkPath,
			String apkMd5,String apkDrawableUrl, byte[] apkDrawable,
			boolean apkIsChecked, String apkInstallStatus,
				String waitDownLoadStaus,int hasDownloadSize,String appInfo,String ftpDownloadPath,String status,String isDownload,String versionCode,String apkInstallSuccess) {
		super();
		this.appName = appName;
		this.appVersion = appVersion;
		this.fileUrl = fileUrl;
		this.fileId = fileId;
		this.packageClass = packageClass;
		this.isCoolmartFlag = isCoolmartFlag;
		this.apkSize = apkSize;
		this.apkPath = apkPath;
		this.apkMd5 = apkMd5;
		this.apkDrawable = apkDrawable;
		this.apkDrawableUrl = apkDrawableUrl;
		this.apkIsChecked = apkIsChecked;
		this.apkInstallStatus = apkInstallStatus;
		this.waitDownLoadStaus = waitDownLoadStaus;
		this.downloadSize = hasDownloadSize;
		this.appInfo = appInfo;
		this.ftpDownloadPath=ftpDownloadPath;
		this.status = status;
		this.download = isDownload;
		this.versionCode = versionCode;
		this.apkInstallSuccess =apkInstallSuccess;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl( String fileUrl) {
		this.fileUrl =  fileUrl;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getPackageClass() {
		return packageClass;
	}

	public void setPackageClass(String packageClass) {
		this.packageClass = packageClass;
	}

	public String getIsCoolmartFlag() {
		return isCoolmartFlag;
	}

	public void setIsCoolmartFlag(String isCoolmartFlag) {
		this.isCoolmartFlag = isCoolmartFlag;
	}

	public String getApkSize() {
		return apkSize;
	}

	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}
	
	public long getApkSizeData() {
		return apkSizeData;
	}

	public void setApkSizeData(long apkSizeData) {
		this.apkSizeData = apkSizeData;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public String getApkMd5() {
		return apkMd5;
	}

	public void setApkMd5(String apkMd5) {
		this.apkMd5 = apkMd5;
	}

	public byte[] getApkDrawable() {
		return apkDrawable;
	}

	public void setApkDrawable(byte[] apkDrawable) {
		this.apkDrawable = apkDrawable;
	}
	
	public String getDrawableUrl() {
		return apkDrawableUrl;
	}

	public void setDrawableUrl(String apkDrawableUrl) {
		this.apkDrawableUrl = apkDrawableUrl;
	}

	/**
	 * This pair reads and writes apkInstallStatus.
	 */
	public String getApkDownloadStatus() {
		return apkInstallStatus;
	}

	public void setApkDownloadStatus(String apkInstallStatus) {
		this.apkInstallStatus = apkInstallStatus;
	}
	
	public boolean getApkIsChecked() {
		return apkIsChecked;
	}

	public void setApkIsChecked(boolean apkIsChecked) {
		this.apkIsChecked = apkIsChecked;
	}

	public String getWaitDownloadStatus() {
		return waitDownLoadStaus;
	}

	/**
	 * Writes waitDownLoadStaus, under the spelling setWaitDownloadStauts.
	 */
	public void setWaitDownloadStauts(String waitDownLoadStaus) {
		this.waitDownLoadStaus = waitDownLoadStaus;
	}

	/**
	 * This pair reads and writes downloadSize.
	 */
	public long getHasDownloadSize() {
		return downloadSize;
	}
	
	public void setHasDownLoadSize(long hasDownloadSize) {
		this.downloadSize = hasDownloadSize;
	}
	
	public long getHasuploadSize() {
		return uploadSize;
	}
	
	/**
	 * setupLoadSize and setupLoadStatus write uploadSize and uploadStaus.
	 */
	public void setupLoadSize(long uploadSize) {
		this.uploadSize = uploadSize;
	}
	
	public String getupLoadStatus() {
		return uploadStaus;
	}
	
	public void setupLoadStatus(String uploadStaus) {
		this.uploadStaus = uploadStaus;
	}
	
	public String getAppInfo(){
		return appInfo;
	}
	
	
	public void setAppInfo(String appInfo) {
		this.appInfo = appInfo;
	}
	
	
	public String getFtpDownloadPath(){
		return ftpDownloadPath;
	}
	
	
	public void setFtpDownloadPath(String ftpDownloadPath) {
		this.ftpDownloadPath = ftpDownloadPath;
	}
	
	/**
	 * This pair reads and writes the status field.
	 */
	public String getAppStatus() {
		return status;
	}
	
	
	public void setAppStatus(String status) {
		this.status = status;
	}
	
	public String getDownload() {
		return download;
	}
	
	
	public void setDownload(String download) {
		this.download = download;
	}
	
	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	
	
	public String getApkInstallSuccess() {
		return apkInstallSuccess;
	}
	
	
	public void setApkInstallSuccess(String apkInstallSuccess) {
		this.apkInstallSuccess = apkInstallSuccess;
	}
	

}
