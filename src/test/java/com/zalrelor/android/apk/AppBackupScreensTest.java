package com.zalrelor.android.apk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.coolwind.R;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.netdisk.server.StorageServer;
import com.zalrelor.android.recover.server.RecoveryServer;
import com.zalrelor.android.recover.server.RecoveryTestSupport;
import com.zalrelor.android.sync.view.ApkBackupActivity;
import com.zalrelor.android.sync.view.ApkRecoverActivity;
import com.zalrelor.android.sync.view.ApkSyncActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppBackupScreensTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private com.gallavio.stubs.SyncServer sync;
	private RecoveryServer server;
	private StorageServer store;
	private Context context;
	private String ftpPort;
	private ApkBackupActivity backup;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		sync = RecoveryTestSupport.startSyncServer();
		server = new RecoveryServer(sync);
		store = new StorageServer(tmp.newFolder("store"));
		store.start(0, 0);
		ftpPort = (String) ftpPort().setProperty("FtpPort", String.valueOf(store.getControlPort()));
		context = RuntimeEnvironment.getApplication();
		RecoveryTestSupport.login(context);
	}

	@After
	public void tearDown() throws Exception {
		// the screens leave the models' listeners
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
		if (ftpPort != null) {
			ftpPort().setProperty("FtpPort", ftpPort);
		}
		RecoveryTestSupport.pointSyncHostAt(18081);
		store.stop();
		sync.stop();
	}

	/** From the apps screen (home screen 14): two installed apps are backed up (their files go over the socket upload, the
	 *  server records them), listed on the restore screen, and the one no longer on the phone is downloaded and handed to the
	 *  package installer. */
	@Test
	public void backsUpTwoAppsAndRestoresOne() throws Exception {
		byte[] notes = install("com.example.notes", "Notes", 3000);
		install("com.example.maps", "Maps", 2000);
		ApkSyncActivity apps = backUp();
		RecoveryTestSupport.waitFor("both files recorded by the server", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return uploaded().size() == 2;
			}
		});
		assertEquals("[Maps, Notes]", uploaded().toString());
		assertArrayEquals(notes, Files.readAllBytes(store.fileOf("/ftp/" + RecoveryTestSupport.USER + "/session-"
				+ RecoveryTestSupport.USER + "/com.example.notes.apk").toPath()));

		// Notes is gone from the phone: the restore screen lists both and downloads Notes over WiFi
		shadowOf(context.getPackageManager()).removePackage("com.example.notes");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		apps.findViewById(R.id.zalrelor_apk_rapk_layout_id).performClick();
		final ApkRecoverActivity restore = open(ApkRecoverActivity.class, shadowOf(apps).getNextStartedActivity());
		final List<?> listed = waitForRows(restore, ApkRecoverActivity.class, 2);
		RecoveryTestSupport.waitFor("the whole restore list", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return (Boolean) field(ApkRecoverActivity.class, restore, "isBeginRecover");
			}
		});
		((View) field(ApkRecoverActivity.class, restore, "appBeginRecover")).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		RecoveryTestSupport.waitFor("the download", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return listed.size() == 1 && context.getString(R.string.zalrelor_app_install_failed).equals(
						((AppInfoAppendBean) listed.get(0)).getApkInstallSuccess());
			}
		});
		AppInfoAppendBean got = (AppInfoAppendBean) listed.get(0);
		assertEquals("Notes", got.getAppName());
		assertArrayEquals(notes, Files.readAllBytes(new File(got.getFtpDownloadPath()).toPath()));
		ListView shown = (ListView) restore.findViewById(android.R.id.list);
		ListAdapter a = shown.getAdapter();
		View manual = a.getView(shown.getHeaderViewsCount(), null, shown).findViewById(R.id.zalrelor_recoverapk_manual_install);
		// installing without asking (pm install) is refused here, so the row offers the package installer
		assertEquals(View.VISIBLE, manual.getVisibility());
		manual.performClick();
		Intent install = shadowOf(restore).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(got.getFtpDownloadPath()), new File(install.getData().getPath()));
	}

	/** The upload port is closed: both uploads fail (neither takes the file id of an earlier upload), the screen says so,
	 *  and the restore screen offers nothing. */
	@Test
	public void failedUploadsAreNotOfferedForRestore() throws Exception {
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		ftpPort().setProperty("FtpPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		install("com.example.notes", "Notes", 3000);
		install("com.example.maps", "Maps", 2000);
		ApkSyncActivity apps = backUp();
		final android.widget.TextView failed = (android.widget.TextView) field(ApkBackupActivity.class, backup, "appBackupFailed");
		final String text = "0" + context.getString(R.string.zalrelor_yun_backup_failed_num_1) + "2"
				+ context.getString(R.string.zalrelor_yun_backup_failed_num_2);
		RecoveryTestSupport.waitFor("the failure count", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(failed.getText().toString());
			}
		});
		assertEquals("[]", uploaded().toString());
		apps.findViewById(R.id.zalrelor_apk_rapk_layout_id).performClick();
		final ApkRecoverActivity restore = open(ApkRecoverActivity.class, shadowOf(apps).getNextStartedActivity());
		final android.widget.TextView toast = (android.widget.TextView) field(ApkRecoverActivity.class, restore, "appToast");
		RecoveryTestSupport.waitFor("the empty restore list", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return context.getString(R.string.zalrelor_no_had_backup_apk).equals(toast.getText().toString());
			}
		});
	}

	/** Every row unchecked one by one turns the title icon to "select all"; a tap on it then checks every row again. */
	@Test
	public void selectAllAfterUncheckingEveryRow() throws Exception {
		install("com.example.notes", "Notes", 3000);
		ApkSyncActivity apps = open(ApkSyncActivity.class, new Intent(context, ApkSyncActivity.class));
		((View) field(ApkSyncActivity.class, apps, "mBottomBarButton")).performClick();
		backup = open(ApkBackupActivity.class, shadowOf(apps).getNextStartedActivity());
		List<?> rows = waitForRows(backup, ApkBackupActivity.class, 2);
		ListView list = (ListView) backup.findViewById(android.R.id.list);
		for (int i = 0; i < rows.size(); i++) {
			list.getAdapter().getView(i, null, list).findViewById(R.id.zalrelor_backupitem_app_select).performClick();
		}
		backup.findViewById(R.id.zalrelor_common_title_right_img).performClick();
		for (Object row : rows) {
			assertTrue(((AppInfoAppendBean) row).getApkIsChecked());
		}
	}

	/** The auto-backup switch turned on and off while nothing uploads shows no last-backup time. */
	@Test
	public void switchOffWithoutUploadShowsNoBackupTime() throws Exception {
		ApkSyncActivity apps = open(ApkSyncActivity.class, new Intent(context, ApkSyncActivity.class));
		apps.findViewById(R.id.zalrelor_sync_item_auto_on_off).performClick();
		apps.findViewById(R.id.zalrelor_sync_item_auto_on_off).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, apps.findViewById(R.id.zalrelor_backup_defalt_summary_tv).getVisibility());
	}

	/** Opens the backup screen from the apps screen, leaves this app itself out and starts the backup. */
	private ApkSyncActivity backUp() throws Exception {
		ApkSyncActivity apps = open(ApkSyncActivity.class, new Intent(context, ApkSyncActivity.class));
		((View) field(ApkSyncActivity.class, apps, "mBottomBarButton")).performClick();
		backup = open(ApkBackupActivity.class, shadowOf(apps).getNextStartedActivity());
		List<?> rows = waitForRows(backup, ApkBackupActivity.class, 3);
		ListView list = (ListView) backup.findViewById(android.R.id.list);
		for (int i = 0; i < rows.size(); i++) {
			if ("CoolWind Cloud".equals(((AppInfoAppendBean) rows.get(i)).getAppName())) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.zalrelor_backupitem_app_select).performClick();
			}
		}
		((View) field(ApkBackupActivity.class, backup, "appBackup")).performClick();
		return apps;
	}

	private List<String> uploaded() {
		List<String> names = new ArrayList<String>();
		for (RecoveryServer.StoredApp a : server.getApps(RecoveryTestSupport.USER)) {
			if (a.fileUrl.length() > 0) {
				names.add(a.appName);
			}
		}
		Collections.sort(names);
		return names;
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		return c.get();
	}

	private static List<?> waitForRows(final Activity a, final Class<? extends Activity> type, final int n) throws Exception {
		RecoveryTestSupport.waitFor(n + " rows on " + type.getSimpleName(), 10000, new Callable<Boolean>() {
			public Boolean call() {
				List<?> l = (List<?>) field(type, a, "data");
				// (the worker fills the data before the UI thread gives the list its adapter)
				return l != null && l.size() == n && ((ListView) a.findViewById(android.R.id.list)).getAdapter() != null;
			}
		});
		return (List<?>) field(type, a, "data");
	}

	private static Properties ftpPort() throws Exception {
		CDataDefine cd = CDataDefine.getInstance();
		cd.getFtpPort();
		java.lang.reflect.Field f = CDataDefine.class.getDeclaredField("props");
		f.setAccessible(true);
		return (Properties) f.get(cd);
	}

	private static Object field(Class<? extends Activity> type, Activity a, String name) {
		try {
			java.lang.reflect.Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(a);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Installs an app whose package file holds size bytes, and returns them. */
	private byte[] install(String pkg, String label, int size) throws Exception {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (i * 7 + pkg.length());
		}
		File apk = new File(tmp.getRoot(), pkg + ".apk");
		Files.write(apk.toPath(), data);
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = "1.0";
		pi.versionCode = 1;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.sourceDir = apk.getPath();
		shadowOf(context.getPackageManager()).installPackage(pi);
		return data;
	}
}
