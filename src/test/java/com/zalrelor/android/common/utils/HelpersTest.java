package com.zalrelor.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.account.user.storage.UserInfoStorage;
import com.zalrelor.android.common.analytic.biz.UploadFileFilter;
import com.zalrelor.android.common.zip.AntZip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** The host-list request goes to the local domain service and carries the user id the account store holds. */
    @Test
    public void serverAddressUrlUsesPropertiesAndStoredUserId() {
        UserInfoStorage.getInstance().putString(context, "serverId", "");
        assertTrue(new ServerAddress().getUrl(context, "").startsWith("http://127.0.0.1:18081/domain/gethostname?method=get&uid=0&"));

        UserInfoStorage.getInstance().putString(context, "serverId", "4711");
        String url = new ServerAddress().getUrl(context, "sync");
        assertTrue(url, url.contains("uid=4711&"));
        assertTrue(url, url.contains("&server=sync&"));
        assertEquals("127.0.0.1:18081/gallavio/ds", CDataDefine.getInstance().getSyncAddress(context));
    }

    /** Today's statistics file is still being written: the upload filter takes only older days. */
    @Test
    public void todayIsTodayAndTodaysStatisticsFileIsKept() throws IOException {
        long now = System.currentTimeMillis();
        assertTrue(DateUtil.isTodayTime(now));
        assertFalse(DateUtil.isTodayTime(now - 24L * 3600 * 1000));
        assertTrue(DateUtil.getThedayStartTime(2014, 3, 1) < now);

        File dir = tmp.newFolder("statistics");
        String prefix = "cc-analytics-mobile-{dev}";
        write(new File(dir, prefix + DateUtil.getTodayFormat() + ".dot"), "today");
        write(new File(dir, prefix + "20140301.dot"), "old");
        UploadFileFilter filter = new UploadFileFilter(true);
        assertFalse(filter.accept(dir, prefix + DateUtil.getTodayFormat() + ".dot"));
        assertTrue(filter.accept(dir, prefix + "20140301.dot"));
    }

    /** A folder zipped for upload unpacks to the same files; the file's MD5 is the standard one. */
    @Test
    public void zipRoundTripAndFileMd5() throws IOException {
        File src = tmp.newFolder("settings");
        write(new File(src, "a.xml"), "abc");
        new File(src, "sub").mkdirs();
        write(new File(src, "sub/b.txt"), "hello");
        String zip = tmp.getRoot() + "/out/settings.zip";

        assertTrue(new AntZip().doZip(new File[] { src }, zip));
        File dest = tmp.newFolder("restore");
        assertTrue(new AntZip().unZip(new File(zip), dest.getAbsolutePath()));

        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtil.getFileMD5(dest + "/settings/a.xml"));
        assertEquals(FileUtil.getFileMD5(src + "/sub/b.txt"), FileUtil.getFileMD5(dest + "/settings/sub/b.txt"));
        assertNull(FileUtil.getFileMD5(dest + "/missing"));
        assertFalse(new AntZip().unZip(new File(src, "a.xml"), dest.getAbsolutePath()));
    }

    /** An upload is packed to "x.gz" and a download named "x.gz" unpacks to "x". */
    @Test
    public void gzipFileRoundTrip() throws Exception {
        File f = tmp.newFile("body.xml");
        write(f, "<SyncML/>");
        File gz = GZipUtil.compress(f.getAbsolutePath(), true);
        assertEquals(f.getAbsolutePath() + ".gz", gz.getAbsolutePath());
        assertFalse(f.exists());
        File back = GZipUtil.decompress(gz);
        assertEquals(f.getAbsolutePath(), back.getAbsolutePath());
        assertEquals(FileUtil.getStringMD5("<SyncML/>"), FileUtil.getFileMD5(back.getAbsolutePath()));
    }

    private static void write(File f, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
