package com.selrelia.android.usermgr.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account type's authenticator opens the login screen and hands out the kept session. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {

	@Test
	public void addOpensLoginAndTokenIsTheSession() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AccountAuthenticator authenticator = new AccountAuthenticator(context);
		Intent login = authenticator.addAccount(null, UserAccountMgrImpl.ACCOUNT_TYPE, null, null, null)
				.getParcelable(AccountManager.KEY_INTENT);
		assertEquals(AccountAuthenticator.LOGIN_SCREEN, login.getComponent().getClassName());
		assertEquals("Authenticator", login.getStringExtra("Authentype"));

		assertTrue(UserAccountMgrImpl.getAccountMgr().addCYAccount(context, "10001", "13500000001", "md5",
				"nick", "session-1", null));
		Account account = UserAccountMgrImpl.getAccountMgr().getKYAccount(context);
		Bundle token = authenticator.getAuthToken(null, account, UserAccountMgrImpl.AUTHTOKEN_TYPE, null);
		assertEquals("session-1", token.getString(AccountManager.KEY_AUTHTOKEN));
		assertEquals("13500000001", UserAccountMgrImpl.getAccountMgr().getCYAccount(context).mUserId);
	}
}
