package com.selrelia.android.usermgr.client.bean;

/**
 * An account (accountId of the given type) for which the user centre creates or finds a user id.
 */
public class IReadyUserItem {
	public String accountId;
	public String type;
	public String userId;
}
