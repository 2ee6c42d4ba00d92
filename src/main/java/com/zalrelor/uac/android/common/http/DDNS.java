package com.zalrelor.uac.android.common.http;

import com.selrelia.android.usermgr.internet.RequestFactory;
import com.selrelia.android.usermgr.model.INetUserMgrImpl;

/**
 * Address of the account service: the same user centre the app's UserMgr talks to.
 */
public class DDNS {
	private static String sHost;

	public static synchronized void initialize() {
		sHost = RequestFactory.getUrl(INetUserMgrImpl.SERVER_URL_KEY_WORD);
	}

	public static synchronized String getHost() {
		if (sHost == null) {
			initialize();
		}
		return sHost;
	}
}
