package com.selrelia.android.usermgr.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands Android's account service the authenticator of com.selrelia.coolwind.
 */
public class AccountAuthenticatorService extends Service {
	private AccountAuthenticator mAuthenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		mAuthenticator = new AccountAuthenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mAuthenticator.getIBinder();
	}
}
