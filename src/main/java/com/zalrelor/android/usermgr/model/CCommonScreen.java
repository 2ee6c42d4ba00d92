/*
 * Carries request data to CUserController as an IAccountScreen. It holds the user data and the new
 * and old passwords set by the caller. The user name and server id are read fresh from
 * AndroidCoolwindData on each call. Most other getters return null, and actionFinish does nothing,
 * so no completion result reaches this object.
 */
package com.zalrelor.android.usermgr.model;

import android.content.Context;

import com.zalrelor.android.usermgr.activity.IAccountScreen;

public class CCommonScreen implements IAccountScreen {

	private CUserData userdata;
	private Context context = null;
	private String newPassword;
	private String oldPassword;
	

	public CCommonScreen(Context context) {
		super();
		this.context = context;
	}

	public void setUserdata(CUserData userdata) {
		this.userdata = userdata;
	}

	public void setNewPassWord(String newpass) {
		this.newPassword = newpass;
	}

	public void setOldWord(String oldpass) {
		this.oldPassword = oldpass;
	}

	@Override
	public void actionFinish(int aCtionID, int errorCode, String errorMSG) {

	}

	@Override
	public String getBindContent() {
		return null;
	}

	@Override
	public String getLocalPath() {
		return null;
	}

	@Override
	public String getNewPassWord() {
		return newPassword;
	}

	/**
	 * Returns the value set through setOldWord, so the old password is what the controller
	 * receives as the password.
	 */
	@Override
	public String getPassWord() {
		return oldPassword;
	}

	@Override
	public String getUserName() {
		// Loads stored data before reading, so the name reflects what is currently saved.
		AndroidCoolwindData cooldatta = AndroidCoolwindData.getInstance(context);
		cooldatta.load();
		return cooldatta.getUserName();
	}

	@Override
	public CUserData getUserdata() {
		return userdata;
	}

	@Override
	public String getActivityCode() {
		return null;
	}

	@Override
	public String getActivityType() {
		return null;
	}

	@Override
	public String getActivityEx() {
		return null;
	}

	@Override
	public String getSession() {
		return null;
	}

	public String getServerId() {
		AndroidCoolwindData cooldatta = AndroidCoolwindData.getInstance(context);
		cooldatta.load();
		return cooldatta.getServerId();
	}

	@Override
	public String getVidateCode() {
		return null;
	}
	@Override
	public String getRegisterType() {
		return null;
	}


}
