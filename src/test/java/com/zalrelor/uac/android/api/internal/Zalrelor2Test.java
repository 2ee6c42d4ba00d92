package com.zalrelor.uac.android.api.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;
import com.zalrelor.android.usermgr.activity.UserCentreTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The UAC account calls answer from the app's own user-centre login. */
@RunWith(RobolectricTestRunner.class)
public class Zalrelor2Test extends UserCentreTestBase {
	private void registerAndLogin(String name, String pwd) throws Exception {
		final CountDownLatch registered = new CountDownLatch(1);
		final CountDownLatch loggedIn = new CountDownLatch(1);
		UserMgr mgr = UserMgr.getUserMgr(context);
		mgr.registerUser(name, pwd, "1", new UserMgrCallback() {
			public void actionRegisterUser(String message, boolean result) {
				registered.countDown();
			}
		});
		registered.await(10, TimeUnit.SECONDS);
		mgr.companyLogin("0001", name, pwd, new UserMgrCallback() {
			public void actionKyhLogin(String message) {
				loggedIn.countDown();
			}
		});
		loggedIn.await(10, TimeUnit.SECONDS);
	}

	@Test
	public void ticketAndAuthenticationComeFromTheUserCentreLogin() throws Exception {
		Zalrelor2 uac = Zalrelor2.get(context, "1000");
		assertNull(uac.getTKTCached(context, null, null, null).getResult());

		registerAndLogin("13900000001", "pw1");
		Bundle tkt = uac.getTKTCached(context, null, null, null).getResult();
		assertEquals(UserMgr.getUserMgr(context).getUserInfo().get("session"), tkt.getString("tkt"));
		assertEquals(UserMgr.getUserMgr(context).getUserInfo().get("serverid"), tkt.getString("uid"));

		Bundle in = new Bundle();
		in.putString("authenticateType", "pwd");
		in.putString("password", "wrong");
		assertNull(uac.authenticate(context, in, null, null).getResult());
		in.putString("password", "pw1");
		assertNotNull(uac.authenticate(context, in, null, null).getResult());

		assertNotNull(uac.logout(context, null, null, null).getResult());
		assertNull(uac.getTKTCached(context, null, null, null).getResult());
	}
}
