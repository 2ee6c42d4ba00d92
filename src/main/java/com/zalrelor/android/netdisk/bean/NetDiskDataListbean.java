/*
 * Listing response: the error fields, a list of file beans that starts empty, and a token string
 * that defaults to empty.
 */
package com.zalrelor.android.netdisk.bean;

import java.util.ArrayList;

public class NetDiskDataListbean {
	public int errno = -1;
	public String errmsg = "";
	public String reqid = "";
	public ArrayList<CommonFileInfoBean> list = new ArrayList<CommonFileInfoBean>();
	public String token = "";
}
