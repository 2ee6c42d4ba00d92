package com.zalrelor.uac.android.common.provider;

/**
 * The signed-in account: name, password, uid and its refresh ticket.
 */
public class RTKTEntity {
	private String user;
	private String pwd;
	private final String uid;
	private final String rtkt;

	public RTKTEntity(String user, String pwd, String uid, String rtkt) {
		this.user = user;
		this.pwd = pwd;
		this.uid = uid;
		this.rtkt = rtkt;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUID() {
		return uid;
	}

	public String getRTKT() {
		return rtkt;
	}
}
