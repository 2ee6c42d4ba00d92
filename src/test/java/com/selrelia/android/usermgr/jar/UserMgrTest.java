package com.selrelia.android.usermgr.jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.selrelia.android.usermgr.account.UserAccountMgrImpl;
import com.selrelia.android.usermgr.client.bean.IDeviceInfo;
import com.selrelia.android.usermgr.client.bean.ILoginUserInfo;
import com.selrelia.android.usermgr.client.bean.IUserBindInfo;
import com.selrelia.android.usermgr.client.bean.IUserFiendsInfos;
import com.selrelia.android.usermgr.model.INetUserMgrImpl;
import com.selrelia.android.usermgr.provider.UserMgrProvider;
import com.selrelia.android.usermgr.server.UserCentreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UserMgrTest {
	private UserCentreServer server;
	private Context context;
	private UserMgr mgr;

	@Before
	public void setUp() throws Exception {
		server = new UserCentreServer(0);
		server.start();
		System.setProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD, server.getUrl());
		context = RuntimeEnvironment.getApplication();
		mgr = UserMgr.getUserMgr(context);
	}

	@After
	public void tearDown() {
		System.clearProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD);
		server.stop();
	}

	/** Waits for the worker thread's callback (operations called on the main thread run on one). */
	private static String await(CountDownLatch latch, AtomicReference<String> result) throws InterruptedException {
		assertTrue("no callback", latch.await(10, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
		return result.get();
	}

	private String register(String name, String pwd) throws Exception {
		final CountDownLatch l = new CountDownLatch(1);
		final AtomicReference<String> r = new AtomicReference<String>();
		mgr.registerUser(name, pwd, "1", new UserMgrCallback() {
			public void actionRegisterUser(String message, boolean result) {
				r.set(message);
				l.countDown();
			}
		});
		return await(l, r);
	}

	private String login(String name, String pwd) throws Exception {
		final CountDownLatch l = new CountDownLatch(1);
		final AtomicReference<String> r = new AtomicReference<String>();
		mgr.companyLogin("0001", name, pwd, new UserMgrCallback() {
			public void actionKyhLogin(String message) {
				r.set(message);
				l.countDown();
			}
		});
		return await(l, r);
	}

	@Test
	public void loginKeepsTheAndroidAccountAndLogoutRemovesIt() throws Exception {
		assertEquals("0", register("13800000001", "secret1"));
		assertEquals("1101", register("13800000001", "other"));
		assertEquals("0", login("13800000001", "secret1"));
		assertEquals("13800000001", mgr.getUserInfo().get("userid"));
		assertEquals("13800000001", mgr.getUserInfo().get("bindTel"));
		assertEquals(1, AccountManager.get(context).getAccountsByType(UserAccountMgrImpl.ACCOUNT_TYPE).length);

		final CountDownLatch l = new CountDownLatch(1);
		final AtomicReference<String> r = new AtomicReference<String>();
		mgr.userLogOut("0001", new UserMgrCallback() {
			public void actionLogOut(boolean result, String message) {
				r.set(message);
				l.countDown();
			}
		});
		assertEquals("0", await(l, r));
		assertNull(mgr.getUserInfo());
		assertEquals(0, AccountManager.get(context).getAccountsByType(UserAccountMgrImpl.ACCOUNT_TYPE).length);
	}

	@Test
	public void sessionLoginReportsTheServersCode() throws Exception {
		final CountDownLatch l = new CountDownLatch(1);
		final AtomicReference<String> r = new AtomicReference<String>();
		// a server id and session kept from before, which the user centre no longer knows
		mgr.loginByUIDAndSession("0001", "10001", "expired", new UserMgrCallback() {
			public void actionGetNetUserInfoResult(String message, IUserFiendsInfos infos, boolean result) {
				r.set(message);
				l.countDown();
			}
		});
		assertEquals("1107", await(l, r));
	}

	@Test
	public void wrongOldPasswordIsRefusedAndKeepsLogin() throws Exception {
		register("a@b.example", "pw");
		assertEquals("0", login("a@b.example", "pw"));
		final CountDownLatch l = new CountDownLatch(1);
		final AtomicReference<String> r = new AtomicReference<String>();
		mgr.updateUserPassword(mgr.getUserInfo().get("serverid"), "nope", "pw2", new UserMgrCallback() {
			public void actionUpdatePasswordResult(String message, boolean result) {
				r.set(message);
				l.countDown();
			}
		});
		assertEquals("1112", await(l, r));
		final boolean[] pass = new boolean[2];
		mgr.checkPassword("pw", new UserMgrCallback() {
			public void actionCheckPassword(boolean p) {
				pass[0] = p;
			}
		});
		mgr.checkPassword("pw2", new UserMgrCallback() {
			public void actionCheckPassword(boolean p) {
				pass[1] = p;
			}
		});
		assertTrue(pass[0]);
		assertFalse(pass[1]);

		// the right old password changes it, and the change's broadcast stays inside this app
		final CountDownLatch ok = new CountDownLatch(1);
		mgr.updateUserPassword(mgr.getUserInfo().get("serverid"), "pw", "pw2", new UserMgrCallback() {
			public void actionUpdatePasswordResult(String message, boolean result) {
				r.set(message);
				ok.countDown();
			}
		});
		assertEquals("0", await(ok, r));
		String sentTo = "none"; // the worker sends it just after the callback
		for (int i = 0; i < 100 && "none".equals(sentTo); i++, Thread.sleep(100)) {
			for (android.content.Intent sent : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if ("com.selrelia.android.usermgr.INFO_MODIFY".equals(sent.getAction())) {
					sentTo = sent.getPackage();
				}
			}
		}
		assertEquals(context.getPackageName(), sentTo);
	}

	@Test
	public void unknownAccountAndUnreachableServer() throws Exception {
		assertEquals("1102", login("nobody@b.example", "pw"));
		server.stop();
		assertEquals(UserMgr.NET_ERROR, login("nobody@b.example", "pw"));
	}

	@Test
	public void bindEmailWithCodeAndListDevices() throws Exception {
		register("13800000002", "pw");
		login("13800000002", "pw");
		final String sid = mgr.getUserInfo().get("serverid");
		final CountDownLatch l0 = new CountDownLatch(1);
		final AtomicReference<String> r = new AtomicReference<String>();
		mgr.bindEmail(sid, "x@y.example", new UserMgrCallback() {
			public void actionBindEmailResult(String message, boolean result) {
				r.set(message);
				l0.countDown();
			}
		});
		assertEquals("0", await(l0, r));
		final CountDownLatch l = new CountDownLatch(1);
		mgr.conBindEmailCode(sid, "000000", "x@y.example", new UserMgrCallback() {
			public void actionConBindEmailCodeResult(String message, boolean result) {
				r.set(message);
				l.countDown();
			}
		});
		assertEquals("1133", await(l, r));
		final CountDownLatch l2 = new CountDownLatch(1);
		mgr.conBindEmailCode(sid, server.lastCode("x@y.example"), "x@y.example", new UserMgrCallback() {
			public void actionConBindEmailCodeResult(String message, boolean result) {
				r.set(message);
				l2.countDown();
			}
		});
		assertEquals("0", await(l2, r));
		final AtomicReference<IUserBindInfo> bind = new AtomicReference<IUserBindInfo>();
		final AtomicReference<ILoginUserInfo> devices = new AtomicReference<ILoginUserInfo>();
		final CountDownLatch l3 = new CountDownLatch(2);
		mgr.getUserBindInfo(sid, new UserMgrCallback() {
			public void actionGetUserBindInfoResult(IUserBindInfo infos) {
				bind.set(infos);
				l3.countDown();
			}
		});
		mgr.getDeviceList(sid, new UserMgrCallback() {
			public void actionGetUserBindDevices(ILoginUserInfo info) {
				devices.set(info);
				l3.countDown();
			}
		});
		assertTrue(l3.await(10, TimeUnit.SECONDS));
		assertEquals("1", bind.get().emailActive);
		assertEquals("x@y.example", mgr.getUserInfo().get("bindEmail"));
		IDeviceInfo d = devices.get().getUserBindDeviceInfos().get(0);
		assertEquals(mgr.getPhoneImei(), d.imei);
		assertEquals("0", d.state);
	}

	@Test
	public void userInfoProviderAnswersOnlyWhileLoggedIn() throws Exception {
		UserMgrProvider provider = Robolectric.setupContentProvider(UserMgrProvider.class,
				UserMgrProvider.USERMGR_AUTHORITY);
		Uri uri = Uri.withAppendedPath(UserMgrProvider.CONTENT_URI, UserMgrProvider.USER_INFO);
		assertNull(provider.query(uri, null, null, null, null));
		register("13800000003", "pw");
		login("13800000003", "pw");
		Cursor c = provider.query(uri, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(mgr.getUserInfo().get("serverid"), c.getString(c.getColumnIndex("col_serverId")));
		assertEquals("13800000003", c.getString(c.getColumnIndex("col_userId")));
		assertEquals("13800000003", c.getString(c.getColumnIndex("col_bindTel")));
		c.close();
	}

	@Test
	public void registerByEmailNeedsTheSentCodeAndLogsIn() throws Exception {
		final AtomicReference<String> r = new AtomicReference<String>();
		final CountDownLatch sent = new CountDownLatch(1);
		mgr.emailRegister("new@b.example", "", new UserMgrCallback() {
			public void actionEmailRegisterResult(String message, boolean result) {
				r.set(message);
				sent.countDown();
			}
		});
		assertEquals("0", await(sent, r));
		final CountDownLatch wrong = new CountDownLatch(1);
		mgr.emailRegisterValidate("000000", "new@b.example", new UserMgrCallback() {
			public void actionEmailRegisterValidateResult(String message, boolean result) {
				r.set(message);
				wrong.countDown();
			}
		});
		assertEquals("1133", await(wrong, r));
		final CountDownLatch right = new CountDownLatch(1);
		mgr.emailRegisterValidate(server.lastCode("new@b.example"), "new@b.example", new UserMgrCallback() {
			public void actionEmailRegisterValidateResult(String message, boolean result) {
				r.set(message);
				right.countDown();
			}
		});
		assertEquals("0", await(right, r));
		final CountDownLatch done = new CountDownLatch(1);
		mgr.emailRegisterSetAccount("Nick", "pw9", "new@b.example", new UserMgrCallback() {
			public void actionEmailRegisterDoneResult(String message, boolean result) {
				r.set(message);
				done.countDown();
			}
		});
		assertEquals("0", await(done, r));
		assertEquals("new@b.example", mgr.getUserInfo().get("userid"));
		assertEquals("Nick", mgr.getUserInfo().get("cynickname"));
		assertEquals("new@b.example", mgr.getUserInfo().get("bindEmail"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSentCode() throws Exception {
		register("13800000004", "old");
		final AtomicReference<String> r = new AtomicReference<String>();
		final CountDownLatch sent = new CountDownLatch(1);
		mgr.getUserPassword("13800000004", "1", null, new UserMgrCallback() {
			public void actionGetPasswordResult(String message, boolean result) {
				r.set(message);
				sent.countDown();
			}
		});
		assertEquals("0", await(sent, r));
		final CountDownLatch reset = new CountDownLatch(1);
		mgr.setPwdCode("13800000004", "new", server.lastCode("13800000004"), new UserMgrCallback() {
			public void actionSetPwdCodeResult(String message, boolean result) {
				r.set(message);
				reset.countDown();
			}
		});
		assertEquals("0", await(reset, r));
		assertEquals("1103", login("13800000004", "old"));
		assertEquals("0", login("13800000004", "new"));
	}
}
