/*
 * Holds a reply's return code and message together with session and openid strings.
 */
package com.zenlalio.android.antitheft.deamon.rcc.bean;

public class SessionBean {

	public String rtncode = "";
	public String rtnmsg = "";
	
	public String session = "";
	public String openid = "";

}
