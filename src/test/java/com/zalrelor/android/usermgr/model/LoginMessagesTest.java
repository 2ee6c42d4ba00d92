package com.zalrelor.android.usermgr.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.coolwind.R;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;
import com.selrelia.android.usermgr.model.INetUserMgrImpl;
import com.selrelia.android.usermgr.server.UserCentreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** A refused login is shown with the app's own text for the user centre's return code. */
@RunWith(RobolectricTestRunner.class)
public class LoginMessagesTest {
	private UserCentreServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = new UserCentreServer(0);
		server.start();
		System.setProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD, server.getUrl());
		context = RuntimeEnvironment.getApplication();
		UserManagerMsg.getInstance(context).saveUserManagerMsg();
	}

	@After
	public void tearDown() {
		System.clearProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD);
		server.stop();
	}

	private String loginMessage(String account, String password) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<String> code = new AtomicReference<String>();
		UserMgr.getUserMgr(context).companyLogin("0001", account, password, new UserMgrCallback() {
			public void actionKyhLogin(String message) {
				code.set(message);
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return UserManagerMsg.getInstance(context).getUserMsgByCode(code.get());
	}

	@Test
	public void wrongPasswordShowsThePasswordMessage() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		UserMgr.getUserMgr(context).registerUser("13700000001", "right", "1", new UserMgrCallback() {
			public void actionRegisterUser(String message, boolean result) {
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(context.getString(R.string.userMangerPasswordError), loginMessage("13700000001", "wrong"));
	}

	@Test
	public void emptyAccountShowsTheEmptyAccountMessage() throws Exception {
		assertEquals(context.getString(R.string.userManagerThirdAccoutError), loginMessage("", "pw"));
	}
}
