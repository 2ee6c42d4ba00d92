package com.zenlalio.android.contacts.localize;

/**
 * The contacts a search of the localize panel found, in list order.
 */
public class LocalizeResult {

	private final long[] mContactIds;

	public LocalizeResult(long[] contactIds) {
		mContactIds = contactIds == null ? new long[0] : contactIds;
	}

	public long[] getContactIds() {
		return mContactIds;
	}
}
