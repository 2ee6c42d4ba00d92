package com.zalrelor.android.sync.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.coolwind.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupScreensTest {

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void assertRowsAndTitle(Activity screen, int title) {
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.zalrelor_sync_item_parent_layout);
        assertTrue(rows.getChildCount() > 0);
        TextView titleView = (TextView) screen.findViewById(R.id.zalrelor_common_titile_middle_text);
        assertEquals(screen.getString(title), titleView.getText().toString());
    }

    @Test
    public void smsBackupScreenShowsItsRows() {
        assertRowsAndTitle(open(SyncSmsActivity.class), R.string.zalrelor_name_sms);
    }

    @Test
    public void callLogBackupScreenShowsItsRows() {
        assertRowsAndTitle(open(SyncCrecordActivity.class), R.string.zalrelor_name_crecord);
    }

    @Test
    public void pictureBackupScreenShowsItsRows() {
        assertRowsAndTitle(open(SyncPictureActivity.class), R.string.zalrelor_name_picture);
    }

    @Test
    public void recordingBackupScreenShowsItsRows() {
        assertRowsAndTitle(open(SyncAudioActivity.class), R.string.zalrelor_name_sound_record);
    }

    @Test
    public void quickDialBackupScreenShowsItsRows() {
        assertRowsAndTitle(open(SyncQuickDialActivity.class), R.string.zalrelor_name_quikdial);
    }

    @Test
    public void simContactBackupScreenShowsItsRows() {
        assertRowsAndTitle(open(SyncCardContactActivity.class), R.string.zalrelor_name_cardcontacts);
    }

    @Test
    public void phoneSettingBackupScreenShowsItsRows() {
        assertRowsAndTitle(open(PhoneSettingSyncActivity.class), R.string.zalrelor_name_phone_setting);
    }

    @Test
    public void newSmsBackupScreenShowsItsRows() {
        assertRowsAndTitle(open(SyncSmsNewActivity.class), R.string.zalrelor_name_sms);
    }

    @Test
    public void oneKeyRestoreScreenShowsItsRows() {
        Activity screen = open(OnekeyRecoveryActivity.class);
        assertTrue(((LinearLayout) screen.findViewById(R.id.zalrelor_sync_item_parent_layout)).getChildCount() > 0);
    }

    @Test
    public void contactTidyUpScreenShowsItsRows() {
        Activity screen = open(ContactNeatenActivity.class);
        assertTrue(((LinearLayout) screen.findViewById(R.id.zalrelor_contact_neaten_parent_layout)).getChildCount() > 0);
    }

    @Test
    public void syncModeScreenOpens() {
        Activity screen = open(SyncModeActivity.class);
        assertNotNull(screen.findViewById(R.id.unite_local_server));
    }

    @Test
    public void pictureFolderPickerOpens() {
        Activity screen = open(FolderSelectActivity.class);
        assertNotNull(screen.findViewById(R.id.netdisk_upload_img_folder_layout_gridView));
    }

    @Test
    public void contactRecycleBinOpensWithItsList() {
        Activity screen = open(ContactRecoveryActivity.class);
        assertNotNull(screen.findViewById(R.id.custom_listview_id));
    }

    @Test
    public void restorePreviewOpensWithItsLists() {
        Activity screen = open(RecyclePreViewActivity.class);
        assertNotNull(screen.findViewById(R.id.add_listView));
        assertNotNull(screen.findViewById(R.id.delete_listView));
    }
}
