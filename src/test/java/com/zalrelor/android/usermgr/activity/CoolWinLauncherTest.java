package com.zalrelor.android.usermgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.coolwind.R;
import com.zalrelor.android.cooperation.activity.CooperationDialogActivity;
import com.zalrelor.android.sync.view.GuidePageActivity;
import com.zalrelor.android.sync.view.HomeSyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;

/** The splash screen opens the guide on the first start, the home screen afterwards, and ends. */
@RunWith(RobolectricTestRunner.class)
public class CoolWinLauncherTest extends UserCentreTestBase {

	private static Intent nextScreen(ActivityController<CoolWinLauncherActivity> launcher) throws Exception {
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			next = shadowOf(launcher.get()).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void firstStartShowsTheGuideThenHome() throws Exception {
		ActivityController<CoolWinLauncherActivity> first = Robolectric.buildActivity(CoolWinLauncherActivity.class).setup();
		Intent next = nextScreen(first);
		assertNotNull("the launcher opened no screen", next);
		assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(first.get().isFinishing());

		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("pre_application_info", Context.MODE_PRIVATE).edit()
				.putString("pre_forword_witchv2", "1").commit();
		Intent home = nextScreen(Robolectric.buildActivity(CoolWinLauncherActivity.class).setup());
		assertEquals(HomeSyncActivity.class.getName(), home.getComponent().getClassName());
	}

	/** Backing out of the splash before its delayed navigation opens no screen afterwards. */
	@Test
	public void leftSplashOpensNothing() throws Exception {
		ActivityController<CoolWinLauncherActivity> launcher = Robolectric.buildActivity(CoolWinLauncherActivity.class).setup();
		java.lang.reflect.Field field = CoolWinLauncherActivity.class.getDeclaredField("mHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(launcher.get());
		for (int i = 0; i < 400 && !handler.hasMessages(1); i++) {
			Thread.sleep(25);
		}
		assertTrue("the start work queued no navigation", handler.hasMessages(1));
		launcher.get().onBackPressed();
		launcher.pause().stop().destroy();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** After the SIM card is changed the start shows the SIM-changed dialog, whose confirm opens the login. */
	@Test
	public void changedSimOpensTheDialog() throws Exception {
		register("13900000001", "pw1234");
		opened(login("13900000001", "pw1234"), HomeSyncActivity.class);
		context.getSharedPreferences("pre_application_info", Context.MODE_PRIVATE).edit()
				.putString("pre_forword_witchv2", "1").commit();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setSimSerialNumber("89860000000000000001");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		assertEquals(HomeSyncActivity.class.getName(),
				nextScreen(Robolectric.buildActivity(CoolWinLauncherActivity.class).setup()).getComponent().getClassName());

		phone.setSimSerialNumber("89860000000000000002");
		Intent dialog = nextScreen(Robolectric.buildActivity(CoolWinLauncherActivity.class).setup());
		assertEquals(CooperationDialogActivity.class.getName(), dialog.getComponent().getClassName());
		assertNotNull(context.getPackageManager().resolveActivity(dialog, 0));
		CooperationDialogActivity shown = Robolectric.buildActivity(CooperationDialogActivity.class, dialog).setup().get();
		assertTrue(shown.getWindow().isFloating());
		shown.findViewById(R.id.dialog_okay).performClick();
		assertEquals("13900000001", opened(shown, AndroidLoginScreen.class).getStringExtra("telNumber"));
	}
}
