package com.selrelia.android.usermgr.controller;

import com.selrelia.android.usermgr.exception.UserMgrException;

/**
 * Receives the outcome of a NetOperate; the exception type is the return code (0 for success).
 */
public interface UserMgringListener {
	void modifyPasswordListener(UserMgrException result);
}
