package com.zalrelor.uac.android.view.basic;

import com.zalrelor.uac.android.common.util.ValidUtils;

/**
 * Base of the account screens that check an existing account (the same base as the login screen's).
 */
public class BasicActivity extends AccountBasicActivity {
	protected boolean isTemporaryAccount(String account) {
		return ValidUtils.isTemporaryAccount(account);
	}
}
