/*
 * Common request fields, starting empty; subclasses write them into the JSON in format().
 */
package com.zalrelor.android.audiorecover.protocal;

/**
 * 请求基类
 */
public abstract class ReqBean {
	public String bizCode = "";
	public String proVer = "";
	public String source = "";
	public String uid = "";
	public String sid = "";
	
	public abstract String format() throws Exception;
}
