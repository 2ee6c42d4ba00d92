package com.android.coolwind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zalrelor.android.sync.view.HomeSyncActivity;
import com.zalrelor.android.usermgr.activity.CoolWinLauncherActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The program's start: the launcher runs its start-up work and opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** Waits for the launcher's worker thread and follows the screen it opens. */
    static Intent nextScreen(android.app.Activity launcher) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            next = shadowOf(launcher).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void launcherOpensHomeScreenAfterTheGuide() throws Exception {
        // Frames come only as the clock moves on, so the splash logo's fade cannot spin in place.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("pre_application_info", Context.MODE_PRIVATE).edit()
                .putString("pre_forword_witchv2", "1").commit();
        ActivityController<CoolWinLauncherActivity> launcher =
                Robolectric.buildActivity(CoolWinLauncherActivity.class).setup();
        Intent next = nextScreen(launcher.get());
        assertNotNull("the launcher opened no screen", next);
        assertEquals(HomeSyncActivity.class.getName(), next.getComponent().getClassName());
        HomeSyncActivity home = Robolectric.buildActivity(HomeSyncActivity.class, next).setup().get();
        assertNotNull(home.findViewById(android.R.id.content));
    }
}
