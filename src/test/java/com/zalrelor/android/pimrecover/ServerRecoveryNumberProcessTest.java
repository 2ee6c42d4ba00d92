package com.zalrelor.android.pimrecover;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zalrelor.android.recover.server.RecoveryServer;
import com.zalrelor.android.recover.server.RecoveryTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerRecoveryNumberProcessTest {

	private RecoveryServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = new RecoveryServer(0);
		RecoveryTestSupport.pointSyncHostAt(server.getPort());
		context = RuntimeEnvironment.getApplication();
		RecoveryTestSupport.login(context);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		RecoveryTestSupport.pointSyncHostAt(18081);
	}

	/** The count the server holds for a kind is what the phone shows for it; an unknown kind reads as none. */
	@Test
	public void readsThePerTypeCountFromTheServer() {
		server.setRecordCount("sms", 7);
		server.setRecordCount("crecord", 3);
		ServerRecoveryNumberProcess p = new ServerRecoveryNumberProcess(context);
		assertEquals(7, p.getServerNumber("sms", 5, "", ""));
		assertEquals(3, p.getServerNumber("crecord", 6, "", ""));
		assertEquals(0, p.getServerNumber("scard", 12, "", ""));
	}
}
