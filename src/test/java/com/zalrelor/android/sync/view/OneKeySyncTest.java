package com.zalrelor.android.sync.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.ContactsContract;

import com.android.account.user.storage.UserInfoStorage;
import com.android.coolwind.R;
import com.gallavio.stubs.PhoneDataProvider;
import com.gallavio.stubs.SyncServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The home screen's one-key sync backs up the phone's contacts to the sync server. */
@RunWith(RobolectricTestRunner.class)
public class OneKeySyncTest {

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
    public void oneKeySyncBacksUpThePhonesContacts() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        UserInfoStorage.getInstance().putString(ctx, UserInfoStorage.KEY_SERVER_ID, "u1");
        UserInfoStorage.getInstance().putString(ctx, UserInfoStorage.KEY_SESSION_ID, "session-u1");
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.DELETED, 0);
        raw.put(ContactsContract.RawContacts.VERSION, 1);
        raw.put(ContactsContract.RawContacts.STARRED, 0);
        long id = Long.parseLong(ctx.getContentResolver()
                .insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(ContactsContract.Data.DATA1, "Ann");
        name.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "Ann");
        ctx.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(ContactsContract.Data.DATA1, "5550002");
        phone.put(ContactsContract.Data.DATA2, 2);
        ctx.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);

        // App is a process singleton: drop the initializer an earlier test left with its own application.
        java.lang.reflect.Field initializer = com.gallavio.android.App.class.getDeclaredField("appInitializer");
        initializer.setAccessible(true);
        initializer.set(com.gallavio.android.App.i(), null);
        com.gallavio.android.App.i().getAppInitializer(ctx).init();
        // The controller is a process singleton: drop the one an earlier test left with its own application.
        java.lang.reflect.Field instance = com.zalrelor.android.sync.view.biz.HomeSyncController.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The platform would start the sync service on bind; here it is built and its binder handed in.
        android.content.Intent bind = new android.content.Intent("com.zalrelor.android.sync.casi.SyncService")
                .setPackage(ctx.getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(ctx, com.zalrelor.android.sync.casi.SyncService.class),
                Robolectric.buildService(com.zalrelor.android.sync.casi.SyncService.class).create().get().onBind(bind));
        // Its breathing light and colour cycle animate forever once on screen.
        ShadowChoreographer.setPaused(true);
        HomeSyncActivity home = Robolectric.buildActivity(HomeSyncActivity.class).create().start().resume().get();
        // The service connects and the controller fetches its scheduler on a worker thread.
        java.lang.reflect.Field scheduler = instance.getType().getDeclaredField("mSyncScheduler");
        scheduler.setAccessible(true);
        long end = System.currentTimeMillis() + 30000;
        while (scheduler.get(instance.get(null)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }

        // One-key sync: the contacts, with their groups first.
        home.findViewById(R.id.round_image_id).performClick();
        while (server.count("u1", "contacts") < 1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(200);
        }
        assertEquals(1, server.count("u1", "contacts"));
    }
}
