/*
 * Base for the request beans: it holds the common protocol fields, empty by default, which
 * subclasses serialise to JSON in format.
 */
package com.zalrelor.android.sync.photorecover.protocal;

public abstract class ReqBean {

	public String bizCode = "";
	public String proVer = "";
	public String source = "";
	public String uid = "";
	public String sid = "";
	
	
	public abstract String format() throws Exception;
}
