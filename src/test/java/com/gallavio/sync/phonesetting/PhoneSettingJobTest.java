package com.gallavio.sync.phonesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gallavio.stubs.SyncServer;
import com.gallavio.sync.phonesetting.bean.PhoneSettingEvent;
import com.gallavio.sync.phonesetting.bean.SetItem;
import com.gallavio.sync.phonesetting.controller.PhoneSettingController;
import com.gallavio.sync.phonesetting.utils.PhoneSettingConstants;
import com.zalrelor.android.netdisk.server.StorageServer;
import com.zalrelor.android.recover.server.RecoveryServer;
import com.zalrelor.android.recover.server.RecoveryTestSupport;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Phone settings: the system apps export them, the controller zips and uploads them, and a restore brings them back. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSettingJobTest {

    private Context ctx;
    private SyncServer sync;
    private StorageServer files;

    /** Stands in for the phone's system apps, which write and read their settings where the backup asks. */
    public static class SystemApps extends BroadcastReceiver {
        final Map<String, String> restored = new HashMap<String, String>();

        @Override
        public void onReceive(Context c, Intent i) {
            String app = i.getStringExtra("application");
            File f = new File(i.getStringExtra("folder_path"), app + ".xml");
            try {
                if (i.getIntExtra("opr_type", -1) == 0) {
                    Files.write(f.toPath(), ("settings of " + app).getBytes("UTF-8"));
                } else {
                    restored.put(app, new String(Files.readAllBytes(f.toPath()), "UTF-8"));
                }
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            c.sendBroadcast(new Intent(i.getStringExtra("notify_action")).putExtra("application", app)
                    .putExtra("return", 1).putExtra("percent", 100));
        }
    }

    /** Keeps the final result of each operation (1 restore, 2 upload). */
    public static class Results {
        final Map<Integer, Integer> result = new HashMap<Integer, Integer>();

        public void onEvent(PhoneSettingEvent e) {
            if (e.type == PhoneSettingEvent.ONRESULT && e.result != 3) {
                synchronized (result) {
                    result.put(e.operationType, e.result);
                }
            }
        }

        Integer of(int operation) {
            synchronized (result) {
                return result.get(operation);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        sync = new SyncServer(0);
        new RecoveryServer(sync.httpServer(), sync.handler());
        RecoveryTestSupport.pointSyncHostAt(sync.getPort());
        RecoveryTestSupport.login(ctx);
        org.robolectric.Shadows.shadowOf((android.telephony.TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("861234567890123");
        files = new StorageServer(Files.createTempDirectory("cfs").toFile());
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                files.start(18083, 0);
                break;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        files.stop();
        sync.stop();
        RecoveryTestSupport.pointSyncHostAt(18081);
        PhoneSettingController.getInstance().dispose();
    }

    @Test
    public void settingsAreBackedUpAndRestored() throws Exception {
        SystemApps apps = new SystemApps();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {PhoneSettingConstants.INTENT_ABOUT_CALLSETTING, PhoneSettingConstants.INTENT_ABOUT_SETTINGS,
                PhoneSettingConstants.INTENT_QUICK_DIAL, PhoneSettingConstants.INTENT_ABOUT_LAUNCH}) {
            filter.addAction(action);
        }
        ctx.registerReceiver(apps, filter);
        final Results results = new Results();
        EventBus.getDefault().register(results);
        try {
            PhoneSettingController.getInstance().backup(ctx);
            RecoveryTestSupport.waitFor("the upload", 20000, new Callable<Boolean>() {
                public Boolean call() {
                    return results.of(2) != null;
                }
            });
            assertEquals(Integer.valueOf(1), results.of(2));
            List<SetItem> devices = PhoneSettingController.getInstance().getRecoverDeviceListSync(ctx);
            assertEquals(1, devices.size());

            // The recover screens pass the listed getFileurl(); the recovery stand-in lists only the file id, so its
            // download address on the file server is passed here.
            PhoneSettingController.getInstance().recovery(ctx, "http://127.0.0.1:18083" + devices.get(0).getFileid());
            RecoveryTestSupport.waitFor("the restore", 20000, new Callable<Boolean>() {
                public Boolean call() {
                    return results.of(1) != null || results.of(3) != null;
                }
            });
            assertEquals(Integer.valueOf(1), results.of(1));
            assertEquals("settings of launch", apps.restored.get("launch"));
            assertTrue(apps.restored.size() >= 3);
        } finally {
            EventBus.getDefault().unregister(results);
        }
    }
}
