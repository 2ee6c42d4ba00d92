package com.gallavio.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.gallavio.stubs.SyncServer;
import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.client.SyncConst;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The backup and restore job from the app's start (SyncApplication, which inits the SyncAgent the
 * screens call) through the engine to the sync server and back: two contacts, two SMS and a call are backed up, restored onto an emptied phone, and a
 * second backup after one new SMS sends only that SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreJobTest {

    private Context ctx;
    private SyncServer server;

    /** Waits for the end event (m = 2) of one source's sync and keeps its status. */
    public static class EndWaiter {
        final String source;
        final CountDownLatch done = new CountDownLatch(1);
        volatile int status;

        EndWaiter(String source) {
            this.source = source;
        }

        public void onEvent(SyncResultEvent e) {
            if (e.m == 2 && source.equals(e.n)) {
                status = e.p;
                done.countDown();
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = PhoneFixture.startServer();
        PhoneFixture.registerProviders();
        PhoneFixture.login(ctx, "u1");
    }

    @After
    public void tearDown() throws Exception {
        PhoneFixture.stopServer(server);
    }

    private int sync(String source, int business) throws InterruptedException {
        EndWaiter w = new EndWaiter(source);
        EventBus.getDefault().register(w);
        try {
            SyncAgent.getInstance(ctx).synchronize(source, 1, business, 0);
            assertTrue(source + " sync did not end", w.done.await(30, TimeUnit.SECONDS));
            return w.status;
        } finally {
            EventBus.getDefault().unregister(w);
        }
    }

    @Test
    public void backupRestoreAndIncrementalBackup() throws Exception {
        assertTrue(ctx instanceof com.zalrelor.android.client.SyncApplication);
        PhoneFixture.addContact(ctx, "Alice", "5550001");
        PhoneFixture.addContact(ctx, "Bob", "5550002");
        android.content.ContentValues other = new android.content.ContentValues();
        other.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
        ctx.getContentResolver().update(ContactsContract.Data.CONTENT_URI, other, ContactsContract.Data.DATA1 + "='5550002'", null);
        PhoneFixture.addSms(ctx, "5550001", "hello", 1000L);
        PhoneFixture.addSms(ctx, "5550002", "see you", 2000L);
        PhoneFixture.addCall(ctx, "5550001", 3000L, 42);

        assertEquals(128, sync("contacts", SyncConst.BIZ_BACKUP));
        assertEquals(128, sync("sms", SyncConst.BIZ_BACKUP));
        assertEquals(128, sync("crecord", SyncConst.BIZ_BACKUP));
        assertEquals(2, server.count("u1", "contacts"));
        assertEquals(2, server.count("u1", "sms"));
        assertEquals(1, server.count("u1", "crecord"));

        PhoneFixture.registerProviders();
        assertEquals(128, sync("contacts", SyncConst.BIZ_RECOVERY));
        assertEquals(128, sync("sms", SyncConst.BIZ_RECOVERY));
        assertEquals(128, sync("crecord", SyncConst.BIZ_RECOVERY));
        assertEquals(new HashSet<String>(Arrays.asList("Alice", "Bob")), new HashSet<String>(PhoneFixture.column(ctx,
                ContactsContract.Data.CONTENT_URI, ContactsContract.Data.DATA1,
                ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'")));
        assertEquals(new HashSet<String>(Arrays.asList("2", "7")), new HashSet<String>(PhoneFixture.column(ctx,
                ContactsContract.Data.CONTENT_URI, ContactsContract.Data.DATA2,
                ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'")));
        assertEquals(new HashSet<String>(Arrays.asList("hello", "see you")),
                new HashSet<String>(PhoneFixture.column(ctx, PhoneFixture.SMS, "body", null)));
        assertEquals(Arrays.asList("5550001"), PhoneFixture.column(ctx, CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, null));

        PhoneFixture.addSms(ctx, "5550003", "new one", 4000L);
        int before = server.receivedPerRequest().size();
        assertEquals(128, sync("sms", SyncConst.BIZ_BACKUP));
        assertEquals(Integer.valueOf(1), server.receivedPerRequest().get(before));
        assertEquals(3, server.count("u1", "sms"));
    }

    /** A call's name and number label holding "&" come back as they were backed up. */
    @Test
    public void restoreKeepsAmpersandsOfACall() throws Exception {
        PhoneFixture.addCall(ctx, "5550001", System.currentTimeMillis(), 42);
        android.content.ContentValues name = new android.content.ContentValues();
        name.put(CallLog.Calls.CACHED_NAME, "Tom & Jerry");
        name.put(CallLog.Calls.CACHED_NUMBER_LABEL, "Home & Work");
        ctx.getContentResolver().update(CallLog.Calls.CONTENT_URI, name, null, null);
        assertEquals(128, sync("crecord", SyncConst.BIZ_BACKUP));

        PhoneFixture.registerProviders();
        assertEquals(128, sync("crecord", SyncConst.BIZ_RECOVERY));
        assertEquals(Arrays.asList("Tom & Jerry"), PhoneFixture.column(ctx, CallLog.Calls.CONTENT_URI, CallLog.Calls.CACHED_NAME, null));
        assertEquals(Arrays.asList("Home & Work"), PhoneFixture.column(ctx, CallLog.Calls.CONTENT_URI, CallLog.Calls.CACHED_NUMBER_LABEL, null));
    }

    /** The Intent a click on a listed contact's row sends. */
    private android.content.Intent opened;

    /** Opens the cloud-contact screen with the Intent the home sends; the names it lists once it holds n (and clicks open's row). */
    private HashSet<String> cloudContactsListed(int n, String open) throws Exception {
        org.robolectric.android.controller.ActivityController<com.zalrelor.android.sync.view.CloudContactActivity> screen =
                org.robolectric.Robolectric.buildActivity(com.zalrelor.android.sync.view.CloudContactActivity.class,
                new android.content.Intent(ctx, com.zalrelor.android.sync.view.CloudContactActivity.class)).setup();
        android.widget.ListView list = (android.widget.ListView) screen.get().findViewById(com.android.coolwind.R.id.contact_listview);
        for (long end = System.currentTimeMillis() + 30000; (list.getAdapter() == null || list.getAdapter().getCount() < list.getHeaderViewsCount() + n)
                && System.currentTimeMillis() < end; Thread.sleep(100)) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        HashSet<String> names = new HashSet<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.gallavio.sync.source.pim.cloudcontact.ContactsBasicBean) {
                names.add(((com.gallavio.sync.source.pim.cloudcontact.ContactsBasicBean) item).getContactsName());
                if (((com.gallavio.sync.source.pim.cloudcontact.ContactsBasicBean) item).getContactsName().equals(open)) {
                    list.performItemClick(null, i, i);
                    opened = org.robolectric.Shadows.shadowOf(screen.get()).getNextStartedActivity();
                }
            }
        }
        screen.pause().stop().destroy();
        return names;
    }

    /**
     * The home's cloud-contact entry lists the contacts the phone backed up: first loaded whole
     * (the cloud-contact scenes), then a contact backed up later comes in through the source's sync.
     */
    @Test
    public void backedUpContactsAreListedOnTheCloudContactScreen() throws Exception {
        PhoneFixture.addContact(ctx, "Alice", "5550001");
        assertEquals(128, sync("contacts", SyncConst.BIZ_BACKUP));
        assertEquals(new HashSet<String>(Arrays.asList("Alice")), cloudContactsListed(1, null));
        PhoneFixture.addContact(ctx, "Bob", "5550002");
        assertEquals(128, sync("contacts", SyncConst.BIZ_BACKUP));
        assertEquals(new HashSet<String>(Arrays.asList("Alice", "Bob")), cloudContactsListed(2, "Bob"));
        // Bob's row opens his detail: the listed name, and the number of the vCard the server sends (scene 103)
        android.app.Activity detail = org.robolectric.Robolectric.buildActivity(
                com.zalrelor.android.sync.view.CloudContactDetailActivity.class, opened).setup().get();
        android.view.ViewGroup rows = (android.view.ViewGroup) detail.findViewById(com.android.coolwind.R.id.zalrelor_sync_item_parent_layout);
        for (long end = System.currentTimeMillis() + 30000; rows.getChildCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(100)) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals("Bob", ((android.widget.TextView) detail.findViewById(com.android.coolwind.R.id.zalrelor_title_middle_name)).getText().toString());
        assertEquals("5550002", ((android.widget.TextView) rows.findViewById(com.android.coolwind.R.id.contact_detail_item_text)).getText().toString());
    }

    /** The SIM card's contacts (the device's active subscription, its card on the icc provider) go up and come back. */
    @Test
    public void simContactsComeBack() throws Exception {
        org.robolectric.Shadows.shadowOf(ctx.getSystemService(android.telephony.SubscriptionManager.class))
                .setActiveSubscriptionInfos(org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
                        .newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        for (String[] c : new String[][] {{"Ann", "5550101"}, {"Ben", "5550102"}}) {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put("name", c[0]);
            v.put("number", c[1]);
            ctx.getContentResolver().insert(android.net.Uri.parse("content://icc/adn/subId/1"), v);
        }
        assertEquals(128, sync("cardcontact", SyncConst.BIZ_BACKUP));
        assertEquals(2, server.count("u1", "cardcontact"));
        PhoneFixture.registerProviders();
        assertEquals(128, sync("cardcontact", SyncConst.BIZ_RECOVERY));
        assertEquals(new HashSet<String>(Arrays.asList("Ann", "Ben")), new HashSet<String>(PhoneFixture.column(ctx,
                ContactsContract.Data.CONTENT_URI, ContactsContract.Data.DATA1,
                ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'")));
    }

    /** The daemon the app starts watches a logged-in user's SMS; on a change the service it asks (DATA_CHANGED) backs it up. */
    @Test
    public void dataChangeAtServiceBacksUpTheChange() throws Exception {
        PhoneFixture.addSms(ctx, "5550001", "first", 10000L);
        assertEquals(128, sync("sms", SyncConst.BIZ_BACKUP));
        com.gallavio.sync.source.app.AndroidAppSyncSourceManager.getInstance(ctx).getSource("sms")
                .getConfig().setAutoSyncEnabled(true);
        int before = server.count("u1", "sms");
        org.robolectric.Robolectric.buildService(com.gallavio.android.daemon.AutoSyncDaemon.class).create().get()
                .onStartCommand(new android.content.Intent("com.zalrelor.android.sync.START_AUTOSYNCSERVICE"), 0, 1);
        // (an observer that starts after this change finds it when it starts)
        PhoneFixture.addSms(ctx, "5550002", "second", 20000L);
        assertEquals(128, syncAtService(startedService("com.zalrelor.android.sync.DATA_CHANGED"), "sms"));
        assertEquals(before + 1, server.count("u1", "sms"));
        assertEquals(Integer.valueOf(1), server.receivedPerRequest().get(server.receivedPerRequest().size() - 1));
    }

    /** A sync whose login session the user centre no longer knows is refused; the relogin notification it posts opens the home. */
    @Test
    public void refusedSessionPostsTheReloginNotification() throws Exception {
        com.selrelia.android.usermgr.server.UserCentreServer users = new com.selrelia.android.usermgr.server.UserCentreServer(0);
        server.setUserCentre(users); // it has no session "session-u1"
        PhoneFixture.addSms(ctx, "5550001", "hello", 1000L);
        assertEquals(129, sync("sms", SyncConst.BIZ_BACKUP));
        assertEquals(0, server.count("u1", "sms"));
        org.robolectric.Robolectric.buildService(com.zalrelor.android.client.aidl.ZalrelorSyncService.class,
                startedService("com.zalrelor.android.sync.SHOW_NOTIFICATION")).create().startCommand(0, 1);
        android.app.Notification shown = org.robolectric.Shadows.shadowOf((android.app.NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(SyncConst.RESULT_SHOW_RELOGIN_NOTIFICATION);
        assertEquals("Your sign-in has expired. Tap to sign in again", org.robolectric.Shadows.shadowOf(shown).getContentText());
        android.content.Intent tap = org.robolectric.Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(com.zalrelor.android.sync.view.HomeSyncActivity.class.getName(),
                ctx.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        users.stop();
    }

    /** The next service started with this action (skipping others), running the main looper meanwhile. */
    public static android.content.Intent startedService(String action) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            for (android.content.Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedService(); next != null; next = org.robolectric.Shadows
                    .shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
                if (action.equals(next.getAction())) {
                    return next;
                }
            }
        }
        throw new AssertionError("no service started with " + action);
    }

    /** Hands the intent to the sync service; the status its sync of the source ends with. */
    public static int syncAtService(android.content.Intent asked, String source) throws InterruptedException {
        EndWaiter w = new EndWaiter(source);
        EventBus.getDefault().register(w);
        try {
            org.robolectric.Robolectric.buildService(com.zalrelor.android.client.aidl.ZalrelorSyncService.class, asked)
                    .create().startCommand(0, 1);
            assertTrue("no sync at the service", w.done.await(30, TimeUnit.SECONDS));
            return w.status;
        } finally {
            EventBus.getDefault().unregister(w);
        }
    }
}
