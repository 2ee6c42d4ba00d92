package com.miraro.slavesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.android.coolwind.R;
import com.miraro.server.UpdateServer;
import com.zalrelor.android.sync.view.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {

    private UpdateServer server;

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
}
