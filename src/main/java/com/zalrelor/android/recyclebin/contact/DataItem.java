/*
 * One recycle-bin list row: a date header when dataType is 1, a deleted contact when it is 2.
 */
package com.zalrelor.android.recyclebin.contact;

public class DataItem {
	public String guid = "";
	public String tel = "";
	public String name = "";
	public String delTime = "";
	public boolean isSelected = false;
	public String delDate = "";
	public int dataType   = 2;
	public String  delCount = "";
}
