package com.miraro.model.data;

/**
 * One application of an update check: what is asked (alias, current version) and what the
 * update server answers for it.
 */
public class UpdateItem {

	private String mAppAlias;
	private String mSwv;
	private String mIsnew;
	private String mForce;
	private String mCheckUpdateResult;
	private String mSrcVersion;
	private String mDstVersion;
	private String mDescription;
	private String mDownloadUrl;
	private String mSize;
	private String mMD5;
	private String mUpdateTime;
	private boolean mDownType;
	private boolean mWifiType;

	public String getAppAlias() { return mAppAlias; }
	public void setAppAlias(String appAlias) { mAppAlias = appAlias; }
	public String getSwv() { return mSwv; }
	public void setSwv(String swv) { mSwv = swv; }
	public String getmAppAlias() { return mAppAlias; }
	public void setmAppAlias(String appAlias) { mAppAlias = appAlias; }
	public String getmIsnew() { return mIsnew; }
	public void setmIsnew(String isnew) { mIsnew = isnew; }
	public String getmForce() { return mForce; }
	public void setmForce(String force) { mForce = force; }
	public String getmCheckUpdateResult() { return mCheckUpdateResult; }
	public void setmCheckUpdateResult(String result) { mCheckUpdateResult = result; }
	public String getmSrcVersion() { return mSrcVersion; }
	public void setmSrcVersion(String version) { mSrcVersion = version; }
	public String getmDstVersion() { return mDstVersion; }
	public void setmDstVersion(String version) { mDstVersion = version; }
	public String getmDescription() { return mDescription; }
	public void setmDescription(String description) { mDescription = description; }
	public String getmDownloadUrl() { return mDownloadUrl; }
	public void setmDownloadUrl(String url) { mDownloadUrl = url; }
	public String getmSize() { return mSize; }
	public void setmSize(String size) { mSize = size; }
	public String getmMD5() { return mMD5; }
	public void setmMD5(String md5) { mMD5 = md5; }
	public String getmUpdateTime() { return mUpdateTime; }
	public void setmUpdateTime(String time) { mUpdateTime = time; }
	public boolean isDownType() { return mDownType; }
	public void setDownType(boolean downType) { mDownType = downType; }
	public boolean isWifiType() { return mWifiType; }
	public void setWifiType(boolean wifiType) { mWifiType = wifiType; }
}
