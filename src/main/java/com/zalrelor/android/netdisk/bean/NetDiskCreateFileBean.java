/*
 * Response with the error fields plus one created file's metadata, pre-set to a default
 * CommonFileInfoBean.
 */
package com.zalrelor.android.netdisk.bean;

public class NetDiskCreateFileBean {
	public int errno = -1;
	public String errmsg = "";
	public String reqid = "";
	public CommonFileInfoBean file = new CommonFileInfoBean();
}
