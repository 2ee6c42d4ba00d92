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

import java.io.File;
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
		cfsHost("http://127.0.0.1:" + storage.getHttpPort() + "/");
		server.setFileServer("http://127.0.0.1:" + storage.getHttpPort());
		context = RuntimeEnvironment.getApplication();
		RecoveryTestSupport.login(context);
	}

	@After
	public void tearDown() throws Exception {
		RecoveryTestSupport.pointSyncHostAt(18081);
		cfsHost(null);
		storage.stop();
		sync.stop();
	}

	/** Points the file service (the settings' CfsHost, read once) at the storage stand-in; null reads the settings again. */
	private static void cfsHost(String url) throws Exception {
		java.lang.reflect.Field f = com.dalvanex.cfs.HttpHelper.class.getDeclaredField("cfsHost");
		f.setAccessible(true);
		f.set(null, url);
	}

	/**
	 * From the phone-settings screen (home screen 11): a backup is stored, the restore screen lists it by device, and its
	 * row's button downloads it and hands the settings back to the settings apps.
	 */
	@Test
	public void backupIsListedByDeviceAndRestored() throws Exception {
		final java.util.Map<String, String> restored = new java.util.concurrent.ConcurrentHashMap<String, String>();
		// the ROM's settings apps: each writes its settings into the folder it is given (or reads them back) and reports done
		android.content.BroadcastReceiver rom = new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent in) {
				try {
					File f = new File(in.getStringExtra("folder_path"), in.getStringExtra("application") + ".xml");
					if (in.getIntExtra("opr_type", -1) == 0) {
						f.getParentFile().mkdirs();
						Files.write(f.toPath(), ("<set app=\"" + f.getName() + "\"/>").getBytes("UTF-8"));
					} else {
						restored.put(f.getName(), new String(Files.readAllBytes(f.toPath()), "UTF-8"));
					}
				} catch (java.io.IOException e) {
					throw new AssertionError(e);
				}
				c.sendBroadcast(new Intent(in.getStringExtra("notify_action")).putExtra("return", 1).putExtra("percent", 100)
						.putExtra("application", in.getStringExtra("application")));
			}
		};
		for (String app : new String[] {"BACKUPCALLSETTING", "BACKUPSETTINGS", "BACKUPQUICKDIAL", "BACKUPLAUNCH"}) {
			context.registerReceiver(rom, new android.content.IntentFilter("com.zenlalio.android.backup.action." + app));
		}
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
		Robolectric.buildActivity(PhoneSettingProgressActivity.class, progress).setup();
		RecoveryTestSupport.waitFor("the restore", 15000, new Callable<Boolean>() {
			public Boolean call() {
				return restored.size() == 4;
			}
		});
		assertEquals("<set app=\"launch.xml\"/>", restored.get("launch.xml"));
	}
}
