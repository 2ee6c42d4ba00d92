package com.gallavio.android.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;

import com.android.userinfo.account.storage.UserInfoStorage;
import com.gallavio.stubs.PhoneDataProvider;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.client.sync.MonitorWraper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The auto-sync daemon: once a source's real-time sync is registered, a change of its data
 * makes the daemon ask for a sync of that source (DATA_CHANGED).
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncDaemonTest {

    @Test
    public void dataChangeAsksForSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String authority : PhoneDataProvider.AUTHORITIES) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            Robolectric.buildContentProvider(PhoneDataProvider.class).create(info);
        }
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        while (shadowApp.getNextStartedService() != null) {
            // drop what the app's start asked for
        }
        new MonitorWraper().registerRealTimeSync(app, "sms");
        Intent register = shadowApp.getNextStartedService();
        assertEquals("com.gallavio.android.daemon.AutoSyncDaemon", register.getComponent().getClassName());

        ServiceController<AutoSyncDaemon> daemon = Robolectric.buildService(AutoSyncDaemon.class, register).create();
        daemon.get().onStartCommand(register, 0, 1);
        Thread.sleep(500);

        ContentValues sms = new ContentValues();
        sms.put("address", "5550009");
        sms.put("body", "changed");
        sms.put("date", System.currentTimeMillis());
        sms.put("type", 1);
        app.getContentResolver().insert(Uri.parse("content://sms"), sms);

        Intent asked = null;
        long end = System.currentTimeMillis() + 20000;
        while (asked == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowApp.getNextStartedService();
            if (next != null && "com.zalrelor.android.sync.DATA_CHANGED".equals(next.getAction())) {
                asked = next;
            }
            Thread.sleep(100);
        }
        assertNotNull("no sync asked after the data change", asked);
        assertEquals("sms", asked.getStringExtra("source"));
        daemon.destroy();
    }

    @Test
    public void otherPackageReplacedRunsNoUpgrade() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an old version's login is left behind; the user is logged off now
        app.getSharedPreferences("fnblPref", Context.MODE_PRIVATE).edit()
                .putString("USERNAME", "olduser").putString("PASSWORD", "oldpass").commit();
        UserInfoStorage.getInstance().clearUserInfo(app);
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED,
                Uri.parse("package:" + app.getPackageName() + ".theme"));

        ServiceController<AutoSyncDaemon> daemon = Robolectric.buildService(AutoSyncDaemon.class, replaced).create();
        daemon.get().onStartCommand(replaced, 0, 1);
        Thread.sleep(1500);

        assertNull("another package's update logged the user in again",
                new UserInfoPreferences(app, "userinfo").getString("sessionId", null));
        daemon.destroy();
    }
}
