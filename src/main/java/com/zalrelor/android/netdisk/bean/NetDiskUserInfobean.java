/*
 * Token response: the error fields, access and refresh tokens, an expiry (0 by default), scope,
 * qid, type and app path. reqid alone starts null, unlike in the other beans.
 */
package com.zalrelor.android.netdisk.bean;

public class NetDiskUserInfobean {
	public int errno = -1;
	public String errmsg = "";
	public String reqid;
	public String type = "";
	public String access_token = "";
	public long expires_in = 0;
	public String scope = "";
	public String qid = "";
	public String refresh_token = "";
	public String app_path = "";
}
