package com.zalrelor.android.phonesetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.gallavio.stubs.SyncServer;
import com.zalrelor.android.netdisk.server.StorageServer;
import com.zalrelor.android.phonesetting.activity.PhoneSettingProgressActivity;
import com.zalrelor.android.phonesetting.activity.PhoneSettingRecoverActivity;
import com.zalrelor.android.phonesetting.bean.SetItem;
import com.zalrelor.android.recover.server.RecoveryServer;
import com.zalrelor.android.recover.server.RecoveryTestSupport;
import com.zalrelor.android.sync.view.PhoneSettingSyncActivity;
import com.zenlalio.android.backup.BackupReceiver;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneSettingScreensTest {

	private SyncServer sync;
	private RecoveryServer server;
	private StorageServer storage;
	private Context context;

	@Before
	public void setUp() throws Exception {
		sync = RecoveryTestSupport.startSyncServer();
		server = new RecoveryServer(sync);
		storage = new StorageServer(Files.createTempDirectory("store").toFile());
		storage.start(0, 0);
		RecoveryTestSupport.pointFileServiceAt("http://127.0.0.1:" + storage.getHttpPort() + "/");
		server.setFileServer("http://127.0.0.1:" + storage.getHttpPort());
		context = RuntimeEnvironment.getApplication();
		RecoveryTestSupport.login(context);
	}

	@After
	public void tearDown() throws Exception {
		RecoveryTestSupport.pointSyncHostAt(18081);
		RecoveryTestSupport.pointFileServiceAt(null);
		storage.stop();
		sync.stop();
	}

	/**
	 * From the phone-settings screen (home screen 11): a backup is stored, the restore screen lists it by device, and its
	 * row's button downloads it and hands the settings back to the settings apps (the ROM's backup app): those changed on
	 * the phone since are the backed-up ones again.
	 */
	@Test
	public void backupIsListedByDeviceAndRestored() throws Exception {
		BackupReceiver.register(context);
		BackupReceiver.settings(context, "quickdial").edit().putString("2", "13800000002").commit();
		BackupReceiver.settings(context, "launch").edit().putString("columns", "4").commit();
		PhoneSettingSyncActivity settings = Robolectric.buildActivity(PhoneSettingSyncActivity.class,
				new Intent(context, PhoneSettingSyncActivity.class)).setup().get();
		java.lang.reflect.Field f = PhoneSettingSyncActivity.class.getDeclaredField("mBottomBarButton");
		f.setAccessible(true);
		((View) f.get(settings)).performClick();
		RecoveryTestSupport.waitFor("the stored backup", 15000, new Callable<Boolean>() {
			public Boolean call() {
				return server.getSettings(RecoveryTestSupport.USER).size() == 1;
			}
		});
		java.lang.reflect.Method m = PhoneSettingSyncActivity.class.getDeclaredMethod("launchRecoverPhoneSetttings");
		m.setAccessible(true);
		m.invoke(settings);
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(PhoneSettingRecoverActivity.class.getName(),
				context.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		final PhoneSettingRecoverActivity restore = Robolectric.buildActivity(PhoneSettingRecoverActivity.class, open).setup().get();
		java.lang.reflect.Field lv = PhoneSettingRecoverActivity.class.getDeclaredField("mListView");
		lv.setAccessible(true);
		final android.widget.ListView list = (android.widget.ListView) lv.get(restore);
		// the list the user sees (its adapter is set on the UI thread once the worker has the devices)
		RecoveryTestSupport.waitFor("the device list", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		java.lang.reflect.Field d = PhoneSettingRecoverActivity.class.getDeclaredField("mPhoneSettingData");
		d.setAccessible(true);
		SetItem mine = (SetItem) ((List<?>) d.get(restore)).get(0);
		assertEquals(server.getSettings(RecoveryTestSupport.USER).get(0).get("fileid"), mine.getFileid());

		list.getAdapter().getView(0, null, list).findViewById(0).performClick(); // the row's button has its position as id
		RecoveryTestSupport.waitFor("the download", 15000, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(restore).peekNextStartedActivity() != null;
			}
		});
		Intent progress = shadowOf(restore).getNextStartedActivity();
		assertEquals(PhoneSettingProgressActivity.class.getName(), progress.getComponent().getClassName());
		BackupReceiver.settings(context, "quickdial").edit().putString("2", "13900000009").commit(); // changed on the phone
		BackupReceiver.settings(context, "launch").edit().putString("columns", "5").commit();
		Robolectric.buildActivity(PhoneSettingProgressActivity.class, progress).setup();
		RecoveryTestSupport.waitFor("the restore", 15000, new Callable<Boolean>() {
			public Boolean call() {
				return "4".equals(BackupReceiver.settings(context, "launch").getString("columns", null));
			}
		});
		assertEquals("13800000002", BackupReceiver.settings(context, "quickdial").getString("2", null));
	}
}
