package com.zalrelor.android.usermgr.activity;

import android.content.Context;

import com.selrelia.android.usermgr.model.INetUserMgrImpl;
import com.selrelia.android.usermgr.server.UserCentreServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the user-centre stand-in on a free port for each test and points the app's setting at it. */
public abstract class UserCentreTestBase {
	protected UserCentreServer server;
	protected Context context;

	@Before
	public void startUserCentre() throws Exception {
		server = new UserCentreServer(0);
		server.start();
		System.setProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD, server.getUrl());
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopUserCentre() {
		System.clearProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD);
		server.stop();
	}
}
