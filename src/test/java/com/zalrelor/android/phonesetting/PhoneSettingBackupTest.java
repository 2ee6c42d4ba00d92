package com.zalrelor.android.phonesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zalrelor.android.phonesetting.bean.SetItem;
import com.zalrelor.android.phonesetting.controller.PhoneSettingCallback;
import com.zalrelor.android.phonesetting.controller.PhoneSettingController;
import com.zalrelor.android.phonesetting.model.PhoneSettingServer;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.recover.server.RecoveryServer;
import com.zalrelor.android.recover.server.RecoveryTestSupport;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneSettingBackupTest {

	private RecoveryServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = new RecoveryServer(18081);
		RecoveryTestSupport.pointSyncHostAt(server.getPort());
		context = RuntimeEnvironment.getApplication();
		RecoveryTestSupport.login(context);
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		org.robolectric.Shadows.shadowOf(tm).setImei(0, "861234567890123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A backup posted after its upload is listed for restore by device, this phone marked as such. */
	@Test
	public void backupIsListedByDevice() {
		final int[] result = {-9};
		SetItem other = item("OTHER-DEVICE", "Other phone", "file-1");
		SetItem mine = item(new DeviceInfoImpl(context).getDeviceId(), "This phone", "file-2");
		PhoneSettingCallback cb = new PhoneSettingCallback() {
			@Override
			public void onResult(int operType, int r) {
				result[0] = r;
			}
		};
		new PhoneSettingServer().postDataAfterUpload(context, other, cb);
		assertEquals(1, result[0]);
		new PhoneSettingServer().postDataAfterUpload(context, mine, cb);
		assertEquals(1, result[0]);

		List<SetItem> devices = PhoneSettingController.getInstance().getRecoverDeviceListSync(context);
		assertEquals(2, devices.size());
		assertEquals("OTHER-DEVICE", devices.get(0).getDeviceID());
		assertEquals("file-1", devices.get(0).getFileid());
		assertFalse(devices.get(0).getIshisPhone());
		assertEquals("file-2", devices.get(1).getFileid());
		assertTrue(devices.get(1).getIshisPhone());
	}

	private static SetItem item(String device, String type, String fileId) {
		SetItem s = new SetItem();
		s.setDeviceID(device);
		s.setDeviceType(type);
		s.setFileid(fileId);
		s.setVerificationcode("md5-" + fileId);
		return s;
	}
}
