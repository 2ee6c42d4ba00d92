package com.zalrelor.android.sync.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.android.account.user.storage.UserInfoStorage;
import com.android.coolwind.R;
import com.gallavio.android.App;
import com.gallavio.android.daemon.AutoSyncDaemon;
import com.gallavio.android.daemon.AutoSyncScheduler;
import com.gallavio.android.daemon.AutoSyncTimer;
import com.gallavio.stubs.PhoneDataProvider;
import com.gallavio.stubs.SyncServer;
import com.gallavio.sync.BackupRestoreJobTest;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;
import com.selrelia.android.usermgr.model.INetUserMgrImpl;
import com.selrelia.android.usermgr.server.UserCentreServer;
import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.netdisk.server.StorageServer;
import com.zalrelor.android.sync.casi.SyncService;
import com.zalrelor.android.sync.view.biz.HomeSyncController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs the home leads to: its one-key sync, and each type screen's own sync or backup control
 * (opened with the Intent the home's display manager sends), through the bound sync service and
 * the engine to the sync server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private SyncServer server;
    private StorageServer files;
    private Context ctx;
    private org.robolectric.android.controller.ActivityController<HomeSyncActivity> homeScreen;
    private HomeSyncActivity home;

    @Before
    public void setUp() throws Exception {
        // The home's breathing light and colour cycle animate forever once on screen.
        ShadowChoreographer.setPaused(true);
        // On a free port, the app's sync host pointed at it.
        server = com.zalrelor.android.recover.server.RecoveryTestSupport.startSyncServer();
        emptyPhone();
        ctx = RuntimeEnvironment.getApplication();
        UserInfoStorage.getInstance().putString(ctx, UserInfoStorage.KEY_SERVER_ID, "u1");
        UserInfoStorage.getInstance().putString(ctx, UserInfoStorage.KEY_SESSION_ID, "session-u1");
        // The browser and the memo app are on the phone, so their sources are set up.
        for (String pkg : new String[] {"com.android.browser", "com.zenlalio.android.memo"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = pkg;
            shadowOf(ctx.getPackageManager()).installPackage(p);
        }
        // App, the controller and the account API are process singletons: drop those an earlier test left with its own application.
        Field initializer = App.class.getDeclaredField("appInitializer");
        initializer.setAccessible(true);
        initializer.set(App.getInstance(), null);
        Field instance = HomeSyncController.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field accounts = com.zalrelor.uac.android.api.internal.Zalrelor2.class.getDeclaredField("coolclouds");
        accounts.setAccessible(true);
        ((java.util.Map<?, ?>) accounts.get(null)).clear();
        // Held on this application before an earlier test's worker threads can ask for one.
        HomeSyncController.getInstance(ctx);
        // The platform would start the sync service on bind; here it is built and its binder handed in.
        Intent bind = new Intent("com.zalrelor.android.sync.casi.SyncService").setPackage(ctx.getPackageName());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(ctx, SyncService.class),
                Robolectric.buildService(SyncService.class).create().get().onBind(bind));
        App.getInstance().getAppInitializer(ctx).init();
        // The home binds the service and, once connected, loads the sources and listens to each.
        homeScreen = Robolectric.buildActivity(HomeSyncActivity.class).create().start().resume();
        home = homeScreen.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return HomeSyncController.getInstance(ctx).getBeanMap().containsKey("sms");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // A home left alive takes later sync callbacks and restarts its endless light animation on
        // the next test's main looper, whose set-up idle then never ends.
        homeScreen.pause().stop().destroy();
        if (files != null) {
            com.zalrelor.android.recover.server.RecoveryTestSupport.stopCloudDisk(files);
        }
        server.stop();
        com.zalrelor.android.recover.server.RecoveryTestSupport.pointSyncHostAt(18081);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, true);
    }

    private static void waitFor(Callable<Boolean> done, boolean check) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        assertTrue("timed out", !check || done.call());
    }

    private void insert(Uri uri, Object... columnsAndValues) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            v.put((String) columnsAndValues[i], columnsAndValues[i + 1] == null ? null : String.valueOf(columnsAndValues[i + 1]));
        }
        ctx.getContentResolver().insert(uri, v);
    }

    private void addContact(String name) {
        addContact(name, "5550002");
    }

    /** A contact with one phone row holding tel (null: a phone row without a number). */
    private void addContact(String name, String tel) {
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.DELETED, 0);
        raw.put(ContactsContract.RawContacts.VERSION, 1);
        long id = Long.parseLong(ctx.getContentResolver()
                .insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        insert(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.RAW_CONTACT_ID, id,
                ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.Data.DATA1, name, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
        insert(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.RAW_CONTACT_ID, id,
                ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.Data.DATA1, tel, ContactsContract.Data.DATA2, 2);
    }

    /** An SMS and a call, dated now (after any earlier test's last backup). */
    private void addSmsAndCall() {
        insert(Uri.parse("content://sms"), "address", "5550001", "body", "hello", "date", System.currentTimeMillis(),
                "type", 1, "read", 1, "thread_id", 1);
        insert(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "5550001", CallLog.Calls.DATE, System.currentTimeMillis(),
                CallLog.Calls.DURATION, 42, CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE, CallLog.Calls.NEW, 0);
    }

    /** Opens a screen with the Intent the home's display manager sends for its id. */
    private <T extends Activity> T open(int screenId, Class<T> screen) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        HomeSyncController.getInstance(ctx).getAndroidDisplayManager().showScreen(screenId, null);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), sent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, sent).setup().get();
    }

    /** Presses a control and waits until the server holds the source's items and the screen shows the text. */
    private void pressAndWait(final Activity screen, int control, final String source, final int items,
            final int resultView, final String shown) throws Exception {
        screen.findViewById(control).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.count("u1", source) == items
                        && ((TextView) screen.findViewById(resultView)).getText().toString().endsWith(shown);
            }
        }, false);
        assertEquals(items, server.count("u1", source));
        assertTrue(((TextView) screen.findViewById(resultView)).getText().toString(),
                ((TextView) screen.findViewById(resultView)).getText().toString().endsWith(shown));
    }

    @Test
    public void oneKeySyncBacksUpThePhonesContactsAndTheRecordsListIt() throws Exception {
        addContact("Ann Lee");
        addContact("Bob Ray");
        insert(ContactsContract.Groups.CONTENT_URI, ContactsContract.Groups.TITLE, "Family");
        home.findViewById(R.id.round_image_id).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.count("u1", "contacts") == 2 && server.count("u1", "cgroup") == 1
                        && !HomeSyncController.getInstance(ctx).isSynchronizing("contacts");
            }
        });
        // The home's last-sync line opens the sync records: the day and the backup just made.
        SyncRecordActivity records = Robolectric.buildActivity(SyncRecordActivity.class,
                clicked(home, R.id.sync_time_text_id, SyncRecordActivity.class)).setup().get();
        // (An earlier test's record may share the process's history database.)
        assertTrue(((android.widget.ListView) records.findViewById(android.R.id.list)).getAdapter().getCount() >= 2);
    }

    /** Clicks a control and checks the screen it opens. */
    private static Intent clicked(Activity screen, int control, Class<?> opens) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen.findViewById(control).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(opens.getName(), sent == null ? null : sent.getComponent().getClassName());
        return sent;
    }

    @Test
    public void homeAndMoreMenuEntriesOpenTheirScreens() {
        clicked(home, R.id.btn_left_id, com.zalrelor.android.findphone.view.FindPhoneHomeActivity.class);
        Activity more = Robolectric.buildActivity(ZalreLorMoreActivity.class,
                clicked(home, R.id.btn_right_id, ZalreLorMoreActivity.class)).setup().get();
        Object[] rows = {R.id.note_layout, NoteSyncActivity.class, R.id.bookmark_layout, BookmarkSyncActivity.class,
            R.id.sync_layout, AutoSyncSettingActivity.class, R.id.advance_sync_contact_layout, SyncModeActivity.class,
            R.id.recycle_layout, ContactsRecycleGroup.class, R.id.calendar_layout, CalendarSyncActivity.class,
            R.id.card_contact_layout, CardContactRecoveryActivity.class, R.id.sms_layout, SmsSyncActivity.class,
            R.id.crecord_layout, CrecordSyncActivity.class, R.id.picture_layout, PictureSyncActivity.class,
            R.id.phone_setting_layout, PhoneSettingSyncActivity.class, R.id.apk_layout, ApkSyncActivity.class};
        for (int i = 0; i < rows.length; i += 2) {
            clicked(more, (Integer) rows[i], (Class<?>) rows[i + 1]);
        }
    }

    /** The More screen's title-bar Menu drops down its entries; About and Feedback open their screens. */
    @Test
    public void moreMenuPopupOpensAboutAndFeedback() {
        Activity more = Robolectric.buildActivity(ZalreLorMoreActivity.class,
                clicked(home, R.id.btn_right_id, ZalreLorMoreActivity.class)).setup().get();
        Object[] entries = {R.id.first_item_id, AboutActivity.class, R.id.second_item_id, FeedBackActivity.class};
        for (int i = 0; i < entries.length; i += 2) {
            FeedBackActivityTest.shown(more, "Menu").performClick();
            android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            menu.getContentView().findViewById((Integer) entries[i]).performClick();
            assertEquals(((Class<?>) entries[i + 1]).getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The more menu's repeated-contacts row opens the tidy-up; its button merges two same-named contacts into one. */
    @Test
    public void moreMenuMergesRepeatedContacts() throws Exception {
        addContact("Ann");
        addContact("Ann");
        Activity more = Robolectric.buildActivity(ZalreLorMoreActivity.class,
                clicked(home, R.id.btn_right_id, ZalreLorMoreActivity.class)).setup().get();
        final Activity screen = Robolectric.buildActivity(ContactSheduleActivity.class,
                clicked(more, R.id.unite_repeate_contacts_layout, ContactSheduleActivity.class)).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.unite_contact).isEnabled();
            }
        });
        screen.findViewById(R.id.unite_contact).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing() || org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        android.database.Cursor c = ctx.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    /** A phone row without a number (Bob's, read first) hides no other number: of three Anns only the repeat is merged. */
    @Test
    public void moreMenuMergesOnlyTheTrueRepeatPastANumberlessPhone() throws Exception {
        addContact("Bob", null);
        addContact("Ann");
        addContact("Ann");
        addContact("Ann", "5550003");
        Activity more = Robolectric.buildActivity(ZalreLorMoreActivity.class,
                clicked(home, R.id.btn_right_id, ZalreLorMoreActivity.class)).setup().get();
        final Activity screen = Robolectric.buildActivity(ContactSheduleActivity.class,
                clicked(more, R.id.unite_repeate_contacts_layout, ContactSheduleActivity.class)).setup().get();
        waitFor(() -> screen.findViewById(R.id.unite_contact).isEnabled());
        screen.findViewById(R.id.unite_contact).performClick();
        waitFor(() -> screen.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        android.database.Cursor c = ctx.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
        assertEquals(3, c.getCount());
        c.close();
    }

    /** The names of the phone's contacts, then those of the cloud's. */
    private String phoneAndCloud() {
        java.util.TreeSet<String> phone = new java.util.TreeSet<String>(), cloud = new java.util.TreeSet<String>();
        android.database.Cursor c = ctx.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] {ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY}, ContactsContract.RawContacts.DELETED + "=0", null, null);
        while (c.moveToNext()) {
            phone.add(c.getString(0));
        }
        c.close();
        for (String item : server.items("u1", "contacts")) {
            cloud.add(SyncServer.nameAndTel(item)[0]);
        }
        return phone + " " + cloud;
    }

    /** More -> Contacts, a choice and the screen's Sync: phone and cloud end as the choice says. */
    private void chooseAndSync(Activity more, int choice, final String phoneAndCloud) throws Exception {
        final SyncModeActivity screen = Robolectric.buildActivity(SyncModeActivity.class,
                clicked(more, R.id.advance_sync_contact_layout, SyncModeActivity.class)).setup().get();
        screen.findViewById(choice).performClick();
        FeedBackActivityTest.shown(screen, screen.getString(R.string.zalrelor_sync)).performClick();
        waitFor(() -> phoneAndCloud.equals(phoneAndCloud()) && "".equals(screen.getSyncingName()), false);
        assertEquals(phoneAndCloud, phoneAndCloud());
    }

    /**
     * The cloud holds Cy Old (backed up before the phone was emptied), the phone Ann Lee and Bob Ray: "phone to cloud"
     * leaves the phone's two on both; after Dan Fox is added on the phone, "cloud to phone" takes him off again.
     */
    @Test
    public void moreMenuContactsChoiceCoversOneSideWithTheOther() throws Exception {
        addContact("Cy Old");
        com.zalrelor.android.recover.server.RecoveryTestSupport.backUp(ctx, "contacts");
        emptyPhone();
        addContact("Ann Lee");
        addContact("Bob Ray");
        Activity more = Robolectric.buildActivity(ZalreLorMoreActivity.class,
                clicked(home, R.id.btn_right_id, ZalreLorMoreActivity.class)).setup().get();
        chooseAndSync(more, R.id.cover_with_server, "[Ann Lee, Bob Ray] [Ann Lee, Bob Ray]");
        addContact("Dan Fox");
        chooseAndSync(more, R.id.cover_with_local, "[Ann Lee, Bob Ray] [Ann Lee, Bob Ray]");
    }

    /** One sync from the home's ring: waits until the server holds n contacts and the sync has ended. */
    private void ringSync(final int n) throws Exception {
        home.findViewById(R.id.round_image_id).performClick();
        waitFor(() -> server.count("u1", "contacts") == n && !HomeSyncController.getInstance(ctx).isSynchronizing("contacts"));
    }

    /** Each sync's end schedules the controller's delayed release on the thread that holds its handler; a later sync leaves no new looping thread. */
    @Test
    public void ringSyncsLeaveNoLoopingThreadsBehind() throws Exception {
        addContact("Ann");
        ringSync(1);
        waitFor(() -> controllerThreads(false) == 0);
        int loopers = controllerThreads(true);
        addContact("Bob");
        ringSync(2);
        waitFor(() -> controllerThreads(false) == 0);
        assertEquals(loopers, controllerThreads(true));
    }

    /** The threads running the controller's code that are (or are not yet) in a looper's loop. */
    private static int controllerThreads(boolean looping) {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            String frames = java.util.Arrays.toString(stack);
            if (frames.contains("biz.HomeSyncController$") && frames.contains("android.os.Looper.loop(") == looping) {
                n++;
            }
        }
        return n;
    }

    /** The ring's sync arms the daemon's timed next sync of the contacts; when it fires, a contact added since is backed up. */
    @Test
    public void ringSyncArmsTheTimedSyncThatBacksUpANewContact() throws Exception {
        addContact("Ann Lee");
        ringSync(1);
        AutoSyncDaemon daemon = Robolectric.buildService(AutoSyncDaemon.class).create().get();
        daemon.onStartCommand(new Intent("com.zalrelor.android.sync.START_AUTOSYNCSERVICE"), 0, 1);
        for (Intent next = null; next == null || !"contacts".equals(next.getStringExtra("source")); ) { // (cgroup's too)
            next = BackupRestoreJobTest.startedService("com.zalrelor.android.sync.REGISTER_NEXT_SYNC");
            daemon.onStartCommand(next, 0, 1);
        }
        for (int i = 0; i < 2; i++) { // the daemon's own tasks run (its start queues the scheduler's): the timer is armed
            daemon.schedule(() -> { }, 0, TimeUnit.SECONDS).get();
        }
        addContact("Bob Ray");
        Field scheduler = AutoSyncDaemon.class.getDeclaredField("autoSyncScheduler");
        Field timers = AutoSyncScheduler.class.getDeclaredField("timers");
        scheduler.setAccessible(true);
        timers.setAccessible(true);
        AutoSyncTimer timer = (AutoSyncTimer) ((java.util.Map<?, ?>) timers.get(scheduler.get(daemon))).get("contacts");
        // the two hours pass: the timer fires
        timer.cancel();
        ((Runnable) timer).run();
        Intent asked = BackupRestoreJobTest.startedService("com.zalrelor.android.sync.DATA_CHANGED");
        assertEquals("contacts", asked.getStringExtra("source"));
        assertEquals(128, BackupRestoreJobTest.syncAtService(asked, "contacts"));
        assertEquals(2, server.count("u1", "contacts"));
    }

    /** The names the recycle bin's list shows once it is in. */
    private static String binLists(ContactRecoveryActivity screen) throws Exception {
        final android.widget.ListView bins = (android.widget.ListView) screen.findViewById(R.id.custom_listview_id);
        waitFor(() -> bins.getAdapter() != null && bins.getAdapter().getCount() > 3);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < bins.getAdapter().getCount(); i++) {
            Object row = bins.getAdapter().getItem(i);
            if (row instanceof com.zalrelor.android.recyclebin.contact.DataItem) {
                names.append(((com.zalrelor.android.recyclebin.contact.DataItem) row).name).append(' ');
            }
        }
        return names.toString().trim();
    }

    /**
     * Screen 103 is the recycle bin: after a ring sync of three contacts, two deleted on the phone and a second
     * ring sync, it lists the two; an empty search is refused, a name finds one and its restore brings it back.
     */
    @Test
    public void recycleBinAfterRingSyncsFindsAndRestoresADeletedContact() throws Exception {
        binOfTwoAfterRingSyncs();
        final ContactRecoveryActivity screen = open(103, ContactRecoveryActivity.class);
        assertEquals("Bob Alice", binLists(screen));
        screen.findViewById(R.id.search_right_btn).performClick();
        waitFor(() -> ctx.getString(R.string.zalrelor_input_something_to_search).equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) screen.findViewById(R.id.search_edit_text)).setText("Bob");
        screen.findViewById(R.id.search_right_btn).performClick();
        final android.widget.ListView found = (android.widget.ListView) screen.findViewById(R.id.search_listview_id);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        int last = found.getAdapter().getCount() - 1;
        assertEquals("Bob", ((com.zalrelor.android.recyclebin.contact.DataItem) found.getAdapter().getItem(last)).name);
        found.performItemClick(null, last, 0);
        screen.findViewById(R.id.search_recovery_btn_id).performClick();
        waitFor(() -> screen.isFinishing());
        // Bob is back on the phone beside Ann, and out of the bin.
        android.database.Cursor c = ctx.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null,
                ContactsContract.RawContacts.DELETED + "=0", null, null);
        assertEquals(2, c.getCount());
        c.close();
        assertEquals("Alice", binLists(open(103, ContactRecoveryActivity.class)));
    }

    /** Ann, Alice and Bob synced by the home's ring, Alice and Bob deleted on the phone and a second ring sync: the bin holds the two. */
    private void binOfTwoAfterRingSyncs() throws Exception {
        new com.zalrelor.android.recover.server.RecoveryServer(server);
        addContact("Ann");
        addContact("Alice");
        addContact("Bob");
        ringSync(3);
        ContentValues deleted = new ContentValues();
        deleted.put(ContactsContract.RawContacts.DELETED, 1);
        ctx.getContentResolver().update(ContactsContract.RawContacts.CONTENT_URI, deleted,
                ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " IN ('Alice', 'Bob')", null);
        ringSync(1);
    }

    /** The More menu's recycle row opens the bin on its cloud tab: the day's first contact tapped is ticked alone, and its restore brings only it back. */
    @Test
    public void recycleRowRestoresTheTappedContactAlone() throws Exception {
        binOfTwoAfterRingSyncs();
        Activity more = Robolectric.buildActivity(ZalreLorMoreActivity.class,
                clicked(home, R.id.btn_right_id, ZalreLorMoreActivity.class)).setup().get();
        clicked(more, R.id.recycle_layout, ContactsRecycleGroup.class);
        // (the group's LocalActivityManager can't start its tabs under Robolectric: the cloud tab as the group starts it)
        org.robolectric.android.controller.ActivityController<ContactRecoveryActivity> tab = Robolectric.buildActivity(
                ContactRecoveryActivity.class, new Intent(ctx, ContactRecoveryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
        final ContactRecoveryActivity cloud = tab.get();
        assertEquals("Bob Alice", binLists(cloud));
        android.widget.ListView bins = (android.widget.ListView) cloud.findViewById(R.id.custom_listview_id);
        for (int i = 0; i < bins.getAdapter().getCount(); i++) {
            if (bins.getAdapter().getItem(i) != null && "Bob".equals(((com.zalrelor.android.recyclebin.contact.DataItem) bins.getAdapter().getItem(i)).name)) {
                bins.performItemClick(null, i, 0);
            }
        }
        final String restoreOne = ctx.getString(R.string.zalrelor_recovery) + "(1)";
        waitFor(() -> {
            java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
            cloud.getWindow().getDecorView().findViewsWithText(found, restoreOne, android.view.View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        FeedBackActivityTest.shown(cloud, restoreOne).performClick();
        waitFor(() -> cloud.isFinishing());
        tab.pause().stop().destroy();
        assertEquals(1, server.deleted("u1", "contacts").size());
        assertEquals("Alice", SyncServer.nameAndTel(server.deleted("u1", "contacts").get(0)[1])[0]);
    }

    @Test
    public void contactScreenSyncsTheContacts() throws Exception {
        addContact("Ann");
        pressAndWait(open(1, ContactsSyncActivity.class), R.id.sci_start_sync_id, "contacts", 1, R.id.summary,
                App.getInstance().getAppInitializer(ctx).getLocalization().getLanguage("syncsucess"));
    }

    @Test
    public void smsScreenBacksUpEveryMessage() throws Exception {
        addSmsAndCall();
        pressAndWait(open(32, SmsSyncActivity.class), R.id.ssl_allb_sms_layout_id, "sms", 1,
                R.id.ssl_allbsms_content_id, ctx.getString(R.string.phone_apk_backup_success));
        // the full backup stored the reset SMS source config whole: name, type, uri, mode, anchors 0
        java.io.DataInputStream config = new java.io.DataInputStream(new java.io.ByteArrayInputStream(java.util.Base64.getDecoder()
                .decode(new com.zalrelor.android.dao.UserConfigurePreferences(ctx, "userconfig").getString("SOURCE_CONFIG32", ""))));
        assertEquals("sms", config.readUTF());
        config.readUTF();
        config.readUTF();
        config.readInt();
        assertEquals(0, config.readLong());
        assertEquals(0, config.readLong());
    }

    @Test
    public void callLogScreenBacksUpEveryCall() throws Exception {
        addSmsAndCall();
        pressAndWait(open(64, CrecordSyncActivity.class), R.id.ssl_allb_calllog_layout_id, "crecord", 1,
                R.id.ssl_allbcalllog_content_id, ctx.getString(R.string.phone_apk_backup_success));
    }

    @Test
    public void bookmarkScreenSyncsTheBookmarks() throws Exception {
        insert(Uri.parse("content://com.android.browser/bookmarks"), "title", "Example", "url", "http://example.com/",
                "folder", 0, "deleted", 0, "parent", 1);
        pressAndWait(open(12, BookmarkSyncActivity.class), R.id.sci_start_sync_id, "bookmark", 1, R.id.summary,
                App.getInstance().getAppInitializer(ctx).getLocalization().getLanguage("syncsucess"));
    }

    @Test
    public void calendarScreenSyncsTheEvents() throws Exception {
        insert(android.provider.CalendarContract.Events.CONTENT_URI, "title", "Dentist", "dtstart", 5000, "dtend", 6000);
        pressAndWait(open(2, CalendarSyncActivity.class), R.id.sci_start_sync_id, "calendar", 1, R.id.summary,
                App.getInstance().getAppInitializer(ctx).getLocalization().getLanguage("syncsucess"));
    }

    @Test
    public void noteScreenSyncsTheNotes() throws Exception {
        insert(Uri.parse("content://com.zenlalio.android.memo.provider/note"), "title", "Shopping", "content", "milk",
                "group_id", 0, "create_date", 1000, "update_date", 1000, "secret", 0, "mark", 0, "note_type", 1, "note_id", 1);
        pressAndWait(open(10, NoteSyncActivity.class), R.id.sci_start_sync_id, "note", 1, R.id.summary,
                App.getInstance().getAppInitializer(ctx).getLocalization().getLanguage("syncsucess"));
    }

    /** Opens a second-generation screen, waits for its source and presses its bottom-bar button. */
    private Activity pressBottomBar(Class<? extends Activity> screenClass, Intent intent) throws Exception {
        final Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        final Field snapshot = screenClass.getDeclaredField("mSyncSourceSnapshot");
        snapshot.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return snapshot.get(screen) != null;
            }
        });
        android.view.ViewGroup bar = (android.view.ViewGroup) screen.findViewById(R.id.zalrelor_common_bottom_bar_container);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        return screen;
    }

    /**
     * The backup screen sends the phone's rows to the server; the restore screen (opened by its
     * action) brings them back to an emptied phone and says so.
     */
    private void backUpAndRestore(Class<? extends Activity> backup, Class<? extends Activity> restore,
            final String source, final Uri rows) throws Exception {
        pressBottomBar(backup, new Intent(ctx, backup));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.count("u1", source) == 1;
            }
        });
        emptyPhone();
        Intent action = new Intent("com.zalrelor.android.sync.view.action." + restore.getSimpleName())
                .setPackage(ctx.getPackageName());
        final Activity screen = pressBottomBar(restore, new Intent(action).setComponent(
                ctx.getPackageManager().resolveActivity(action, 0).getComponentInfo().getComponentName()));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                android.database.Cursor c = ctx.getContentResolver().query(rows, null, null, null, null);
                int n = c.getCount();
                c.close();
                return n == 1 && screen.getString(R.string.zalrelor_phone_setting_recover_success)
                        .equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            }
        });
    }

    @Test
    public void smsComeBackThroughTheBackupAndRestoreScreens() throws Exception {
        addSmsAndCall();
        backUpAndRestore(SyncSmsActivity.class, SmsRecoverActivity.class, "sms", Uri.parse("content://sms"));
    }

    @Test
    public void callsComeBackThroughTheBackupAndRestoreScreens() throws Exception {
        addSmsAndCall();
        backUpAndRestore(SyncCrecordActivity.class, CrecordRecoverActivity.class, "crecord", CallLog.Calls.CONTENT_URI);
    }

    /** Fills in the password dialog the screen shows and confirms it. */
    private static void confirmPassword(String password) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        android.view.View view = shadowOf(dialog).getView();
        ((TextView) (view instanceof TextView ? view : view.findViewById(R.id.password))).setText(password);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A user registered and logged in at a user-centre stand-in (the restores check the password "pw1" there); the caller stops it. */
    private UserCentreServer logInAtUserCentre() throws Exception {
        UserCentreServer centre = new UserCentreServer(0);
        centre.start();
        System.setProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD, centre.getUrl());
        final CountDownLatch registered = new CountDownLatch(1);
        final CountDownLatch loggedIn = new CountDownLatch(1);
        UserMgr mgr = UserMgr.getUserMgr(ctx);
        mgr.registerUser("13900000001", "pw1", "1", new UserMgrCallback() {
            public void actionRegisterUser(String message, boolean result) {
                registered.countDown();
            }
        });
        registered.await(10, TimeUnit.SECONDS);
        mgr.companyLogin("0001", "13900000001", "pw1", new UserMgrCallback() {
            public void actionKyhLogin(String message) {
                loggedIn.countDown();
            }
        });
        loggedIn.await(10, TimeUnit.SECONDS);
        return centre;
    }

    /** The one-key restore's header "cancel all", then the named rows, restored with the password. */
    private static void restore(OnekeyRecoveryActivity screen, int... names) {
        screen.mRightView.performClick();
        android.view.ViewGroup rows = (android.view.ViewGroup) screen.findViewById(R.id.zalrelor_sync_item_parent_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            CharSequence name = ((TextView) rows.getChildAt(i).findViewById(R.id.zalrelor_sync_item_name_tv)).getText();
            for (int n : names) {
                if (name.equals(screen.getString(n))) {
                    rows.getChildAt(i).performClick();
                }
            }
        }
        screen.mBottomRecovery.performClick();
        confirmPassword("pw1");
    }

    /** An emptied phone: every data provider registered anew. */
    private static void emptyPhone() {
        for (String authority : PhoneDataProvider.AUTHORITIES) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            Robolectric.buildContentProvider(PhoneDataProvider.class).create(info);
        }
    }

    /** How many rows a table of the phone holds. */
    private int rows(Uri uri) {
        android.database.Cursor c = ctx.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Nothing in the app opens the one-key restore: it starts from the Intent the manifest declares.
     * Its restore asks for the account password (checked with the user centre), then brings the
     * chosen kind back: here the call log and two contacts (SMS is offered on the vendor's phones only).
     */
    @Test
    public void oneKeyRestoreChecksThePasswordAndBringsBackTheCalls() throws Exception {
        UserCentreServer centre = logInAtUserCentre();
        try {
            // Dated yesterday, as the one-key restore takes the last week's calls up to the start of today; the
            // backup is to send it although an earlier test's backup sent newer calls.
            com.zalrelor.android.recover.server.RecoveryTestSupport.forgetBackups(ctx, "crecord");
            insert(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "5550001", CallLog.Calls.DATE, System.currentTimeMillis() - 86400000L,
                    CallLog.Calls.DURATION, 42, CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE, CallLog.Calls.NEW, 0);
            addContact("Ann");
            addContact("Bob");
            pressAndWait(open(1, ContactsSyncActivity.class), R.id.sci_start_sync_id, "contacts", 2, R.id.summary,
                    App.getInstance().getAppInitializer(ctx).getLocalization().getLanguage("syncsucess"));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !HomeSyncController.getInstance(ctx).isSynchronizing("contacts");
                }
            });
            pressBottomBar(SyncCrecordActivity.class, new Intent(ctx, SyncCrecordActivity.class));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return server.count("u1", "crecord") == 1;
                }
            });
            emptyPhone();
            final OnekeyRecoveryActivity screen = Robolectric.buildActivity(OnekeyRecoveryActivity.class,
                    new Intent(ctx, OnekeyRecoveryActivity.class)).setup().get();
            screen.mBottomRecovery.performClick();
            confirmPassword("wrong");
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return screen.getString(R.string.zalrelor_psw_is_not_right)
                            .equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
                }
            });
            restore(screen, R.string.zalrelor_name_crecord, R.string.zalrelor_name_contacts);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    android.database.Cursor c = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
                    int n = c.getCount();
                    c.close();
                    // The phone holds no contacts, so the server asks for the slow sync and sends both back.
                    c = ctx.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
                    int contacts = c.getCount();
                    c.close();
                    return n == 1 && contacts == 2 && screen.getString(R.string.zalrelor_onekey_recovery_success)
                            .equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
                }
            });
        } finally {
            System.clearProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD);
            centre.stop();
        }
    }

    /**
     * The quick-dial screen (opened by the Intent the manifest declares) backs up the speed-dial file the phone's backup
     * app writes, through the file service and the sync server; its restore row (with the password) brings it back.
     */
    @Test
    public void quickDialScreenBacksUpAndRestoresTheSpeedDials() throws Exception {
        com.zenlalio.android.backup.BackupReceiver.register(ctx);
        final android.content.SharedPreferences dials = com.zenlalio.android.backup.BackupReceiver.settings(ctx, "quickdial");
        dials.edit().putString("2", "13800000002").commit();
        files = com.zalrelor.android.recover.server.RecoveryTestSupport.startCloudDisk(ctx, null,
                Files.createTempDirectory("cfs").toFile());
        UserCentreServer centre = logInAtUserCentre();
        try {
            final SyncQuickDialActivity screen = Robolectric.buildActivity(SyncQuickDialActivity.class,
                    new Intent(ctx, SyncQuickDialActivity.class)).setup().get();
            screen.mBottomBarButton.performClick();
            waitFor(() -> ((TextView) screen.findViewById(R.id.zalrelor_backup_defalt_summary_tv)).getText().length() > 0);
            dials.edit().putString("2", "13900000009").commit();
            ((android.view.ViewGroup) screen.findViewById(R.id.zalrelor_sync_item_parent_layout)).getChildAt(1).performClick();
            confirmPassword("pw1");
            waitFor(() -> screen.getString(R.string.zalrelor_phone_setting_recover_success)
                    .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertEquals("13800000002", dials.getString("2", null));
        } finally {
            System.clearProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD);
            centre.stop();
        }
    }

    /**
     * On the vendor's phones the one-key restore offers notes and bookmarks too: two of each, and two
     * events, synced from their screens, come back to an emptied phone through its rows.
     */
    @Test
    public void oneKeyRestoreBringsBackNotesBookmarksAndEvents() throws Exception {
        org.robolectric.shadows.ShadowBuild.setManufacturer("coolpad");
        UserCentreServer centre = logInAtUserCentre();
        try {
            for (int i = 1; i <= 2; i++) {
                insert(Uri.parse("content://com.zenlalio.android.memo.provider/note"), "title", "Note " + i, "content", "text " + i,
                        "group_id", 0, "create_date", 1000, "update_date", 1000, "secret", 0, "mark", 0, "note_type", 1, "note_id", i);
                insert(Uri.parse("content://com.android.browser/bookmarks"), "title", "Site " + i, "url", "http://example.com/" + i,
                        "folder", 0, "deleted", 0, "parent", 1);
                insert(android.provider.CalendarContract.Events.CONTENT_URI, "title", "Event " + i, "dtstart", 5000 * i, "dtend", 6000 * i);
            }
            String done = App.getInstance().getAppInitializer(ctx).getLocalization().getLanguage("syncsucess");
            pressAndWait(open(10, NoteSyncActivity.class), R.id.sci_start_sync_id, "note", 2, R.id.summary, done);
            pressAndWait(open(12, BookmarkSyncActivity.class), R.id.sci_start_sync_id, "bookmark", 2, R.id.summary, done);
            pressAndWait(open(2, CalendarSyncActivity.class), R.id.sci_start_sync_id, "calendar", 2, R.id.summary, done);
            emptyPhone();
            org.robolectric.android.controller.ActivityController<OnekeyRecoveryActivity> opened =
                    Robolectric.buildActivity(OnekeyRecoveryActivity.class, new Intent(ctx, OnekeyRecoveryActivity.class)).setup();
            final OnekeyRecoveryActivity screen = opened.get();
            restore(screen, R.string.zalrelor_name_notes, R.string.zalrelor_name_bookmark, R.string.zalrelor_name_calendar);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return rows(Uri.parse("content://com.zenlalio.android.memo.provider/note")) == 2
                            && rows(Uri.parse("content://com.android.browser/bookmarks")) == 2
                            && rows(android.provider.CalendarContract.Events.CONTENT_URI) == 2
                            && screen.getString(R.string.zalrelor_onekey_recovery_success)
                            .equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
                }
            });
            opened.pause().stop().destroy();
        } finally {
            System.clearProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD);
            centre.stop();
        }
    }

    /**
     * Of four SMS and four calls backed up from their screens' "back up all" rows, each screen's "restore all"
     * (its dialog offers the four the server holds) brings them all back to an emptied phone; then the SMS
     * restore by number brings back only the two from that number, and the call-log restore by folder
     * ("incoming") only the two incoming calls.
     */
    @Test
    public void smsAndCallLogScreensRestoreAllOrOnlyTheChosenRecords() throws Exception {
        new com.zalrelor.android.recover.server.RecoveryServer(server);
        UserCentreServer centre = logInAtUserCentre();
        try {
            for (String number : new String[] {"5550001", "5550001", "5550002", "5550003"}) {
                insert(Uri.parse("content://sms"), "address", number, "body", "hi", "date", System.currentTimeMillis(),
                        "type", 1, "read", 1, "thread_id", 1);
                insert(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, number, CallLog.Calls.DATE, System.currentTimeMillis(),
                        CallLog.Calls.DURATION, 42, CallLog.Calls.TYPE, number.endsWith("1") ? 1 : 2, CallLog.Calls.NEW, 0);
            }
            Activity sms = open(32, SmsSyncActivity.class);
            pressAndWait(sms, R.id.ssl_allb_sms_layout_id, "sms", 4, R.id.ssl_allbsms_content_id,
                    ctx.getString(R.string.phone_apk_backup_success));
            Activity calls = open(64, CrecordSyncActivity.class);
            pressAndWait(calls, R.id.ssl_allb_calllog_layout_id, "crecord", 4, R.id.ssl_allbcalllog_content_id,
                    ctx.getString(R.string.phone_apk_backup_success));
            emptyPhone();
            restoreFromRow(sms, R.id.ssl_rsms_layout_id, null, Uri.parse("content://sms"), 4);
            restoreFromRow(calls, R.id.scrl_rcall_layout_id, null, CallLog.Calls.CONTENT_URI, 4);
            emptyPhone();
            restoreFromRow(sms, R.id.ssl_arsmsbyn_layout_id, () -> {
                android.app.AlertDialog byNumber = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                ((TextView) byNumber.findViewById(R.id.telNumber)).setText("5550001");
                byNumber.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            }, Uri.parse("content://sms"), 2);
            restoreFromRow(calls, R.id.scrl_arcallbyf_layout_id, () -> {
                android.app.AlertDialog folders = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                folders.getListView().performItemClick(null, 1, 1); // incoming
                folders.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            }, CallLog.Calls.CONTENT_URI, 2);
            for (Activity screen : new Activity[] {sms, calls}) {
                screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            }
        } finally {
            System.clearProperty(INetUserMgrImpl.SERVER_URL_KEY_WORD);
            centre.stop();
        }
    }

    /**
     * A screen's restore row: the password (if asked), the row's own filter dialog (filled by pick, if any), then the dialog
     * offering the n records the server holds for it; exactly those n come back to the table.
     */
    private void restoreFromRow(Activity screen, int row, Runnable pick, final Uri table, final int n) throws Exception {
        android.app.Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(row).performClick();
        final android.app.Dialog password = ShadowAlertDialog.getLatestAlertDialog();
        if (password != before) { // (asked once a visit)
            confirmPassword("pw1");
        }
        if (pick != null) {
            // (after the password check's progress)
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != password
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
            pick.run();
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                android.app.AlertDialog d = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                return d.getButton(android.content.DialogInterface.BUTTON_POSITIVE) != null
                        && d.findViewById(R.id.inpunumberedit) != null;
            }
        });
        android.app.AlertDialog offer = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) offer.findViewById(R.id.contactTip)).getText().toString(),
                ((TextView) offer.findViewById(R.id.contactTip)).getText().toString().startsWith(
                        ctx.getString(R.string.tag_coolwinserver_have) + n));
        offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        final String source = table == CallLog.Calls.CONTENT_URI ? "crecord" : "sms";
        waitFor(() -> rows(table) >= n && !HomeSyncController.getInstance(ctx).isSynchronizing(source));
        assertEquals(n, rows(table));
    }

    /** The SMS screen's "view in the cloud" row opens the browser at the page the mobile pages give for the user's SMS. */
    @Test
    public void smsScreenViewInTheCloudOpensTheUsersPage() throws Exception {
        com.miraro.server.UpdateServer pages = new com.miraro.server.UpdateServer(18087);
        try {
            open(32, SmsSyncActivity.class).findViewById(R.id.ssl_csc_layout_id).performClick();
            final Intent[] page = new Intent[1];
            waitFor(() -> {
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                page[0] = started != null && Intent.ACTION_VIEW.equals(started.getAction()) ? started : page[0];
                return page[0] != null;
            });
            assertEquals("http://127.0.0.1:18087/cloud/sms?userid=u1", page[0].getDataString());
        } finally {
            pages.stop();
        }
    }

    /** The picture screen's sync button uploads the gallery's pictures to the cloud disk and indexes them. */
    @Test
    public void pictureScreenUploadsTheGalleryPictures() throws Exception {
        File dir = Files.createTempDirectory("gallery").toFile();
        files = com.zalrelor.android.recover.server.RecoveryTestSupport.startCloudDisk(ctx, null, dir);
        for (int i = 1; i <= 2; i++) {
            File picture = new File(dir, "IMG_" + i + ".jpg");
            Files.write(picture.toPath(), ("jpeg " + i).getBytes("UTF-8"));
            insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", picture.getPath(),
                    "title", "IMG_" + i, "_size", picture.length(), "_display_name", picture.getName(),
                    "mime_type", "image/jpeg", "bucket_display_name", ctx.getString(R.string.zalrelor_camera));
        }
        Activity screen = open(16, PictureSyncActivity.class);
        screen.findViewById(R.id.sci_start_sync_id).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.count("u1", "photo") == 2;
            }
        });
        assertEquals("jpeg 2", new String(Files.readAllBytes(files.fileOf(
                NetOperationImpl.ROOT_PATH + "/IMG_2.jpg").toPath()), "UTF-8"));
    }
}
