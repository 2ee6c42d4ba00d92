package com.zalrelor.push.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.miraro.slavesdk.PushManager;
import com.selrelia.android.usermgr.utils.LoginInfo;
import com.selrelia.android.usermgr.utils.SharedPreferencesUtils;
import com.zalrelor.android.usermgr.model.PushClientWrapper;
import com.zalrelor.push.server.PushServer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private PushServer server;
    private NotificationService service;

    @After
    public void tearDown() {
        if (service != null) {
            service.disconnect();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** From the launcher: push login after the app's login, heartbeat, a pushed find-phone message reaching the app, logout. */
    @Test
    public void pushMessageFromServerReachesApp() throws Exception {
        server = new PushServer(0);
        server.addAccount("alice", "session-1");
        service = Robolectric.buildService(NotificationService.class).create().get();
        service.getSharedPreferences().edit().putInt("XMPP_PORT", server.getPort()).commit();

        // the app's login stored the account; the launcher then initializes push
        final Application app = RuntimeEnvironment.getApplication();
        LoginInfo info = new LoginInfo();
        info.mUserId = "alice";
        info.mSession = "session-1";
        SharedPreferencesUtils.setLoginInfo(app, info);
        PushManager.getInstance().initialize(app);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // without an account the service asks the app for it (GETUSERINFO); the app answers with LOGIN
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (Intent i : shadowOf(app).getBroadcastIntents()) {
                    if ("com.zalrelor.push.client.action.GETUSERINFO".equals(i.getAction())) {
                        return true;
                    }
                }
                return false;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(app).getNextStartedService();
        assertEquals("com.zalrelor.push.client.action.LOGIN", login.getAction());
        service.onStartCommand(login, 0, 2);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.isOnline("alice") && service.getXmppManager().isAuthenticated();
            }
        });

        assertTrue(service.sendHeartBeat());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.getHeartbeats() > 0;
            }
        });

        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("msgType", "AppBroadcast");
        fields.put("contentType", "com.android.coolpush.sdk.action.20601");
        fields.put("serverId", "7");
        fields.put("content", "<rcc><commandId>1</commandId></rcc>");
        String pushId = server.push("alice", fields);
        assertNotNull(pushId);
        Map<String, String> confirm = server.awaitConfirmation(pushId, 10000);
        assertNotNull("client confirmed the push", confirm);
        assertEquals("7", confirm.get("serverId"));

        Intent delivered = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.coolpush.sdk.action.20601".equals(i.getAction())) {
                delivered = i;
            }
        }
        assertNotNull("push broadcast to the find-phone app id", delivered);
        Bundle value = delivered.getBundleExtra("NOTIFICATION_CONTENT");
        assertEquals("<rcc><commandId>1</commandId></rcc>", value.getString("NOTIFICATION_CONTENT"));

        PushClientWrapper.sendPushclientLogOut(app, "", "");
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !server.isOnline("alice");
            }
        });
        assertEquals("", service.getSharedPreferences().getString("XMPP_USERNAME", "x"));
    }

    /** A session id the push server does not accept leaves the client logged out. */
    @Test
    public void wrongSessionIsNotAuthenticated() throws Exception {
        server = new PushServer(0);
        server.addAccount("alice", "session-1");
        service = Robolectric.buildService(NotificationService.class).create().get();
        service.getSharedPreferences().edit().putInt("XMPP_PORT", server.getPort()).commit();
        Intent login = new Intent("com.zalrelor.push.client.action.LOGIN");
        login.putExtra("USERNAME", "alice");
        login.putExtra("SESSION_ID", "stale");
        service.onStartCommand(login, 0, 1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return service.getXmppManager().isConnected();
            }
        });
        Thread.sleep(1000);
        assertTrue(!service.getXmppManager().isAuthenticated());
        assertTrue(!server.isOnline("alice"));
        assertTrue(!service.sendHeartBeat());
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
