/*
 * Common response fields: an error number that starts at -1, plus a message and a request id that
 * start empty.
 */
package com.zalrelor.android.netdisk.bean;

public class NetDiskCommonJsonBean {
	public int errno = -1;
	public String errmsg = "";
	public String reqid = "";
}
