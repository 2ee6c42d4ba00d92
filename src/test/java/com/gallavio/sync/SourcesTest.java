package com.gallavio.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.netdisk.server.StorageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Each source's round trip through the engine: backed up to the server, restored onto an emptied phone (pictures
 * and recordings: uploaded to the cloud disk and indexed; the recovery screens bring them back).
 */
@RunWith(RobolectricTestRunner.class)
public class SourcesTest {

    private Context ctx;
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = new SyncServer(0);
        AndroidAppSyncSourceManager.dispose(); // the sources then read this test's application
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

    private void sync(AppSyncSource s, int mode) {
        SyncConfig config = new SyncConfig();
        config.setSyncUrl("http://127.0.0.1:" + server.getPort() + "/gallavio/ds/sync");
        new SyncManager(config, AndroidConfiguration.getInstance().getDeviceConfig()).sync(s.getSyncSource(), mode, false);
    }

    @Test
    public void calendarEventsComeBack() throws Exception {
        AppSyncSource s = source(2, null);
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.TITLE, "Dentist");
        v.put(CalendarContract.Events.DESCRIPTION, "Bring C:\\notes");
        v.put(CalendarContract.Events.DTSTART, 5000L);
        v.put(CalendarContract.Events.DTEND, 6000L);
        ctx.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
        sync(s, 200);
        assertEquals(1, server.count("u2", "calendar"));
        PhoneFixture.registerProviders();
        sync(s, 205);
        assertEquals(Arrays.asList("Dentist"), PhoneFixture.column(ctx, CalendarContract.Events.CONTENT_URI, "title", null));
        assertEquals(Arrays.asList("5000"), PhoneFixture.column(ctx, CalendarContract.Events.CONTENT_URI, "dtstart", null));
        assertEquals(Arrays.asList("Bring C:\\notes"), PhoneFixture.column(ctx, CalendarContract.Events.CONTENT_URI, "description", null));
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

    @Test
    public void noteWithAnAttachmentComesBack() throws Exception {
        File dir = Files.createTempDirectory("note").toFile();
        StorageServer files = fileServer(dir);
        File picture = new File(dir, "pic.png");
        Files.write(picture.toPath(), "picture bytes".getBytes("UTF-8"));
        try {
            AppSyncSource s = source(10, "com.zenlalio.android.memo");
            Uri notes = Uri.parse("content://com.zenlalio.android.memo.provider/note");
            ContentValues v = new ContentValues();
            v.put("title", "Shopping");
            v.put("content", "milk, bread");
            v.put("create_date", 1400000000000L);
            v.put("update_date", 1400000000000L);
            v.put("note_id", 1400000000000L);
            v.put("note_type", 1);
            v.put("group_id", -1);
            ctx.getContentResolver().insert(notes, v);
            Uri media = Uri.parse("content://com.zenlalio.android.memo.provider/mutimedia_info");
            ContentValues m = new ContentValues();
            m.put("note_id", 1400000000000L);
            m.put("position", 0);
            m.put("type", 1);
            m.put("path", picture.getPath());
            ctx.getContentResolver().insert(media, m);
            sync(s, 200);
            assertEquals(1, server.count("u2", "note"));
            PhoneFixture.registerProviders();
            sync(s, 205);
            assertEquals(Arrays.asList("Shopping"), PhoneFixture.column(ctx, notes, "title", null));
            assertEquals(Arrays.asList("milk, bread"), PhoneFixture.column(ctx, notes, "content", null));
            String restored = PhoneFixture.column(ctx, media, "path", null).get(0);
            assertEquals("picture bytes", new String(Files.readAllBytes(new File(restored).toPath()), "UTF-8"));
        } finally {
            files.stop();
            deleteTree(new File("/sdcard/coolpad/memo/1400000000000"));
        }
    }

    /** The file and storage server on the port the app's settings name; waits while another test holds it. */
    private static StorageServer fileServer(File dir) throws Exception {
        StorageServer files = new StorageServer(dir);
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                files.start(18083, 0);
                return files;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /** Media goes up over Wi-Fi only (the cloud disk's default upload setting). */
    private void wifi() {
        Shadows.shadowOf((android.net.ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));
    }

    @Test
    public void recordingIsUploadedAndIndexed() throws Exception {
        File dir = Files.createTempDirectory("audio").toFile();
        StorageServer files = fileServer(dir);
        File recording = new File(dir, "My Recordings/rec1.amr");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), "amr bytes".getBytes("UTF-8"));
        try {
            wifi();
            AppSyncSource s = source(48, null);
            ContentValues v = new ContentValues();
            v.put("_data", recording.getPath());
            v.put("title", "rec1");
            v.put("_size", recording.length());
            v.put("_display_name", "rec1.amr");
            v.put("mime_type", "audio/amr");
            v.put("date_added", 1000L);
            v.put("date_modified", 2000L);
            ctx.getContentResolver().insert(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
            sync(s, 200);
            assertEquals(1, server.count("u2", "audio"));
            assertTrue(new String(java.util.Base64.getDecoder().decode(server.items("u2", "audio").get(0)), "UTF-8")
                    .contains("<modified_date>2000</modified_date>"));
            assertEquals("amr bytes", new String(Files.readAllBytes(files.fileOf(
                    NetOperationImpl.ROOT_PATH + "/\u6211\u7684\u5f55\u97f3/rec1.amr").toPath()), "UTF-8"));
        } finally {
            files.stop();
        }
    }

    @Test
    public void pictureIsUploadedAndIndexed() throws Exception {
        File dir = Files.createTempDirectory("photo").toFile();
        StorageServer files = fileServer(dir);
        File picture = new File(dir, "IMG_1.jpg");
        Files.write(picture.toPath(), "jpeg bytes".getBytes("UTF-8"));
        try {
            wifi();
            AppSyncSource s = source(16, null);
            ContentValues v = new ContentValues();
            v.put("_data", picture.getPath());
            v.put("title", "IMG_1");
            v.put("_size", picture.length());
            v.put("_display_name", "IMG_1.jpg");
            v.put("mime_type", "image/jpeg");
            v.put("bucket_display_name", ctx.getString(com.android.coolwind.R.string.zalrelor_camera));
            ctx.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            sync(s, 200);
            assertEquals(1, server.count("u2", "photo"));
            assertEquals("jpeg bytes", new String(Files.readAllBytes(
                    files.fileOf(NetOperationImpl.ROOT_PATH + "/IMG_1.jpg").toPath()), "UTF-8"));
        } finally {
            files.stop();
        }
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        f.delete();
    }
}
