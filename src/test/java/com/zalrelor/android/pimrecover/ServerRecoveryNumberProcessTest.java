package com.zalrelor.android.pimrecover;

import static org.junit.Assert.assertEquals;



import com.zalrelor.android.recover.server.RecoveryTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerRecoveryNumberProcessTest extends RecoveryTestSupport.WithServer {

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
