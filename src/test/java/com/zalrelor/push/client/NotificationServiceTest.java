package com.zalrelor.push.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.account.user.storage.UserInfoStorage;
import com.gallavio.sync.PhoneFixture;
import com.miraro.slavesdk.PushManager;
import com.selrelia.android.usermgr.utils.LoginInfo;
import com.selrelia.android.usermgr.utils.SharedPreferencesUtils;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.client.aidl.ZalrelorSyncService;
import com.zalrelor.android.recover.server.RecoveryTestSupport;
import com.zalrelor.android.sync.casi.SyncService;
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
    private com.gallavio.stubs.SyncServer syncServer;

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.disconnect();
        }
        if (server != null) {
            server.stop();
        }
        if (syncServer != null) {
            RecoveryTestSupport.forgetBackups(RuntimeEnvironment.getApplication(), "sms");
            syncServer.stop();
            RecoveryTestSupport.pointSyncHostAt(18081);
        }
    }

    /**
     * From the launcher: push login after the app's login, heartbeat, a pushed find-phone message reaching the app,
     * a pushed "Sync" of SMS backing up the phone's new SMS, logout.
     */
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
        service.onStartCommand(nextStartedService(app, "com.zalrelor.push.client.action.ACTIVE_PUSHSERVICE"), 0, 1);
        // without an account the service asks the app for it (GETUSERINFO); the app answers with LOGIN
        awaitBroadcast(app, "com.zalrelor.push.client.action.GETUSERINFO");
        service.onStartCommand(nextStartedService(app, "com.zalrelor.push.client.action.LOGIN"), 0, 2);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return server.isOnline("alice") && service.getXmppManager().isAuthenticated();
            }
        });
        // the system recreates the sticky service after its process is killed: the account stays
        org.robolectric.android.controller.ServiceController<NotificationService> restarted =
                Robolectric.buildService(NotificationService.class).create();
        assertEquals("alice", restarted.get().getSharedPreferences().getString("XMPP_USERNAME", ""));
        restarted.destroy();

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

        Intent delivered = awaitBroadcast(app, "com.android.coolpush.sdk.action.20601");
        assertNotNull("push broadcast to the find-phone app id", delivered);
        // find phone's receiver hands it to its service
        Intent findPhone = startedServiceOf(app, ".FindPhoneService");
        Bundle value = findPhone.getBundleExtra("NOTIFICATION_CONTENT");
        assertEquals("<rcc><commandId>1</commandId></rcc>", value.getString("NOTIFICATION_CONTENT"));

        // any other message type goes to the sync push action with its fields as extras: a "Sync" of SMS, for
        // this user (auto-sync of SMS on) after a new SMS on the phone
        syncServer = RecoveryTestSupport.startSyncServer();
        PhoneFixture.registerProviders();
        UserInfoStorage.getInstance().putString(app, UserInfoStorage.KEY_SERVER_ID, "alice");
        UserInfoStorage.getInstance().putString(app, UserInfoStorage.KEY_SESSION_ID, "session-1");
        SyncAgent.getInstance(app).setAutoSyncSwitch("sms", true);
        PhoneFixture.addSms(app, "5550001", "hello", 1000L);
        Map<String, String> sync = new LinkedHashMap<String, String>();
        sync.put("msgType", "Sync");
        sync.put("title", "SMS");
        sync.put("content", "{\"content\":\"SMS\"}");
        assertNotNull(server.awaitConfirmation(server.push("alice", sync), 10000));
        Intent syncPush = awaitBroadcast(app, "org.coolpadpn.client.PUSH_NOTIFICATION.3.0");
        assertEquals("SMS", syncPush.getStringExtra("NOTIFICATION_TITLE"));
        // the auto-sync receiver hands it to the sync service, which passes it on to the service that runs the sync
        Robolectric.buildService(SyncService.class, startedServiceOf(app, "casi.SyncService")).create().startCommand(0, 1);
        Robolectric.buildService(ZalrelorSyncService.class, startedServiceOf(app, ".ZalrelorSyncService")).create().startCommand(0, 1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return syncServer.count("alice", "sms") == 1;
            }
        });
        // a pushed "Sync" of the calendar runs although the phone's calendar is empty, as it is to get the server's events
        SyncAgent.getInstance(app).setAutoSyncSwitch("calendar", true);
        final int requests = syncServer.receivedPerRequest().size();
        sync.put("title", "Calendar");
        sync.put("content", "{\"content\":\"Calendar\"}");
        assertNotNull(server.awaitConfirmation(server.push("alice", sync), 10000));
        Robolectric.buildService(SyncService.class, startedServiceOf(app, "casi.SyncService")).create().startCommand(0, 1);
        Robolectric.buildService(ZalrelorSyncService.class, startedServiceOf(app, ".ZalrelorSyncService")).create().startCommand(0, 1);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return syncServer.receivedPerRequest().size() > requests;
            }
        });

        PushClientWrapper.sendPushclientLogOut(app, "", "");
        service.onStartCommand(nextStartedService(app, "com.zalrelor.push.client.action.LOGOUT"), 0, 3);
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

    /** Waits for the (last) broadcast sent with this action, from any thread. */
    private static Intent awaitBroadcast(Application app, String action) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Intent found = null;
            for (Intent i : new java.util.ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
                if (action.equals(i.getAction())) {
                    found = i;
                }
            }
            if (found != null) {
                return found;
            }
            assertTrue("no broadcast " + action, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * The next service start with this action (or "method" command), skipping others; runs the
     * main looper meanwhile, where broadcasts sent from other threads reach their receivers.
     */
    private static Intent nextStartedService(Application app, String action) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (action.equals(i.getAction()) || action.equals(i.getStringExtra("method"))) {
                    return i;
                }
            }
            assertTrue("no service started with " + action, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The next started service whose class name ends so, running the main looper meanwhile. */
    private static Intent startedServiceOf(Application app, String classSuffix) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (i.getComponent() != null && i.getComponent().getClassName().endsWith(classSuffix)) {
                    return i;
                }
            }
            assertTrue("no service " + classSuffix + " started", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
