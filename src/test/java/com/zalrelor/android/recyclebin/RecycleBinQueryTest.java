package com.zalrelor.android.recyclebin;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalrelor.android.recover.server.RecoveryServer;
import com.zalrelor.android.recover.server.RecoveryTestSupport;
import com.zalrelor.android.recyclebin.contact.DataItem;
import com.zalrelor.android.recyclebin.contact.RemoteApi;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecycleBinQueryTest {

	private RecoveryServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = new RecoveryServer(18081);
		RecoveryTestSupport.pointSyncHostAt(server.getPort());
		context = RuntimeEnvironment.getApplication();
		RecoveryTestSupport.login(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Contacts deleted on the server are listed under their deletion day; a search by number keeps only the match. */
	@Test
	public void listsContactsDeletedOnTheServer() throws Exception {
		server.deleteContact(RecoveryTestSupport.USER, "guid-1", "Alice", "13800000001");
		server.deleteContact(RecoveryTestSupport.USER, "guid-2", "Bob", "13900000002");
		server.deleteContact("someone-else", "guid-3", "Carol", "13700000003");

		List<DataItem> all = new RemoteApi(context).queryByNormal("contacts", "30");
		assertEquals(3, all.size());
		assertEquals(1, all.get(0).dataType);
		assertEquals("2", all.get(0).delCount);
		assertEquals("Alice", all.get(1).name);
		assertEquals("guid-2", all.get(2).guid);

		List<DataItem> byTel = new RemoteApi(context).queryByTel("contacts", "30", "139");
		assertEquals(2, byTel.size());
		assertEquals("Bob", byTel.get(1).name);
	}
}
