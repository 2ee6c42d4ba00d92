package com.zalrelor.android.pimrecover;

import static org.junit.Assert.assertEquals;



import com.zalrelor.android.recover.server.RecoveryTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerRecoveryNumberProcessTest extends RecoveryTestSupport.WithServer {

	/** After a backup of three SMS the server counts them for the restore; a number limit counts that number's only. */
	@Test
	public void readsThePerTypeCountFromTheServer() throws Exception {
		com.gallavio.sync.PhoneFixture.addSms(context, "5550001", "one", 1000L);
		com.gallavio.sync.PhoneFixture.addSms(context, "5550002", "two", 2000L);
		com.gallavio.sync.PhoneFixture.addSms(context, "5550002", "three", 3000L);
		RecoveryTestSupport.backUp(context, "sms");
		ServerRecoveryNumberProcess p = new ServerRecoveryNumberProcess(context);
		assertEquals(3, p.getServerNumber("sms", 5, "", ""));
		assertEquals(2, p.getServerNumber("sms", 4, "5550002", ""));
		assertEquals(0, p.getServerNumber("crecord", 6, "", ""));
	}
}
