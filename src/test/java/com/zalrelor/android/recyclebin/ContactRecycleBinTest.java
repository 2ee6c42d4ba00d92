package com.zalrelor.android.recyclebin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.gallavio.stubs.SyncServer;
import com.zalrelor.android.recover.server.RecoveryServer;
import com.zalrelor.android.recover.server.RecoveryTestSupport;
import com.zalrelor.android.recyclebin.contact.DataItem;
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
	private Context context;

	@Before
	public void setUp() throws Exception {
		sync = RecoveryTestSupport.startSyncServer();
		new RecoveryServer(sync);
		context = RuntimeEnvironment.getApplication();
		RecoveryTestSupport.login(context);
		com.gallavio.sync.PhoneFixture.registerProviders();
	}

	@After
	public void tearDown() throws Exception {
		RecoveryTestSupport.forgetBackups(context, "contacts");
		RecoveryTestSupport.pointSyncHostAt(18081);
		sync.stop();
	}

	/** The recycle bin page (as the recycle group opens it) lists the contacts deleted on the server; the picked one is restored onto the phone. */
	@Test
	public void listsDeletedContactsAndRestoresThePickedOne() throws Exception {
		RecoveryTestSupport.deleteOnServer(context);

		Intent intent = new Intent(context, ContactRecoveryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		final ContactRecoveryActivity screen = Robolectric.buildActivity(ContactRecoveryActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(com.android.coolwind.R.id.custom_listview_id);
		RecoveryTestSupport.waitFor("the deleted contacts", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= 4;
			}
		});
		// rows: the list's head row, a placeholder, the day's summary, then the deleted contacts
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof DataItem && "Alice".equals(((DataItem) row).name)) {
				list.performItemClick(null, i, 0);
			}
		}
		java.lang.reflect.Field f = ContactRecoveryActivity.class.getDeclaredField("mBottomBarButton");
		f.setAccessible(true);
		((android.view.View) f.get(screen)).performClick();

		RecoveryTestSupport.waitFor("the end of the restore", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// Ann and Alice back on the phone; Bob stays in the bin
		Cursor c = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null,
				ContactsContract.RawContacts.DELETED + "=0", null, null);
		assertEquals(2, c.getCount());
		c.close();
		assertEquals(1, sync.deleted(RecoveryTestSupport.USER, "contacts").size());
		assertEquals("Bob", SyncServer.nameAndTel(sync.deleted(RecoveryTestSupport.USER, "contacts").get(0)[1])[0]);
	}
}
