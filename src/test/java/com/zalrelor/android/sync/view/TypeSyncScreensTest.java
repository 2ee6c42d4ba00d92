package com.zalrelor.android.sync.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.android.coolwind.R;

import java.lang.reflect.Field;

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

    /** A press that a parent takes over (cancel) leaves a switch as it was. */
    @Test
    public void autoSyncSettingsShowTheirSwitches() throws Exception {
        View contacts = open(AutoSyncSettingActivity.class).findViewById(R.id.contact_autoswitch_btn);
        assertNotNull(contacts);
        contacts.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        contacts.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        Field on = SlipButton.class.getDeclaredField("isSwitchOn");
        on.setAccessible(true);
        assertFalse(on.getBoolean(contacts));
    }

    @Test
    public void simContactRestoreScreenShowsItsRow() {
        assertNotNull(open(CardContactRecoveryActivity.class).findViewById(R.id.scal_cardcontact_layout_id));
    }
}
