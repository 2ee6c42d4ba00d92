package com.gallavio.client.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.IBinder;

import com.android.account.user.storage.UserInfoStorage;
import com.gallavio.android.App;
import com.gallavio.android.AppInitializer;
import com.gallavio.stubs.PhoneDataProvider;
import com.gallavio.stubs.SyncServer;
import com.gallavio.sync.source.app.AppSyncSource;
import com.zalrelor.android.sync.biz.CCSynchronizationController;
import com.zalrelor.android.sync.casi.SyncListener;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sync asked of the synchronization controller runs through the engine and reaches its listeners. */
@RunWith(RobolectricTestRunner.class)
public class SyncControllerTest {

    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (server == null) {
            try {
                server = new SyncServer(18081);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        for (String authority : PhoneDataProvider.AUTHORITIES) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            Robolectric.buildContentProvider(PhoneDataProvider.class).create(info);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncOfASourceReachesTheServerAndTheListener() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        UserInfoStorage.getInstance().putString(ctx, UserInfoStorage.KEY_SERVER_ID, "u1");
        UserInfoStorage.getInstance().putString(ctx, UserInfoStorage.KEY_SESSION_ID, "session-u1");
        ContentValues sms = new ContentValues();
        sms.put("address", "5550001");
        sms.put("body", "hello");
        sms.put("date", 1000L);
        sms.put("type", 1);
        sms.put("read", 1);
        sms.put("thread_id", 1);
        ctx.getContentResolver().insert(Uri.parse("content://sms"), sms);

        // App is a process singleton: drop the initializer an earlier test left with its own application.
        java.lang.reflect.Field field = App.class.getDeclaredField("appInitializer");
        field.setAccessible(true);
        field.set(App.getInstance(), null);
        AppInitializer initializer = App.getInstance().getAppInitializer(ctx);
        initializer.init();
        CCSynchronizationController ccs = initializer.getController().getCcSynchronizationController();
        final CountDownLatch ended = new CountDownLatch(1);
        final int[] result = new int[1];
        ccs.addSyncListener("test", new SyncListener() {
            public void onBeginSync(int business, String source) {
            }

            public void onEndSync(int business, String source, int r, long endTimeMillis) {
                result[0] = r;
                ended.countDown();
            }

            public void onProgress(int business, String source, String process, long progress, long total) {
            }

            public void onSyncAttachment(int business, String source, int r, long progress) {
            }

            public void onClientDataChanged(int business, String source, String changeType, int number) {
            }

            public void onServerDataChanged(int business, String source, String changeType, int number) {
            }

            public IBinder asBinder() {
                return null;
            }
        });
        AppSyncSource source = ccs.getSyncSource("sms");
        Vector<AppSyncSource> sources = new Vector<AppSyncSource>();
        sources.add(source);
        ccs.synchronize("test", sources);

        assertTrue("the sync did not end", ended.await(30, TimeUnit.SECONDS));
        assertEquals(128, result[0]);
        assertEquals(1, server.count("u1", "sms"));
    }
}
