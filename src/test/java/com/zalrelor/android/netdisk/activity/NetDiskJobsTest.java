package com.zalrelor.android.netdisk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.account.user.storage.UserInfoStorage;
import com.android.coolwind.R;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;
import com.zalrelor.android.netdisk.controller.Controller;
import com.zalrelor.android.netdisk.controller.NetDiskCallback;
import com.zalrelor.android.netdisk.controller.ProxyListener;
import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.netdisk.server.StorageServer;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.SharedPreferenceUtils;
import com.zalrelor.android.netdisk.view.CustomSearchBox;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The cloud disk jobs of a signed-in user, against the storage server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetDiskJobsTest {

    private static final String ROOT = "/apps/\u9177\u4e91";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StorageServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new StorageServer(tmp.newFolder("store"));
        server.start(0, 0);
        System.setProperty("NetDiskHost", "http://127.0.0.1:" + server.getHttpPort());
        context = RuntimeEnvironment.getApplication();
        UserInfoStorage.getInstance().putString(context, "serverId", "10001");
        UserInfoStorage.getInstance().putString(context, "sessionId", "session-1");
        // the "WLAN only" switch off, as on the settings screen
        SharedPreferenceUtils.setSettingItemInt(context, "auto_upload_state", 3);
    }

    @After
    public void tearDown() {
        System.clearProperty("NetDiskHost");
        server.stop();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(30);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private File image(String name, int seed) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Bitmap bitmap = Bitmap.createBitmap(40 + seed, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(seed * 30, 120, 200));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static int indexOf(NetDiskHomeActivity home, String name) {
        for (int i = 0; i < home.data.size(); i++) {
            if (name.equals(home.data.get(i).getFileName())) {
                return i;
            }
        }
        return -1;
    }

    private static boolean lists(NetDiskHomeActivity home, String... names) {
        List<String> shown = new ArrayList<String>();
        for (CommonFileInfoBean bean : home.data) {
            shown.add(bean.getFileName());
        }
        for (String name : names) {
            if (!shown.contains(name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The home screen binds the storage account; two uploaded images show in its list; one is
     * downloaded from the list into the chosen download folder; a search finds the other.
     */
    @Test
    public void homeBindsListsUploadsDownloadsAndSearches() throws Exception {
        File downloads = tmp.newFolder("downloads");
        // the chosen download folder has free space
        ShadowStatFs.registerStats(downloads, 100000, 50000, 50000);
        SharedPreferenceUtils.setSettingItemString(context, "download_path", downloads.getAbsolutePath());
        final NetDiskHomeActivity home = Robolectric.buildActivity(NetDiskHomeActivity.class).setup().get();
        waitFor("the bind", new Callable<Boolean>() {
            public Boolean call() {
                return !SharedPreferenceUtils.getSettingItemString(context, "accessToken").isEmpty();
            }
        });
        assertEquals("10001", SharedPreferenceUtils.getSettingItemString(context, "uid"));

        final File a = image("alps.jpg", 3);
        final File b = image("beach.jpg", 7);
        // as NetDiskUploadImgActivity queues the chosen images
        Controller.getInstance().autoUploadFile(context, a.getPath(), ROOT + "/alps.jpg", null);
        Controller.getInstance().autoUploadFile(context, b.getPath(), ROOT + "/beach.jpg", null);
        waitFor("both uploads listed", new Callable<Boolean>() {
            public Boolean call() {
                return lists(home, "alps.jpg", "beach.jpg");
            }
        });
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(server.fileOf(ROOT + "/alps.jpg").toPath()));

        // choose alps.jpg and tap download
        for (CommonFileInfoBean bean : home.data) {
            if ("alps.jpg".equals(bean.getFileName())) {
                home.selectedList.add(bean.getServerPath());
                home.selectedBeanList.add(bean);
            }
        }
        home.findViewById(R.id.new_contact_image).performClick();
        final File saved = new File(FileUtils.getFileSaveAbsulatePath(context, ROOT + "/alps.jpg"));
        waitFor("the download", new Callable<Boolean>() {
            public Boolean call() {
                return saved.length() == a.length();
            }
        });
        assertTrue(saved.getPath().startsWith(downloads.getPath()));
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(saved.toPath()));

        // tapping the picture opens the viewer, which shows it from the server
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // clears the selection
        home.clickListItem(indexOf(home, "alps.jpg"));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(NetImageViewerActivity.class.getName(), open.getComponent().getClassName());
        final NetImageViewerActivity viewer = Robolectric.buildActivity(NetImageViewerActivity.class, open).setup().get();
        waitFor("the picture", new Callable<Boolean>() {
            public Boolean call() {
                View page = viewer.viewFlow.getSelectedView();
                return page != null && page.findViewById(R.id.netdisk_net_image_viewer_item_layout_loading).getVisibility() == View.GONE;
            }
        });

        // the transfer list shows the finished download
        final NetDiskDownlistActivity downlist = Robolectric.buildActivity(NetDiskDownlistActivity.class).setup().get();
        waitFor("the finished download in the list", new Callable<Boolean>() {
            public Boolean call() {
                for (DownloadListFileInfoBean task : downlist.dataDownLoad) {
                    if (task.getItemType() == 0 && task.getTaskStatus() == 3 && (ROOT + "/alps.jpg").equals(task.getServerPath())) {
                        return true;
                    }
                }
                return false;
            }
        });

        home.search("beach");
        waitFor("the search result", new Callable<Boolean>() {
            public Boolean call() {
                return home.data.size() == 1 && lists(home, "beach.jpg");
            }
        });
    }

    /** With the account bound, the home screen lists the root and opens a folder from it. */
    @Test
    public void homeOpensAFolder() throws Exception {
        File trip = server.fileOf(ROOT + "/trip");
        trip.mkdirs();
        Files.write(new File(trip, "plan.txt").toPath(), "day 1".getBytes("UTF-8"));
        NetOperationImpl.getInstance().bindBaidu(context, null);
        final NetDiskHomeActivity home = Robolectric.buildActivity(NetDiskHomeActivity.class).setup().get();
        waitFor("the root", new Callable<Boolean>() {
            public Boolean call() {
                return lists(home, "trip");
            }
        });
        home.clickListItem(indexOf(home, "trip"));
        waitFor("the folder", new Callable<Boolean>() {
            public Boolean call() {
                return lists(home, "plan.txt");
            }
        });
        assertEquals(ROOT + "/trip", home.currentPath);
    }

    /** Files chosen on the local file list are uploaded into the cloud disk root. */
    @Test
    public void chosenFilesAreUploaded() throws Exception {
        NetOperationImpl.getInstance().bindBaidu(context, null);
        File folder = tmp.newFolder("docs");
        Files.write(new File(folder, "cv.pdf").toPath(), "pdf".getBytes("UTF-8"));
        Files.write(new File(folder, "song.mp3").toPath(), "mp3".getBytes("UTF-8"));
        Intent intent = new Intent().putExtra("FILE_TYPE", 7).putExtra("PATH", folder.getPath());
        final NetDiskUploadSelectListActivity list = Robolectric.buildActivity(NetDiskUploadSelectListActivity.class, intent).setup().get();
        waitFor("the local files", new Callable<Boolean>() {
            public Boolean call() {
                return list.data.size() == 2;
            }
        });
        list.findViewById(R.id.actionbar_right_layout).performClick(); // select all
        list.findViewById(R.id.netdisk_upload_img_btn_2).performClick();
        waitFor("both uploads", new Callable<Boolean>() {
            public Boolean call() {
                return server.fileOf(ROOT + "/cv.pdf").length() == 3 && server.fileOf(ROOT + "/song.mp3").length() == 3;
            }
        });
    }

    /** The search screen finds a stored file by part of its name. */
    @Test
    public void searchScreenFindsAFile() throws Exception {
        File trip = server.fileOf(ROOT + "/trip");
        trip.mkdirs();
        Files.write(new File(trip, "visa-scan.pdf").toPath(), "pdf".getBytes("UTF-8"));
        Files.write(server.fileOf(ROOT + "/notes.txt").toPath(), "txt".getBytes("UTF-8"));
        NetOperationImpl.getInstance().bindBaidu(context, null);
        final NetDiskSearchActivity search = Robolectric.buildActivity(NetDiskSearchActivity.class).setup().get();
        CustomSearchBox box = (CustomSearchBox) search.findViewById(R.id.zalrelor_netdisk_search_layout_customSearchBox);
        box.getEditText().setText("visa");
        box.getRightButton().performClick();
        waitFor("the result", new Callable<Boolean>() {
            public Boolean call() {
                return search.data.size() == 1 && (ROOT + "/trip/visa-scan.pdf").equals(search.data.get(0).getServerPath());
            }
        });
    }

    /** Without a signed-in account the bind fails: the home screen says so and closes. */
    @Test
    public void bindWithoutAccountFails() throws Exception {
        UserInfoStorage.getInstance().putString(context, "serverId", "");
        final NetDiskHomeActivity home = Robolectric.buildActivity(NetDiskHomeActivity.class).setup().get();
        waitFor("the bind failure", new Callable<Boolean>() {
            public Boolean call() {
                return home.isFinishing();
            }
        });
        assertEquals(context.getString(R.string.zalrelor_netdisk_tip_bind_exception), ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferenceUtils.getSettingItemString(context, "accessToken").isEmpty());
    }

    /** The settings screen shows the bound account's used and total space. */
    @Test
    public void settingsShowTheSpace() throws Exception {
        NetOperationImpl.getInstance().bindBaidu(context, null);
        final NetDiskConfigActivity config = Robolectric.buildActivity(NetDiskConfigActivity.class).setup().get();
        final TextView used = (TextView) config.findViewById(R.id.netdisk_config_layout_used_space_textView);
        waitFor("the space", new Callable<Boolean>() {
            public Boolean call() {
                return used.getText().toString().equals(context.getString(R.string.zalrelor_netdisk_category_bar_info, "0B", "2GB"));
            }
        });
    }

    /** Choosing the download location saves the folder being browsed. */
    @Test
    public void downloadLocationIsTheBrowsedFolder() throws Exception {
        File chosen = tmp.newFolder("sdcard", "Pictures");
        SharedPreferenceUtils.setSettingItemString(context, "download_path", new File(chosen, "NetDisk").getPath());
        NetDiskSelectDownloadLocationActivity activity = Robolectric.buildActivity(NetDiskSelectDownloadLocationActivity.class).setup().get();
        activity.findViewById(R.id.netdisk_upload_img_btn_1).performClick();
        assertEquals(chosen.getPath(), SharedPreferenceUtils.getSettingItemString(context, "download_path"));
        assertEquals(context.getString(R.string.zalrelor_netdisk_toast_msg_set_success), ShadowToast.getTextOfLatestToast());
    }

    /** Tapping upload on the image screen with no image chosen only tells the user to choose. */
    @Test
    public void uploadWithNoImageChosenAsksToChoose() throws Exception {
        NetDiskUploadImgActivity activity = Robolectric.buildActivity(NetDiskUploadImgActivity.class).setup().get();
        activity.findViewById(R.id.netdisk_upload_img_btn_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.zalrelor_netdisk_toast_msg_please_select_upload_file),
                ShadowToast.getTextOfLatestToast());
        assertFalse(server.fileOf(ROOT).exists());
    }

    /** A queued upload whose local file is gone ends with result -4 and sends nothing. */
    @Test
    public void uploadOfMissingFileReportsMinusFour() throws Exception {
        final int[] result = {1};
        ProxyListener.getInstance(context).addCallback(new NetDiskCallback() {
            @Override
            public boolean uploadResultCallback(String path, int code) {
                result[0] = code;
                return true;
            }
        });
        NetOperationImpl.getInstance().bindBaidu(context, null);
        Controller.getInstance().uploadFile(context, tmp.getRoot() + "/gone.jpg", ROOT + "/gone.jpg", null);
        waitFor("the upload result", new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != 1;
            }
        });
        assertEquals(-4, result[0]);
        assertFalse(server.fileOf(ROOT + "/gone.jpg").exists());
    }
}
