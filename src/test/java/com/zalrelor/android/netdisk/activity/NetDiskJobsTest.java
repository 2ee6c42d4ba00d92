package com.zalrelor.android.netdisk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.account.user.storage.UserInfoStorage;
import com.android.coolwind.R;
import com.gallavio.stubs.PhoneDataProvider;
import com.selrelia.android.usermgr.utils.LoginInfo;
import com.selrelia.android.usermgr.utils.SharedPreferencesUtils;
import com.zalrelor.android.netdisk.bean.CommonFileInfoBean;
import com.zalrelor.android.netdisk.bean.DownloadListFileInfoBean;
import com.zalrelor.android.netdisk.controller.Controller;
import com.zalrelor.android.netdisk.controller.NetDiskCallback;
import com.zalrelor.android.netdisk.controller.ProxyListener;
import com.zalrelor.android.netdisk.model.NetOperationImpl;
import com.zalrelor.android.netdisk.server.StorageServer;
import com.zalrelor.android.netdisk.utils.FileUtils;
import com.zalrelor.android.netdisk.utils.SharedPreferenceUtils;
import com.zalrelor.android.netdisk.utils.SystemUtils;
import com.zalrelor.android.netdisk.view.ListViewItem;
import com.zalrelor.android.sync.view.ZalreLorMoreActivity;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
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
        // the previous user signed out, as the account screen does: the cloud disk store starts afresh
        NetOperationImpl.getInstance().logout(context);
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
        long end = System.currentTimeMillis() + 30000; // real time: the machine may be busy
        while (System.currentTimeMillis() < end) {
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
        return indexOf(home.data, name);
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

    /** A list row as the list shows it, for a click on it. */
    private static void clickRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static AdapterView<?> rows(Activity folders) {
        return (AdapterView<?>) folders.findViewById(R.id.netdisk_upload_select_layout_listview);
    }

    /** The screen that an activity started last, built with the Intent it sent. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static Uri addToGallery(File image) {
        ContentValues row = new ContentValues();
        row.put("_data", image.getPath());
        row.put("title", image.getName());
        row.put("mime_type", "image/jpeg");
        row.put("bucket_id", "1");
        row.put("bucket_display_name", "Camera");
        row.put("_size", image.length());
        row.put("date_modified", 1L);
        row.put("datetaken", 0L);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /**
     * The whole cloud disk job, from the More menu: the home binds the signed-in user's
     * storage; its upload button, the image choice, the album and image screens upload two
     * pictures (upload with none chosen only asks to choose); the home lists them; one is checked
     * and downloaded with the bottom bar into the download folder, bytes equal; the search box
     * finds it; back from the search the home lists the folder afresh, and settings lead to the
     * transfer list, which still shows the finished download.
     */
    @Test
    public void moreMenuCloudDiskUploadsListsDownloadsAndSearches() throws Exception {
        File downloads = tmp.newFolder("downloads");
        ShadowStatFs.registerStats(downloads, 100000, 50000, 50000); // free space there
        SharedPreferenceUtils.setSettingItemString(context, "download_path", downloads.getAbsolutePath());
        ProviderInfo media = new ProviderInfo();
        media.authority = "media";
        Robolectric.buildContentProvider(PhoneDataProvider.class).create(media);
        final File a = image("alps.jpg", 3);
        final File b = image("beach.jpg", 7);
        addToGallery(a);
        addToGallery(b);

        ZalreLorMoreActivity more = Robolectric.buildActivity(ZalreLorMoreActivity.class).setup().get();
        more.findViewById(R.id.cloud_file_layout).performClick();
        final NetDiskHomeActivity home = opened(more, NetDiskHomeActivity.class);
        waitFor("the bind", new Callable<Boolean>() {
            public Boolean call() {
                return !SharedPreferenceUtils.getSettingItemString(context, "accessToken").isEmpty();
            }
        });

        ViewGroup bottom = (ViewGroup) home.findViewById(R.id.zalrelor_common_bottom_bar_container);
        bottom.getChildAt(bottom.getChildCount() - 1).performClick(); // upload
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_layout_upload_selecte_image).performClick();
        final NetDiskUploadImgFolderActivity albums = opened(home, NetDiskUploadImgFolderActivity.class);
        waitFor("the album", new Callable<Boolean>() {
            public Boolean call() {
                return albums.data.size() == 1;
            }
        });
        clickRow(albums.baseGridView, 0);
        Intent open = shadowOf(albums).getNextStartedActivityForResult().intent;
        final NetDiskUploadImgActivity images = Robolectric.buildActivity(NetDiskUploadImgActivity.class, open).setup().get();
        waitFor("the album's pictures", new Callable<Boolean>() {
            public Boolean call() {
                return images.data.size() == 2;
            }
        });
        images.findViewById(R.id.netdisk_upload_img_btn_2).performClick();
        assertEquals(context.getString(R.string.zalrelor_netdisk_toast_msg_please_select_upload_file), ShadowToast.getTextOfLatestToast());
        images.findViewById(R.id.actionbar_right_layout).performClick(); // select all
        images.findViewById(R.id.netdisk_upload_img_btn_2).performClick();
        waitFor("both pictures listed on the home", new Callable<Boolean>() {
            public Boolean call() {
                return images.isFinishing() && lists(home, "alps.jpg", "beach.jpg");
            }
        });
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(server.fileOf(ROOT + "/alps.jpg").toPath()));

        int row = indexOf(home, "alps.jpg");
        ((ListViewItem) home.baseListView.getAdapter().getView(row, null, home.baseListView))
                .getCheckBox().performClick();
        home.findViewById(R.id.new_contact_image).performClick(); // download
        final File saved = new File(FileUtils.getFileSaveAbsulatePath(context, ROOT + "/alps.jpg"));
        assertTrue(saved.getPath().startsWith(downloads.getPath()));
        waitFor("the download", new Callable<Boolean>() {
            public Boolean call() {
                return saved.length() == a.length();
            }
        });
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(saved.toPath()));

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // clears the check
        assertFalse(home.isFinishing());
        home.customSearchBox.getEditText().setText("alps");
        home.customSearchBox.getRightImage().performClick();
        waitFor("the search result", new Callable<Boolean>() {
            public Boolean call() {
                return home.data.size() == 1 && lists(home, "alps.jpg");
            }
        });

        Files.copy(b.toPath(), server.fileOf(ROOT + "/coast.jpg").toPath()); // from another phone
        home.customSearchBox.getRightButton().performClick(); // back from the search: the folder is listed afresh
        waitFor("the refreshed home", new Callable<Boolean>() {
            public Boolean call() {
                return lists(home, "coast.jpg");
            }
        });

        home.findViewById(R.id.actionbar_right_imageview).performClick();
        NetDiskConfigActivity config = opened(home, NetDiskConfigActivity.class);
        config.findViewById(R.id.netdisk_myspace_download_list_id).performClick();
        final NetDiskDownlistActivity downlist = opened(config, NetDiskDownlistActivity.class);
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
    }

    /** A picture tapped on the home opens in the viewer, and from there in full size. */
    @Test
    public void imageViewersShowACloudPicture() throws Exception {
        File a = image("alps.jpg", 3);
        server.fileOf(ROOT).mkdirs();
        Files.copy(a.toPath(), server.fileOf(ROOT + "/alps.jpg").toPath());
        File downloads = tmp.newFolder("downloads");
        ShadowStatFs.registerStats(downloads, 100000, 50000, 50000);
        SharedPreferenceUtils.setSettingItemString(context, "download_path", downloads.getAbsolutePath());
        NetOperationImpl.getInstance().bindBaidu(context, null);
        final NetDiskHomeActivity home = Robolectric.buildActivity(NetDiskHomeActivity.class).setup().get();
        waitFor("the root", new Callable<Boolean>() {
            public Boolean call() {
                return lists(home, "alps.jpg");
            }
        });
        clickRow(home.baseListView, indexOf(home, "alps.jpg"));
        final NetImageViewerActivity viewer = opened(home, NetImageViewerActivity.class);
        waitFor("the picture", new Callable<Boolean>() {
            public Boolean call() {
                View page = viewer.viewFlow.getSelectedView();
                return page != null && page.findViewById(R.id.netdisk_net_image_viewer_item_layout_loading).getVisibility() == View.GONE;
            }
        });
        ((ViewGroup) viewer.findViewById(R.id.netdisk_net_image_viewer_layout_footerView)).getChildAt(0).performClick();
        final NetDiskOriginalImageViewerActivity original = opened(viewer, NetDiskOriginalImageViewerActivity.class);
        final ImageView shown = (ImageView) original.findViewById(R.id.netdisk_net_image_viewer_layout_imageView);
        waitFor("the full picture", new Callable<Boolean>() {
            public Boolean call() {
                return shown.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 43;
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
        clickRow(home.baseListView, indexOf(home, "trip"));
        waitFor("the folder", new Callable<Boolean>() {
            public Boolean call() {
                return lists(home, "plan.txt");
            }
        });
        assertEquals(ROOT + "/trip", home.currentPath);
    }

    /** A search the storage server does not answer leaves the home showing its list again. */
    @Test
    public void failedSearchShowsTheListAgain() throws Exception {
        server.fileOf(ROOT).mkdirs();
        Files.copy(image("alps.jpg", 3).toPath(), server.fileOf(ROOT + "/alps.jpg").toPath());
        NetOperationImpl.getInstance().bindBaidu(context, null);
        final NetDiskHomeActivity home = Robolectric.buildActivity(NetDiskHomeActivity.class).setup().get();
        waitFor("the root", new Callable<Boolean>() {
            public Boolean call() {
                return lists(home, "alps.jpg");
            }
        });
        server.stop(); // the connection is lost
        home.customSearchBox.getEditText().setText("alps");
        home.customSearchBox.getRightImage().performClick();
        waitFor("the list again", new Callable<Boolean>() {
            public Boolean call() {
                return home.loadingLayout.getVisibility() == View.GONE && home.baseListView.getVisibility() == View.VISIBLE;
            }
        });
    }

    private static int indexOf(List<CommonFileInfoBean> rows, String name) {
        for (int i = 0; i < rows.size(); i++) {
            if (name.equals(rows.get(i).getFileName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The home's upload choice "other files" opens the local file list (its title's menu lists a
     * category, and all files again): from the SD card into a
     * folder, its files chosen are uploaded into the server folder chosen for them, a folder made
     * and opened on the upload-location screen; the disk home then shows that folder.
     */
    @Test
    public void chosenFilesAreUploadedToTheChosenFolder() throws Exception {
        server.fileOf(ROOT + "/docs").mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sdcard = new File(SystemUtils.SDCARD_PATH);
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath()); // one SD card, as on the phone
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        File folder = new File(sdcard, "local");
        folder.mkdirs();
        Files.write(new File(folder, "cv.pdf").toPath(), "pdf".getBytes("UTF-8"));
        Files.write(new File(folder, "song.mp3").toPath(), "mp3".getBytes("UTF-8"));
        NetOperationImpl.getInstance().bindBaidu(context, null);
        final NetDiskHomeActivity home = Robolectric.buildActivity(NetDiskHomeActivity.class).setup().get();
        ViewGroup bottom = (ViewGroup) home.findViewById(R.id.zalrelor_common_bottom_bar_container);
        bottom.getChildAt(bottom.getChildCount() - 1).performClick(); // upload
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_layout_upload_selecte_app).performClick();
        final NetDiskUploadSelectListActivity list = opened(home, NetDiskUploadSelectListActivity.class);
        list.findViewById(R.id.actionbar_center_layout).performClick(); // the title's menu: music
        AdapterView<?> menu = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popup_menu_list);
        clickRow(menu, 1);
        waitFor("the music files", new Callable<Boolean>() {
            public Boolean call() {
                return indexOf(list.data, "song.mp3") >= 0 && indexOf(list.data, "cv.pdf") < 0;
            }
        });
        list.findViewById(R.id.actionbar_center_layout).performClick(); // and all files again
        clickRow(menu, 4);
        waitFor("the SD card", new Callable<Boolean>() {
            public Boolean call() {
                return list.data.size() == 1 && indexOf(list.data, "song.mp3") < 0;
            }
        });
        clickRow(list.baseListView, 0);
        waitFor("the SD card's folders", new Callable<Boolean>() {
            public Boolean call() {
                return indexOf(list.data, "local") >= 0;
            }
        });
        clickRow(list.baseListView, indexOf(list.data, "local"));
        waitFor("the local files", new Callable<Boolean>() {
            public Boolean call() {
                return list.data.size() == 2;
            }
        });
        list.findViewById(R.id.actionbar_right_layout).performClick(); // select all
        list.findViewById(R.id.netdisk_upload_img_btn_1).performClick(); // choose where
        Intent where = shadowOf(list).getNextStartedActivityForResult().intent;
        final NetDiskSelectUploadLocationListActivity location =
                Robolectric.buildActivity(NetDiskSelectUploadLocationListActivity.class, where).setup().get();
        waitFor("the server folders", new Callable<Boolean>() {
            public Boolean call() {
                return rows(location).getAdapter().getCount() == 1;
            }
        });
        location.findViewById(R.id.netdisk_upload_img_btn_1).performClick(); // new folder
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.zalrelor_netdisk_set_dir)).setText("trip");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the new folder", new Callable<Boolean>() {
            public Boolean call() {
                return rows(location).getAdapter().getCount() == 2;
            }
        });
        clickRow(rows(location), "trip".equals(rows(location).getAdapter().getItem(0)) ? 0 : 1);
        waitFor("the new folder opened", new Callable<Boolean>() {
            public Boolean call() {
                return location.findViewById(R.id.no_data_view_id).getVisibility() == View.VISIBLE;
            }
        });
        location.findViewById(R.id.netdisk_upload_img_btn_2).performClick(); // OK
        shadowOf(list).receiveResult(where, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        list.findViewById(R.id.netdisk_upload_img_btn_2).performClick();
        waitFor("both uploads and the folder on the home", new Callable<Boolean>() {
            public Boolean call() {
                return server.fileOf(ROOT + "/trip/cv.pdf").length() == 3 && server.fileOf(ROOT + "/trip/song.mp3").length() == 3
                        && lists(home, "trip");
            }
        });
    }

    /** A picture shared from the gallery, which hands on its media row's address, is uploaded into the root folder. */
    @Test
    public void pictureSharedFromTheGalleryIsUploaded() throws Exception {
        ProviderInfo media = new ProviderInfo();
        media.authority = "media";
        Robolectric.buildContentProvider(PhoneDataProvider.class).create(media);
        final File a = image("harbour.jpg", 3);
        LoginInfo info = new LoginInfo(); // the account's login, as stored at sign-in
        info.mUserServerId = "10001";
        info.mSession = "session-1";
        SharedPreferencesUtils.setLoginInfo(context, info);
        NetOperationImpl.getInstance().bindBaidu(context, null);
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, addToGallery(a));
        ActivityController<NetDiskDownlistActivity> list =
                Robolectric.buildActivity(NetDiskDownlistActivity.class, share.setClass(context, NetDiskDownlistActivity.class)).setup();
        waitFor("the shared picture on the server", new Callable<Boolean>() {
            public Boolean call() {
                return server.fileOf(ROOT + "/harbour.jpg").length() == a.length();
            }
        });
        list.pause().stop().destroy();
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

    /**
     * The home's space button opens the settings, which show the used and total space; the
     * download location there saves the folder chosen in the local folder list.
     */
    @Test
    public void settingsShowTheSpaceAndChooseTheDownloadLocation() throws Exception {
        File parent = tmp.newFolder("sdcard");
        File pictures = new File(parent, "Pictures");
        pictures.mkdirs();
        SharedPreferenceUtils.setSettingItemString(context, "download_path", new File(parent, "NetDisk").getPath());
        NetOperationImpl.getInstance().bindBaidu(context, null);
        NetDiskHomeActivity home = Robolectric.buildActivity(NetDiskHomeActivity.class).setup().get();
        home.findViewById(R.id.actionbar_right_imageview).performClick();
        NetDiskConfigActivity config = opened(home, NetDiskConfigActivity.class);
        final TextView used = (TextView) config.findViewById(R.id.netdisk_config_layout_used_space_textView);
        waitFor("the space", new Callable<Boolean>() {
            public Boolean call() {
                return used.getText().toString().equals(context.getString(R.string.zalrelor_netdisk_category_bar_info, "0B", "2GB"));
            }
        });
        config.findViewById(R.id.netdisk_config_layout_default_download_path_layout).performClick();
        final NetDiskSelectDownloadLocationActivity location = opened(config, NetDiskSelectDownloadLocationActivity.class);
        waitFor("the local folders", new Callable<Boolean>() {
            public Boolean call() {
                return rows(location).getAdapter().getCount() == 1;
            }
        });
        clickRow(rows(location), 0);
        location.findViewById(R.id.netdisk_upload_img_btn_1).performClick();
        assertEquals(pictures.getPath(), SharedPreferenceUtils.getSettingItemString(context, "download_path"));
        assertEquals(context.getString(R.string.zalrelor_netdisk_toast_msg_set_success), ShadowToast.getTextOfLatestToast());
    }

    /** Saved at once, the download location keeps the folder the screen opens with checked. */
    @Test
    public void downloadLocationSavedAtOnceKeepsTheFolder() throws Exception {
        File pictures = new File(tmp.newFolder("sdcard"), "Pictures");
        pictures.mkdirs();
        SharedPreferenceUtils.setSettingItemString(context, "download_path", pictures.getPath());
        NetOperationImpl.getInstance().bindBaidu(context, null);
        NetDiskHomeActivity home = Robolectric.buildActivity(NetDiskHomeActivity.class).setup().get();
        home.findViewById(R.id.actionbar_right_imageview).performClick();
        NetDiskConfigActivity config = opened(home, NetDiskConfigActivity.class);
        config.findViewById(R.id.netdisk_config_layout_default_download_path_layout).performClick();
        final NetDiskSelectDownloadLocationActivity location = opened(config, NetDiskSelectDownloadLocationActivity.class);
        waitFor("the local folders", new Callable<Boolean>() {
            public Boolean call() {
                return rows(location).getAdapter().getCount() == 1;
            }
        });
        location.findViewById(R.id.netdisk_upload_img_btn_1).performClick();
        assertEquals(pictures.getPath(), SharedPreferenceUtils.getSettingItemString(context, "download_path"));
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
