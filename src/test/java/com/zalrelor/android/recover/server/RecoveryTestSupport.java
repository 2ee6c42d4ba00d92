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

	/** Base of the tests that talk to a recovery server on a free port, with storage mounted and a user logged in. */
	public abstract static class WithServer {
		protected RecoveryServer server;
		protected Context context;

		@Before
		public void startRecoveryServer() throws Exception {
			ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
			server = new RecoveryServer(0);
			pointSyncHostAt(server.getPort());
			context = RuntimeEnvironment.getApplication();
			login(context);
		}

		@After
		public void stopRecoveryServer() throws Exception {
			server.stop();
			pointSyncHostAt(18081);
		}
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
