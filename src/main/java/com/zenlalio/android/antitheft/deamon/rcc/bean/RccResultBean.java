/*
 * Flat holder for a remote command reply: a return code and message, plus command, device,
 * account, photo, location and stolen-state values. Every field is kept as an unparsed string that
 * defaults to empty.
 */
package com.zenlalio.android.antitheft.deamon.rcc.bean;

public class RccResultBean {

	public String rtncode = "";
	public String rtnmsg = "";
	/** 设备唯一标识 **/
	public String secureid = "";
	/** 账号名字 **/
	public String curAccount = "";
	public String cmds = "";
	public String cmdid = "";
	public String dataid = "";
	public String cmdtype = "";
	public String content = "";
	public String rcc = "";
	public String result = "";
	public String devices = "";
	public String uid = "";
	public String token = "";
	public String count = "";

	/** 以下是历史照片 */
	public String photos = "";
	/** 以下是获取轨迹 */
	public String locations = "";

	/** 是否被盗 */
	public String is_stolen = "";

}
