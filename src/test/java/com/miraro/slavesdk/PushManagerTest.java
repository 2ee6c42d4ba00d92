package com.miraro.slavesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.miraro.server.UpdateServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    private UpdateServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        System.clearProperty("UPDATE_URL");
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the stand-in on a free port and points the app's UPDATE_URL setting at it. */
    private UpdateServer startServer() throws Exception {
        UpdateServer s = new UpdateServer(0);
        System.setProperty("UPDATE_URL", "http://127.0.0.1:" + s.getPort() + "/AppUpdateServer/");
        return s;
    }

    /** About's "check for update" (CoolWinAboutScreen): a newer version is posted as a notification, none as a toast. */
    @Test
    public void aboutCheckShowsServersAnswer() throws Exception {
        server = startServer();
        PushManager.getInstance().checkUpdate(context, true);
        awaitMainLooper();
        assertEquals("No new version", ShadowToast.getTextOfLatestToast());

        server.publish(context.getPackageName(), new UpdateServer.Release("2.1", 10, "Faster sync", "http://127.0.0.1:18087/app.apk"));
        PushManager.getInstance().checkUpdate(context, true);
        awaitMainLooper();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New version 2.1 available", n.extras.getString(Notification.EXTRA_TITLE));
    }

    /** Waits for the check's worker thread to post its answer, then runs it. */
    private static void awaitMainLooper() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
