package com.zalrelor.android.recover.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.GridView;

import com.android.coolwind.R;

import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.dao.UserInfoPreferences;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: points the app's sync host at a stand-in server and logs a user in. */
public final class RecoveryTestSupport {

	public static final String USER = "10086";

	private RecoveryTestSupport() {
	}

	/** Base of the tests that talk to the sync server with its recovery services on a free port, with the phone's providers and storage mounted and a user logged in. */
	public abstract static class WithServer {
		protected com.gallavio.stubs.SyncServer sync;
		protected RecoveryServer server;
		protected Context context;

		@Before
		public void startRecoveryServer() throws Exception {
			ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
			sync = startSyncServer();
			server = new RecoveryServer(sync);
			context = RuntimeEnvironment.getApplication();
			com.gallavio.sync.PhoneFixture.registerProviders();
			login(context);
		}

		@After
		public void stopRecoveryServer() throws Exception {
			forgetBackups(context, "sms", "photo", "audio");
			sync.stop();
			pointSyncHostAt(18081);
		}
	}

	/** Waits for the end (m = 2) of one source's sync. */
	public static class Ended {
		final String source;
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);

		Ended(String source) {
			this.source = source;
		}

		public void onEvent(com.gallavio.sync.SyncResultEvent e) {
			if (e.m == 2 && source.equals(e.n)) {
				done.countDown();
			}
		}
	}

	/**
	 * The engine is set up once a process (SyncInitializer, with the first test's application), so its sources keep
	 * what they synced from test to test: the anchors and, for SMS and calls, the newest item sent (a later backup
	 * sends only newer ones). The next test's server is new, so each source starts over.
	 */
	public static void forgetBackups(Context context, String... sources) throws Exception {
		for (String source : sources) {
			com.zalrelor.android.dao.configration.ConfigureUtil.getInstance().resetSlowSync(context, source);
			com.gallavio.sync.source.app.AndroidAppSyncSourceManager.getInstance(context).getSource(source).getConfig()
					.setLastSuccessSyncTime(0);
		}
	}

	/** Backs a source up through the engine the screens call (SyncAgent) and waits for its end. */
	public static void backUp(Context context, String source) throws Exception {
		Ended w = new Ended(source);
		de.greenrobot.event.EventBus.getDefault().register(w);
		try {
			com.zalrelor.android.client.SyncAgent.getInstance(context).synchronize(source, 1, 1, 0L);
			if (!w.done.await(30, java.util.concurrent.TimeUnit.SECONDS)) {
				throw new AssertionError(source + " backup did not end");
			}
		} finally {
			de.greenrobot.event.EventBus.getDefault().unregister(w);
		}
	}

	/** Ann, Alice and Bob backed up from the phone, then Alice and Bob deleted on it and synced: the server's recycle bin holds them. */
	public static void deleteOnServer(Context context) throws Exception {
		com.gallavio.sync.PhoneFixture.addContact(context, "Ann", "13700000000");
		long alice = com.gallavio.sync.PhoneFixture.addContact(context, "Alice", "13800000001");
		long bob = com.gallavio.sync.PhoneFixture.addContact(context, "Bob", "13900000002");
		backUp(context, "contacts");
		android.content.ContentValues deleted = new android.content.ContentValues();
		deleted.put(android.provider.ContactsContract.RawContacts.DELETED, 1);
		context.getContentResolver().update(android.provider.ContactsContract.RawContacts.CONTENT_URI, deleted, "_id IN (?, ?)",
				new String[] {String.valueOf(alice), String.valueOf(bob)});
		backUp(context, "contacts");
	}

	/** The cloud-disk stand-in on a free port keeping its files in dir, the app (NetDiskHost, the file service) and recovery pointed at it, the phone on Wi-Fi. */
	public static com.zalrelor.android.netdisk.server.StorageServer startCloudDisk(Context context, RecoveryServer recovery, java.io.File dir)
			throws Exception {
		com.zalrelor.android.netdisk.server.StorageServer files = new com.zalrelor.android.netdisk.server.StorageServer(dir);
		files.start(0, 0);
		System.setProperty("NetDiskHost", "http://127.0.0.1:" + files.getHttpPort());
		pointFileServiceAt("http://127.0.0.1:" + files.getHttpPort() + "/");
		// an earlier test's binding (its server's token) is dropped, as the cloud disk's logout does; the engine's
		// sources, process singletons, upload with the context of the test that made them
		com.zalrelor.android.netdisk.model.NetOperationImpl.getInstance().logout(context);
		com.zalrelor.android.netdisk.model.NetOperationImpl.getInstance().logout(com.gallavio.sync.source.app.AndroidAppSyncSourceManager
				.getInstance(context).getSource("photo").getSyncSource().getConfig().getContext());
		if (recovery != null) {
			recovery.setFileServer("http://127.0.0.1:" + files.getHttpPort());
		}
		org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
						android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
						android.net.NetworkInfo.State.CONNECTED));
		return files;
	}

	public static void stopCloudDisk(com.zalrelor.android.netdisk.server.StorageServer files) throws Exception {
		System.clearProperty("NetDiskHost");
		pointFileServiceAt(null);
		files.stop();
	}

	/** Points the file service (the settings' CfsHost, read once) at the storage stand-in; null reads the settings again. */
	public static void pointFileServiceAt(String url) throws Exception {
		Field f = com.dalvanex.cfs.HttpHelper.class.getDeclaredField("cfsHost");
		f.setAccessible(true);
		f.set(null, url);
	}

	/** The sync server addresses (every host index of network type 2) go to 127.0.0.1:port (tests that move it put it back at 18081). */
	public static void pointSyncHostAt(int port) throws Exception {
		CDataDefine cd = CDataDefine.getInstance();
		cd.getHostValueFromKey("sync", "0", "");
		Field f = CDataDefine.class.getDeclaredField("props");
		f.setAccessible(true);
		Properties props = (Properties) f.get(cd);
		for (String i : new String[] {"0", "1", "2"}) {
			props.setProperty("sync" + i + "2", "127.0.0.1:" + port);
		}
	}

	/** URLs the code names with the host "host" go to 127.0.0.1:port (the transport's host mapping). */
	public static void pointHostAt(String host, int port) throws Exception {
		com.zenlalio.android.antitheft.deamon.http.ServerHosts.map("http://" + host + "/");
		Field f = com.zenlalio.android.antitheft.deamon.http.ServerHosts.class.getDeclaredField("sProps");
		f.setAccessible(true);
		((Properties) f.get(null)).setProperty("findphone.host." + host, "http://127.0.0.1:" + port);
	}

	/** A sync server on a free port, the app's sync host pointed at it (tests call pointSyncHostAt(18081) after). */
	public static com.gallavio.stubs.SyncServer startSyncServer() throws Exception {
		com.gallavio.stubs.SyncServer sync = new com.gallavio.stubs.SyncServer(0);
		pointSyncHostAt(sync.getPort());
		return sync;
	}

	/** The ids a login stores for the user. */
	public static void login(Context context) {
		UserInfoPreferences p = new UserInfoPreferences(context, "userinfo");
		p.putString("serverId", USER);
		p.putString("sessionId", "session-" + USER);
	}

	/** Runs the main looper until check holds, or fails after timeoutMs. */
	public static void waitFor(String what, long timeoutMs, java.util.concurrent.Callable<Boolean> check) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (check.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Waits for the recovery grid to list two items, checks the first and presses recover (confirming if asked). */
	public static void recoverFirstOfTwo(Activity grid) throws Exception {
		final GridView view = (GridView) grid.findViewById(R.id.photo_rec_gridview);
		waitFor("the list of two", 10000, new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return view.getAdapter() != null && view.getAdapter().getCount() == 2;
			}
		});
		view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
		grid.findViewById(R.id.recovery_photo_btn_id).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}
}
