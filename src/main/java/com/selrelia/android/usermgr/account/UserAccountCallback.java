package com.selrelia.android.usermgr.account;

/**
 * Result of an asynchronous account operation; override what is needed.
 */
public class UserAccountCallback {
	public void resultRemoveAccount(String message, boolean result) {
	}
}
