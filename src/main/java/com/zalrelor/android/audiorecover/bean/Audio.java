/*
 * Plain mutable record for one recoverable audio item, holding string metadata and two flags that
 * start false.
 */
package com.zalrelor.android.audiorecover.bean;

public class Audio {
	public String path;
	public String thumbnailUrl;
	public String orignalUrl;
	public String displayName;
	public String name;
	public String size;
	public String mineType;
	public String createTime;
	public String lastModifiedTime;

	public boolean isChecked = false;
	public boolean hasDownloadOrignal = false;

}
