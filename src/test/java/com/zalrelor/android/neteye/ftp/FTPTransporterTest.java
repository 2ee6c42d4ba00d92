package com.zalrelor.android.neteye.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrelor.android.netdisk.server.StorageServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The socket upload used by the app backup: login, then one file over its own data connection. */
@RunWith(RobolectricTestRunner.class)
public class FTPTransporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StorageServer server;
    private Transporter transporter;

    @Before
    public void setUp() throws Exception {
        server = new StorageServer(tmp.newFolder("store"));
        server.start(0, 0);
    }

    @After
    public void tearDown() {
        if (transporter != null) {
            transporter.close();
        }
        server.stop();
    }

    @Test
    public void loginThenPutStoresTheFile() throws Exception {
        File apk = new File(tmp.getRoot(), "game.apk");
        byte[] data = new byte[50000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 251);
        }
        FileOutputStream out = new FileOutputStream(apk);
        out.write(data);
        out.close();

        final CountDownLatch loggedIn = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        final int[] code = {-1};
        transporter = TransporterFactory.newInstance().newFTPTransporter();
        transporter.addStatListener(new Transporter.StatListener() {
            public void onError(int error) {
            }

            public void onLogin(boolean success) {
                if (success) {
                    loggedIn.countDown();
                }
            }
        });
        transporter.login(new String[] {"127.0.0.1"}, server.getControlPort(), "fileupload2", "");
        assertTrue(loggedIn.await(10, TimeUnit.SECONDS));
        assertTrue(transporter.putFile("10001", "apk", apk.getPath(), new Transporter.TransListener() {
            public void onTransfer(long transferSize, long totalSize) {
            }

            public void onDone(int result, String filename, String remoteFile) {
                code[0] = result;
                done.countDown();
            }
        }));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0, code[0]);
        assertArrayEquals(data, Files.readAllBytes(server.fileOf("/ftp/10001/apk/" + URLEncoder.encode("game.apk", "UTF-8")).toPath()));
    }
}
