/*
 * Public-field holder for one recoverable photo; the controller sets hasDownloadOrignal when a
 * non-empty cached file matches displayName plus mineType.
 */
package com.zalrelor.android.sync.photorecover.bean;

public class Photo
{
	public String name;
	public String displayName;
	public String createTime;
	public String size;
	public String mineType;
	public String lastModifiedTime;
	public String path;
	public boolean isChecked = false;
	public boolean hasDownloadOrignal = false;
	public String orignalUrl;	   //原始url
	public String thumbnailUrl;	   //缩略图url
}
