/*
 * Contract for formatting times and dates, and for looking up strings and drawables by key.
 */
package com.zalrelor.android.apk;

public interface Localization {
	
	public String getTime(long time);
	
	public String getDate(long date);

	/**
	 * 根据key值获取资源文件内容中的value
	 */
	public String getLanguage(String key);

	public int getDrawable(String mIconName);
}
