package com.zalrelor.android.download.provider;

/**
 * One photo kept on the server that can be recovered to the phone, as listed by photorecover.protocal.RemoteApi.
 * The reply fills the server's names (name, orignalUrl, thumbnailUrl, path, ...); complete() derives the names the
 * grid, the controller and the download thread read.
 */
public class RecoveryPhoto {
	public String name;
	public String displayName;
	public String path;
	public String size;
	public String mineType;
	public String createTime;
	public String lastModifiedTime;
	public String orignalUrl;
	public String thumbnailUrl;

	public String id;
	public String url;
	public String uri;
	public String thumbnail;
	public String modifiedTime;
	public String extension;
	public String fileName;
	public boolean checked;
	public boolean recovered;

	/** Derives the read names from the parsed ones: the original url is the task key and source. */
	public RecoveryPhoto complete() {
		id = orignalUrl;
		url = orignalUrl;
		uri = thumbnailUrl;
		thumbnail = thumbnailUrl;
		modifiedTime = lastModifiedTime;
		extension = "";
		if (displayName != null && displayName.lastIndexOf('.') >= 0) {
			extension = displayName.substring(displayName.lastIndexOf('.') + 1);
		} else if (mineType != null && mineType.indexOf('/') >= 0) {
			extension = mineType.substring(mineType.indexOf('/') + 1);
		}
		fileName = name + "." + extension;
		return this;
	}
}
