package com.zalrelor.android.sync.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.android.coolwind.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypeSyncScreensTest {

    private static Activity open(Class<? extends Activity> screen) {
        Activity opened = Robolectric.buildActivity(screen).setup().get();
        assertFalse(opened.isFinishing());
        return opened;
    }

    @Test
    public void contactSyncScreenShowsItsRows() {
        assertNotNull(open(ContactsSyncActivity.class).findViewById(R.id.scl_csc_layout_id));
    }

    @Test
    public void bookmarkSyncScreenShowsItsRows() {
        assertNotNull(open(BookmarkSyncActivity.class).findViewById(R.id.sbl_csc_layout_id));
    }

    @Test
    public void noteSyncScreenShowsItsRows() {
        assertNotNull(open(NoteSyncActivity.class).findViewById(R.id.snl_csc_layout_id));
    }

    @Test
    public void pictureSyncScreenShowsItsRows() {
        assertNotNull(open(PictureSyncActivity.class).findViewById(R.id.spl_csc_layout_id));
    }

    @Test
    public void autoSyncSettingsShowTheirSwitches() {
        assertNotNull(open(AutoSyncSettingActivity.class).findViewById(R.id.contact_autoswitch_btn));
    }

    @Test
    public void smsSyncScreenShowsItsRows() {
        assertNotNull(open(SmsSyncActivity.class).findViewById(R.id.ssl_csc_layout_id));
    }

    @Test
    public void callLogSyncScreenShowsItsRows() {
        assertNotNull(open(CrecordSyncActivity.class).findViewById(R.id.scrl_csc_layout_id));
    }

    @Test
    public void simContactRestoreScreenShowsItsRow() {
        assertNotNull(open(CardContactRecoveryActivity.class).findViewById(R.id.scal_cardcontact_layout_id));
    }
}
