package com.zalrelor.android.usermgr.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.android.coolwind.R;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;
import com.selrelia.android.usermgr.model.INetUserMgrImpl;
import com.selrelia.android.usermgr.server.UserCentreServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

	/** Runs the main looper until done holds (at most 20 s). */
	protected static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 800 && !done.call(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	/** The Intent with which the activity starts the given screen, once it has (other starts are passed over). */
	protected static Intent opened(final Activity from, final Class<?> screen) throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Intent i = next[0] != null ? next[0] : shadowOf(from).getNextStartedActivity();
				if (i != null && i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
					next[0] = i;
				}
				return next[0] != null;
			}
		});
		return next[0];
	}

	protected void register(String account, String pwd) throws Exception {
		final CountDownLatch registered = new CountDownLatch(1);
		UserMgr.getUserMgr(context).registerUser(account, pwd, "1", new UserMgrCallback() {
			public void actionRegisterUser(String message, boolean result) {
				registered.countDown();
			}
		});
		assertTrue(registered.await(10, TimeUnit.SECONDS));
	}

	/** Types the account and password into the login screen and taps Log in. */
	protected static AndroidLoginScreen login(String account, String pwd) {
		AndroidLoginScreen screen = Robolectric.buildActivity(AndroidLoginScreen.class).setup().get();
		((EditText) screen.findViewById(R.id.coolwin_username)).setText(account);
		((EditText) screen.findViewById(R.id.coolwin_password)).setText(pwd);
		screen.findViewById(R.id.coolwin_login_button).performClick();
		return screen;
	}
}
