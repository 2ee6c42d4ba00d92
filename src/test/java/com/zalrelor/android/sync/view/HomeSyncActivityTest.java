package com.zalrelor.android.sync.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.android.coolwind.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeSyncActivityTest {

    @Test
    public void homeOpensWithItsRingCountsAndOneKeyLabel() throws Exception {
        // The controller is a process singleton: drop the one an earlier test left with its own application.
        java.lang.reflect.Field instance = com.zalrelor.android.sync.view.biz.HomeSyncController.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Created but not shown: its breathing light and colour cycle animate forever once on screen.
        HomeSyncActivity home = Robolectric.buildActivity(HomeSyncActivity.class).create().get();
        assertFalse(home.isFinishing());
        assertNotNull(home.findViewById(R.id.round_image_id));
        assertNotNull(home.findViewById(R.id.billowview));
        assertNotNull(home.findViewById(R.id.contact_text_num_id));
        assertNotNull(home.findViewById(R.id.cloud_text_num_id));
        // Nobody is logged in, so the ring keeps its one-key label.
        assertEquals(home.getString(R.string.one_key),
                ((TextView) home.findViewById(R.id.sync_progress_text_id)).getText().toString());
    }
}
