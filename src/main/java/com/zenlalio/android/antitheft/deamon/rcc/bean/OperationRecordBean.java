/*
 * Plain holder for one command record; every field defaults to an empty string.
 */
package com.zenlalio.android.antitheft.deamon.rcc.bean;

public class OperationRecordBean {

	public String cmdid = "";
	public String cmdtype = "";
	public String exec_date = "";
	public String create_date = "";

	public String result = "";
	public String content = "";

}
