package com.zalrelor.android.usermgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.android.coolwind.R;
import com.selrelia.android.usermgr.code.EncryptUtils;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.zalrelor.android.sync.view.HomeSyncActivity;
import com.zalrelor.android.usermgr.controller.CUserController;
import com.zalrelor.android.usermgr.model.AndroidUserInit;
import com.zalrelor.android.usermgr.model.CUserData;
import com.zalrelor.android.usermgr.model.UserManagerMsg;
import com.zalrelor.android.usermgr.model.ZalrelorDataProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * A new user registers by e-mail code, logs in on the login screen (the home screen opens and the
 * account is kept), changes the password, logs out, and the old password is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJourneyTest extends UserCentreTestBase {
	private static final String ACCOUNT = "journey@b.example";
	@Before
	public void setUp() {
		UserManagerMsg.getInstance(context).saveUserManagerMsg();
	}

	private static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.call());
	}

	/** The register screens' requests: 35 sends the code, 36 checks it, 37 creates the account. */
	private void request(final int code, final String vcode, final String nick, final String pwd) throws Exception {
		final int[] result = {Integer.MIN_VALUE};
		IAccountScreen screen = new CCommonScreenStub() {
			public void actionFinish(int req, int iCode, String msg) {
				result[0] = iCode;
			}
			public String getBindContent() {
				return ACCOUNT;
			}
			public String getActivityCode() {
				return vcode;
			}
			public String getUserName() {
				return nick;
			}
			public String getPassWord() {
				return pwd;
			}
		};
		CUserController controller = new CUserController(context);
		controller.allocHandler();
		controller.request(screen, code);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != Integer.MIN_VALUE;
			}
		});
		assertEquals(0, result[0]);
	}

	private AndroidLoginScreen login(String pwd) {
		AndroidLoginScreen screen = Robolectric.buildActivity(AndroidLoginScreen.class).setup().get();
		((EditText) screen.findViewById(R.id.coolwin_username)).setText(ACCOUNT);
		((EditText) screen.findViewById(R.id.coolwin_password)).setText(pwd);
		screen.findViewById(R.id.coolwin_login_button).performClick();
		return screen;
	}

	@Test
	public void registerLoginChangePasswordLogout() throws Exception {
		request(35, null, null, null);
		request(36, server.lastCode(ACCOUNT), null, null);
		request(37, null, "Journey", "first1");
		UserMgr.getUserMgr(context).userLogOut("0001", new com.selrelia.android.usermgr.jar.UserMgrCallback() {
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return UserMgr.getUserMgr(context).getUserInfo() == null;
			}
		});

		final AndroidLoginScreen screen = login("first1");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(screen).peekNextStartedActivity();
				return next != null && HomeSyncActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
		assertEquals(ACCOUNT, UserMgr.getUserMgr(context).getUserInfo().get("userid"));
		assertEquals("Journey", UserMgr.getUserMgr(context).getUserInfo().get("cynickname"));
		ZalrelorDataProvider data = Robolectric.setupContentProvider(ZalrelorDataProvider.class,
				"com.android.zalrelor.data.read");
		Uri isLogin = Uri.parse("content://com.android.zalrelor.data.read/is_login");
		assertEquals("ON", data.getType(isLogin));
		assertEquals(UserMgr.getUserMgr(context).getUserInfo().get("serverid"),
				data.getType(Uri.parse("content://com.android.zalrelor.data.read/serverid")));

		AndroidUserInit.getInstance(context).modifyPassword("second2", "first1");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return EncryptUtils.getMD5String("second2").equals(server.account(ACCOUNT).password);
			}
		});

		AndroidUserInit.getInstance(context).logout();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return UserMgr.getUserMgr(context).getUserInfo() == null;
			}
		});
		assertNull(UserMgr.getUserMgr(context).getUserInfo());

		login("first1");
		final String refused = context.getString(R.string.userMangerPasswordError);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return refused.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** An IAccountScreen that answers nothing; the test overrides what each request reads. */
	static class CCommonScreenStub implements IAccountScreen {
		public void actionFinish(int req, int iCode, String retMsg) {
		}
		public String getUserName() {
			return null;
		}
		public String getPassWord() {
			return null;
		}
		public String getNewPassWord() {
			return null;
		}
		public CUserData getUserdata() {
			return null;
		}
		public String getActivityType() {
			return null;
		}
		public String getActivityCode() {
			return null;
		}
		public String getSession() {
			return null;
		}
		public String getActivityEx() {
			return null;
		}
		public String getVidateCode() {
			return null;
		}
		public String getRegisterType() {
			return null;
		}
		public String getBindContent() {
			return null;
		}
		public String getLocalPath() {
			return null;
		}
	}
}
