package com.selrelia.android.usermgr.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Authenticator of the account type com.selrelia.coolwind: adding an account opens the app's login
 * screen (AndroidLoginScreenEx with Authentype "Authenticator"); the auth token is the session kept
 * with the account by UserAccountMgrImpl.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
	static final String LOGIN_SCREEN = "com.zalrelor.android.usermgr.activity.AndroidLoginScreenEx";
	private final Context mContext;

	public AccountAuthenticator(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		Intent intent = new Intent();
		intent.setClassName(mContext.getPackageName(), LOGIN_SCREEN);
		intent.putExtra("Authentype", "Authenticator");
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		String session = AccountManager.get(mContext).getUserData(account, "session");
		Bundle bundle = new Bundle();
		if (session == null) {
			bundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
			bundle.putString(AccountManager.KEY_ERROR_MESSAGE, "not logged in");
		} else {
			bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			bundle.putString(AccountManager.KEY_AUTHTOKEN, session);
		}
		return bundle;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return authTokenType;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return bundle;
	}
}
