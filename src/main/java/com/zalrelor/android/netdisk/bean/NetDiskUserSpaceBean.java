/*
 * Quota response: the error fields plus the used space (0) and the quota, which defaults to 1 *
 * 1024 = 1024 until overwritten.
 */
package com.zalrelor.android.netdisk.bean;

public class NetDiskUserSpaceBean {
	public int errno = -1;
	public String errmsg = "";
	public String reqid = "";
	public long used = 0;
	public long quota = 1 * 1024;
}
