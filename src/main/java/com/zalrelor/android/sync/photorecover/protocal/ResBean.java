/*
 * Base for the response beans; parse fills these fields from the reply's JSON string.
 */
package com.zalrelor.android.sync.photorecover.protocal;

public abstract class ResBean {

	public String bizCode;
	public String message;
	public String proVer;
	public String source;
	public String status;
	
	public abstract void parse(String json) throws Exception;

}
