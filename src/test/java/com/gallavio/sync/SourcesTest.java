package com.gallavio.sync;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.gallavio.stubs.SyncServer;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.syncml.spds.SyncConfig;
import com.gallavio.syncml.spds.SyncManager;
import com.zalrelor.android.dao.configration.AndroidConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

/** Each source's round trip through the engine: backed up to the server, restored onto an emptied phone. */
@RunWith(RobolectricTestRunner.class)
public class SourcesTest {

    private Context ctx;
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = PhoneFixture.startServer();
        PhoneFixture.registerProviders();
        PhoneFixture.login(ctx, "u2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AppSyncSource source(int id, String needsPackage) throws Exception {
        if (needsPackage != null) {
            PackageInfo p = new PackageInfo();
            p.packageName = needsPackage;
            Shadows.shadowOf(ctx.getPackageManager()).installPackage(p);
        }
        AndroidAppSyncSourceManager m = AndroidAppSyncSourceManager.getInstance(ctx);
        AppSyncSource s = m.setupSource(id, AndroidConfiguration.getInstance());
        m.registerSource(s);
        return s;
    }

    private static void sync(AppSyncSource s, int mode) {
        new SyncManager(new SyncConfig(), AndroidConfiguration.getInstance().getDeviceConfig())
                .sync(s.getSyncSource(), mode, false);
    }

    @Test
    public void calendarEventsComeBack() throws Exception {
        AppSyncSource s = source(2, null);
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.TITLE, "Dentist");
        v.put(CalendarContract.Events.DTSTART, 5000L);
        v.put(CalendarContract.Events.DTEND, 6000L);
        ctx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
        sync(s, 200);
        assertEquals(1, server.count("u2", "calendar"));
        PhoneFixture.registerProviders();
        sync(s, 205);
        assertEquals(Arrays.asList("Dentist"), PhoneFixture.column(ctx, CalendarContract.Events.CONTENT_URI, "title", null));
        assertEquals(Arrays.asList("5000"), PhoneFixture.column(ctx, CalendarContract.Events.CONTENT_URI, "dtstart", null));
    }

    @Test
    public void bookmarksComeBack() throws Exception {
        AppSyncSource s = source(12, "com.android.browser");
        Uri bookmarks = Uri.parse("content://com.android.browser/bookmarks");
        ContentValues v = new ContentValues();
        v.put("title", "Example");
        v.put("url", "http://example.com/");
        v.put("folder", 0);
        v.put("deleted", 0);
        v.put("parent", 1);
        ctx.getContentResolver().insert(bookmarks, v);
        sync(s, 200);
        assertEquals(1, server.count("u2", "bookmark"));
        PhoneFixture.registerProviders();
        sync(s, 205);
        assertEquals(Arrays.asList("http://example.com/"), PhoneFixture.column(ctx, bookmarks, "url", null));
    }

    @Test
    public void contactGroupsComeBack() throws Exception {
        AppSyncSource s = source(8, null);
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Groups.TITLE, "Family");
        v.put(ContactsContract.Groups.DELETED, 0);
        v.put(ContactsContract.Groups.VERSION, 1);
        ctx.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, v);
        sync(s, 200);
        assertEquals(1, server.count("u2", "cgroup"));
        PhoneFixture.registerProviders();
        sync(s, 205);
        assertEquals(Arrays.asList("Family"), PhoneFixture.column(ctx, ContactsContract.Groups.CONTENT_URI,
                ContactsContract.Groups.TITLE, null));
    }
}
