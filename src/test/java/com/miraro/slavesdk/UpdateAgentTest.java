package com.miraro.slavesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.miraro.model.data.UpdateResponse;
import com.miraro.sdk.update.UpdateListener;
import com.miraro.server.UpdateServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
