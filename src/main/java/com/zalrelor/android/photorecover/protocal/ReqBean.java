/*
 * Base for request beans: it holds the shared envelope fields, which default to empty strings, for
 * each subclass to write in format().
 */
package com.zalrelor.android.photorecover.protocal;

public abstract class ReqBean {
	public String bizCode = "";

	public String proVer = "";

	public String source = "";

	public String uid = "";

	public String sid = "";

	public ReqBean() {
		
	}

	public abstract String format()throws Exception;

}
