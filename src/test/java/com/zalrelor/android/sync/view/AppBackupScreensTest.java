package com.zalrelor.android.sync.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppBackupScreensTest {

    private static void assertOpensWithItsList(Class<? extends Activity> screen) {
        Activity opened = Robolectric.buildActivity(screen).setup().get();
        assertFalse(opened.isFinishing());
        assertNotNull(opened.findViewById(android.R.id.list));
    }

    @Test
    public void appBackupScreenOpensWithItsList() {
        assertOpensWithItsList(ApkBackupActivity.class);
    }

    @Test
    public void appRestoreScreenOpensWithItsList() {
        assertOpensWithItsList(ApkRecoverActivity.class);
    }

    @Test
    public void appSyncScreenOpensItsBackupAndRestoreRows() {
        Activity opened = Robolectric.buildActivity(ApkSyncActivity.class).setup().get();
        assertNotNull(opened.findViewById(com.android.coolwind.R.id.zalrelor_apk_bapk_layout_id));
        assertNotNull(opened.findViewById(com.android.coolwind.R.id.zalrelor_apk_rapk_layout_id));
    }
}
