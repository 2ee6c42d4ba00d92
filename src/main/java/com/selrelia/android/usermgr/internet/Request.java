package com.selrelia.android.usermgr.internet;

import com.selrelia.android.usermgr.exception.UserMgrException;

/**
 * One exchange with the user centre: the encoded request goes out, the encoded response comes back.
 */
public interface Request {
	/** Returns the response text, or null when the server sent none. */
	String open() throws UserMgrException;

	void init(String url, String body);
}
