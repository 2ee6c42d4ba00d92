package com.miraro.slavesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.android.coolwind.R;
import com.miraro.model.data.UpdateResponse;
import com.miraro.sdk.update.UpdateListener;
import com.miraro.server.UpdateServer;
import com.zalrelor.android.sync.view.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateAgentTest {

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

    private static final class Answer implements UpdateListener {
        int retCode = -1;
        UpdateResponse response;

        public void onUpdateReturned(int retCode, UpdateResponse response) {
            this.retCode = retCode;
            this.response = response;
        }
    }

    private Answer check(boolean userCheck) {
        Answer a = new Answer();
        UpdateAgent.getInstance().checkUpdate(context, userCheck, a);
        return a;
    }

    /** The update server's newest version is offered only when it is newer than the installed one (1.0). */
    @Test
    public void sameOrOlderVersionIsNoUpdate() throws Exception {
        server = startServer();
        server.publish(context.getPackageName(), new UpdateServer.Release("1.0", 1, "same", "http://127.0.0.1:18087/app.apk"));
        Answer a = check(true);
        assertEquals(1, a.retCode);
        assertNull(a.response);
        server.publish(context.getPackageName(), new UpdateServer.Release("1.0.1", 1, "fix", "http://127.0.0.1:18087/app.apk"));
        assertEquals("1.0.1", check(true).response.getVersion());
    }

    /** A version the user ignored is offered again only when the user asks. */
    @Test
    public void ignoredVersionOnlyOnUserCheck() throws Exception {
        server = startServer();
        server.publish(context.getPackageName(), new UpdateServer.Release("3.0", 10, "x", "http://127.0.0.1:18087/app.apk"));
        UpdateAgent.getInstance().ignoreUpdate(context, "3.0");
        assertEquals(1, check(false).retCode);
        assertEquals(0, check(true).retCode);
    }

    /** No update server: answered as a network failure. */
    @Test
    public void unreachableServerIsNetworkFailure() throws Exception {
        startServer().stop();
        assertEquals(2, check(true).retCode);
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

    /** About's "check for update" offers the version the update server publishes, or says there is none. */
    @Test
    public void aboutOffersServersVersion() throws Exception {
        server = startServer();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        server.publish(activity.getPackageName(), new UpdateServer.Release("2.1", 10, "Faster sync", "http://127.0.0.1:18087/app.apk"));
        activity.findViewById(R.id.checkversion_layout).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        String text = message.getText().toString();
        assertTrue(text, text.contains("2.1") && text.contains("Faster sync"));

        // nothing newer than the installed version: "no update"
        server.publish(activity.getPackageName(), new UpdateServer.Release("1.0", 1, "same", "http://127.0.0.1:18087/app.apk"));
        activity.findViewById(R.id.checkversion_layout).performClick();
        while (ShadowAlertDialog.getLatestAlertDialog() == dialog) {
            assertTrue("timed out", System.currentTimeMillis() < end + 10000);
            Thread.sleep(20);
        }
        TextView noUpdate = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.zalrelor_app_update_no_content_message), noUpdate.getText().toString());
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
