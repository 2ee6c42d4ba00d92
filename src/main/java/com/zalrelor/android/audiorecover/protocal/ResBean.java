/*
 * Common reply fields; each subclass's parse fills them from the JSON text and throws on failure.
 */
package com.zalrelor.android.audiorecover.protocal;

/**
 * 返回结果基类
 */
public abstract class ResBean {

	public String status;
	public String message;
	
	public String bizCode;
	public String proVer;
	public String source;
	public abstract void parse(String json) throws Exception;
	
}
