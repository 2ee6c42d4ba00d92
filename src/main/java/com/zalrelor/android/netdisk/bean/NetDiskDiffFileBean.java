/*
 * Change-list response: the error fields, the changed file beans, hasMore and reset flags that
 * default to false, and a cursor string that starts empty.
 */
package com.zalrelor.android.netdisk.bean;

import java.util.ArrayList;

public class NetDiskDiffFileBean {
	public int errno = -1;
	public String errmsg = "";
	public String reqid = "";
	public ArrayList<CommonFileInfoBean> list = new ArrayList<CommonFileInfoBean>();

	public boolean hasMore = false;
	public boolean reset = false;
	public String cursor = "";
}
