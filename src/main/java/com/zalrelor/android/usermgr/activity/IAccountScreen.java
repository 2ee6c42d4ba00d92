/*
 * Declares what an account screen exposes to the user controller: input getters for request data,
 * and actionFinish to receive a request's result code and message.
 */
package com.zalrelor.android.usermgr.activity;

import com.zalrelor.android.usermgr.model.CUserData;

public interface IAccountScreen {
	 void actionFinish(int req, int iCode, String retMsg);
	 String getUserName() ;
	 String getPassWord() ;
	 String getNewPassWord();
	 CUserData getUserdata();
	 String getActivityType();
	 String getActivityCode();
	 String getSession();
	 String getActivityEx();
	 String getVidateCode();
	 String getRegisterType();
	 String getBindContent();
	 String getLocalPath();
}
