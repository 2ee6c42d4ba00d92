package com.dalvanex.cfs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.zalrelor.android.netdisk.server.StorageServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The file-service client as the note and quick-dial backups use it. */
@RunWith(RobolectricTestRunner.class)
public class CfsClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StorageServer server;

    @Before
    public void setUp() throws Exception {
        server = new StorageServer(tmp.newFolder("store"));
        server.start(0, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File file(String name, int size, int seed) throws Exception {
        File f = new File(tmp.getRoot(), name);
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * seed + i / 1000);
        }
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    private CfsUploadResult upload(File f) throws Exception {
        CfsClient client = new CfsClient("10001", "token-1", "http://127.0.0.1:" + server.getHttpPort() + "/", "note");
        client.initLogInstance(3);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("ondup", "newcopy"));
        client.initUploadFile(f.getPath(), params, true);
        return new CfsUploadResult(client.uploadFile(1));
    }

    /**
     * Unknown content is sent whole (rapid upload answers 404); the same content again, under another
     * name and over 60 KB, is recognised from its slices and not stored twice.
     */
    @Test
    public void sameContentIsRapidUploadedOnce() throws Exception {
        File first = file("notes.zip", 200000, 7);
        CfsUploadResult stored = upload(first);
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(server.fileOf(stored.getPath()).toPath()));

        File copy = file("notes-copy.zip", 200000, 7);
        assertEquals(stored.getPath(), upload(copy).getPath());

        File other = file("other.zip", 200000, 11);
        assertNotEquals(stored.getPath(), upload(other).getPath());
    }

    /** A client that uploaded bytes then uploads a chosen file: the file's content is what is stored. */
    @Test
    public void fileUploadAfterBytesSendsTheFile() throws Exception {
        CfsClient client = new CfsClient("10001", "token-1", "http://127.0.0.1:" + server.getHttpPort() + "/", "note");
        client.initLogInstance(3);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("ondup", "newcopy"));
        client.initUploadFile(new byte[] {1, 2, 3}, "dial.dat", params, true);
        client.uploadFile(1);

        File f = file("notes.zip", 5000, 3);
        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("ondup", "newcopy"));
        client.initUploadFile(f.getPath(), params, true);
        CfsUploadResult stored = new CfsUploadResult(client.uploadFile(1));
        assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(server.fileOf(stored.getPath()).toPath()));
    }
}
