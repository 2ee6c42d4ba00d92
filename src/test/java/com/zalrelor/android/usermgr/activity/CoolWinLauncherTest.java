package com.zalrelor.android.usermgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalrelor.android.sync.view.GuidePageActivity;
import com.zalrelor.android.sync.view.HomeSyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The splash screen opens the guide on the first start, the home screen afterwards, and ends. */
@RunWith(RobolectricTestRunner.class)
public class CoolWinLauncherTest {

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
}
