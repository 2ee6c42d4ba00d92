package com.zalrelor.android.recyclebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.gallavio.stubs.PhoneDataProvider;
import com.gallavio.stubs.SyncServer;
import com.zalrelor.android.recover.server.RecoveryServer;
import com.zalrelor.android.recover.server.RecoveryTestSupport;
import com.zalrelor.android.sync.view.ContactRecoveryActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactRecycleBinTest {

	private SyncServer sync;
	private RecoveryServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		sync = RecoveryTestSupport.startSyncServer();
		server = new RecoveryServer(sync.httpServer(), sync.handler());
		context = RuntimeEnvironment.getApplication();
		RecoveryTestSupport.login(context);
		for (String authority : PhoneDataProvider.AUTHORITIES) {
			ProviderInfo info = new ProviderInfo();
			info.authority = authority;
			Robolectric.buildContentProvider(PhoneDataProvider.class).create(info);
		}
	}

	@After
	public void tearDown() throws Exception {
		RecoveryTestSupport.pointSyncHostAt(18081);
		sync.stop();
	}

	/** The recycle bin page (as the recycle group opens it) lists the contacts deleted on the server; the picked one is restored onto the phone. */
	@Test
	public void listsDeletedContactsAndRestoresThePickedOne() throws Exception {
		server.deleteContact(RecoveryTestSupport.USER, "guid-1", "Alice", "13800000001");
		server.deleteContact(RecoveryTestSupport.USER, "guid-2", "Bob", "13900000002");

		Intent intent = new Intent(context, ContactRecoveryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		final ContactRecoveryActivity screen = Robolectric.buildActivity(ContactRecoveryActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(com.android.coolwind.R.id.custom_listview_id);
		RecoveryTestSupport.waitFor("the deleted contacts", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= 4;
			}
		});
		// rows: a placeholder, the day's summary, then Alice and Bob (list positions are one ahead)
		list.performItemClick(null, 3, 0);
		java.lang.reflect.Field f = ContactRecoveryActivity.class.getDeclaredField("mBottomBarButton");
		f.setAccessible(true);
		((android.view.View) f.get(screen)).performClick();

		RecoveryTestSupport.waitFor("the end of the restore", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {ContactsContract.Data.DATA1},
				ContactsContract.Data.MIMETYPE + "=?", new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
		assertEquals(1, c.getCount());
		assertTrue(c.moveToFirst() && c.getString(0).contains("13800000001"));
		c.close();
		assertEquals(1, server.getRecycled(RecoveryTestSupport.USER).size());
		assertEquals("Bob", server.getRecycled(RecoveryTestSupport.USER).get(0).name);
	}
}
