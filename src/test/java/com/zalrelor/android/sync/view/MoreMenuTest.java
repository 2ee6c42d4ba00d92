package com.zalrelor.android.sync.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.android.coolwind.R;
import com.zalrelor.android.netdisk.activity.NetDiskHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.android.account.user.storage.UserInfoStorage;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

    @Test
    public void cloudFileEntryOpensTheCloudDisk() {
        ShadowChoreographer.setPaused(true);
        Context ctx = RuntimeEnvironment.getApplication();
        UserInfoStorage.getInstance().putString(ctx, UserInfoStorage.KEY_SERVER_ID, "u1");
        UserInfoStorage.getInstance().putString(ctx, UserInfoStorage.KEY_SESSION_ID, "session-u1");
        ZalreLorMoreActivity more = Robolectric.buildActivity(ZalreLorMoreActivity.class).setup().get();
        more.findViewById(R.id.cloud_file_layout).performClick();
        Intent next = shadowOf(more).getNextStartedActivity();
        assertNotNull("the more menu opened nothing", next);
        assertEquals(NetDiskHomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
