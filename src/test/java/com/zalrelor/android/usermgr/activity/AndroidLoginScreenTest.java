package com.zalrelor.android.usermgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.coolwind.R;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;
import com.zalrelor.android.usermgr.model.UserManagerMsg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The login screen refuses an empty account and shows the user centre's refusal of a wrong password. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLoginScreenTest extends UserCentreTestBase {
	@Before
	public void setUp() {
		UserManagerMsg.getInstance(context).saveUserManagerMsg();
	}

	@Test
	public void emptyAccountShowsTheEnterAccountMessage() {
		AndroidLoginScreen screen = Robolectric.buildActivity(AndroidLoginScreen.class).setup().get();
		screen.findViewById(R.id.coolwin_login_button).performClick();
		TextView shown = (TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0);
		assertEquals(screen.getString(R.string.input_username), shown.getText().toString());
	}

	@Test
	public void wrongPasswordShowsThePasswordMessage() throws Exception {
		final CountDownLatch registered = new CountDownLatch(1);
		UserMgr.getUserMgr(context).registerUser("13300000001", "right1", "1", new UserMgrCallback() {
			public void actionRegisterUser(String message, boolean result) {
				registered.countDown();
			}
		});
		assertTrue(registered.await(10, TimeUnit.SECONDS));

		AndroidLoginScreen screen = Robolectric.buildActivity(AndroidLoginScreen.class).setup().get();
		((EditText) screen.findViewById(R.id.coolwin_username)).setText("13300000001");
		((EditText) screen.findViewById(R.id.coolwin_password)).setText("wrong1");
		screen.findViewById(R.id.coolwin_login_button).performClick();
		String expected = screen.getString(R.string.userMangerPasswordError);
		for (int i = 0; i < 200 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}
}
