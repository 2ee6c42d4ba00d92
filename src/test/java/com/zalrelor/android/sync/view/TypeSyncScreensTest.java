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
    public void pictureSyncScreenShowsItsRows() {
        assertNotNull(open(PictureSyncActivity.class).findViewById(R.id.spl_csc_layout_id));
    }

    @Test
    public void autoSyncSettingsShowTheirSwitches() {
        assertNotNull(open(AutoSyncSettingActivity.class).findViewById(R.id.contact_autoswitch_btn));
    }

    @Test
    public void simContactRestoreScreenShowsItsRow() {
        assertNotNull(open(CardContactRecoveryActivity.class).findViewById(R.id.scal_cardcontact_layout_id));
    }
}
