/*
 * AndroidUserInit.main calls responseResult(1, 0) when a session already exists.
 */
package com.zalrelor.android.usermgr.model;

public interface IUserCallback {
	public void responseResult(int action, int result);
	public void finishResult();
}
