/*
 * Base for response beans, in which parse(body) fills the shared fields from the server's JSON
 * reply.
 */
package com.zalrelor.android.photorecover.protocal;

public abstract class ResBean {

	public String bizCode;

	public String proVer;

	public String source;

	public String status; // "0" on success

	public String message;

	public abstract void parse(String body)  throws Exception;
}
