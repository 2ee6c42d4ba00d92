/*
 * Holds one search-history record and converts it to and from a database row. cursor2Bean and
 * toContentValues use the same four column names (search_text, search_time, search_count and
 * data1), so renaming a column means changing both methods.
 */
package com.zalrelor.android.netdisk.bean;

import android.content.ContentValues;
import android.database.Cursor;

public class SearchHistoryBean {

	private String searchText;
	private long searchTime;
	private int searchCount;
	
	private String extend1;
	
	
	public String getSearchText() {
		return searchText;
	}
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public long getSearchTime() {
		return searchTime;
	}
	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}
	
	public int getSearchCount() {
		return searchCount;
	}
	public void setSearchCount(int searchCount) {
		this.searchCount = searchCount;
	}
	public String getExtend1() {
		return extend1;
	}
	public void setExtend1(String extend1) {
		this.extend1 = extend1;
	}

	/**
	 * Overwrites this instance from the cursor's current row and returns it, so the cursor must
	 * already be positioned on a row and each collected row needs its own instance.
	 */
	public SearchHistoryBean cursor2Bean(Cursor c) {
		searchText = c.getString(c.getColumnIndex("search_text"));
		searchTime = c.getLong(c.getColumnIndex("search_time"));
		searchCount = c.getInt(c.getColumnIndex("search_count"));
		extend1 = c.getString(c.getColumnIndex("data1"));
		return this;
	}
	
	public ContentValues toContentValues() {
		ContentValues val = new ContentValues();
		val.put("search_text", searchText);
		val.put("search_time", searchTime);
		val.put("search_count", searchCount);
		val.put("data1", extend1);
		return val;
	}
	/**
	 * Count comes before time here: text "cat", count 2, time 42 and a null extend1 give
	 * cat<2<42<null.
	 */
	public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(searchText).append("<");
        strBuf.append(searchCount).append("<");
        strBuf.append(searchTime).append("<");
        strBuf.append(extend1);
        return strBuf.toString();
	}
}
