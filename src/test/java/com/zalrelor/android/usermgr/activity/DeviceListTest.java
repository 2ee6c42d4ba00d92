package com.zalrelor.android.usermgr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.coolwind.R;
import com.selrelia.android.usermgr.jar.UserMgr;
import com.selrelia.android.usermgr.jar.UserMgrCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The device list shows the account's devices, this one first, and logs another one out. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends UserCentreTestBase {
	private void loginOn(String device) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		UserMgr.getUserMgr(context).setPhoneImei(device);
		UserMgr.getUserMgr(context).companyLogin("0001", "13600000001", "pw", new UserMgrCallback() {
			public void actionKyhLogin(String message) {
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	private static void waitFor(Runnable check) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			try {
				check.run();
				return;
			} catch (AssertionError e) {
				Thread.sleep(25);
			}
		}
		check.run();
	}

	@Test
	public void listsDevicesAndLogsOneOut() throws Exception {
		final CountDownLatch registered = new CountDownLatch(1);
		UserMgr.getUserMgr(context).registerUser("13600000001", "pw", "1", new UserMgrCallback() {
			public void actionRegisterUser(String message, boolean result) {
				registered.countDown();
			}
		});
		assertTrue(registered.await(10, TimeUnit.SECONDS));
		loginOn("0000-111111111111111");
		loginOn("0000-222222222222222");

		Intent intent = new Intent(context, DeviceListActivity.class);
		intent.putExtra("serverId", UserMgr.getUserMgr(context).getUserInfo().get("serverid"));
		DeviceListActivity screen = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		waitFor(new Runnable() {
			public void run() {
				assertEquals(3, list.getAdapter().getCount());
			}
		});
		android.view.View me = list.getAdapter().getView(1, null, list);
		assertEquals("IMEI:222222222222222", ((TextView) me.findViewById(R.id.imei)).getText().toString());
		assertEquals(screen.getString(R.string.me), ((TextView) me.findViewById(R.id.me)).getText().toString());

		list.getAdapter().getView(2, null, list).findViewById(R.id.onoff).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Runnable() {
			public void run() {
				assertEquals("1", server.account("13600000001").devices.get("0000-111111111111111")[1]);
			}
		});
	}
}
