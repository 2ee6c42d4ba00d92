package com.selrelia.android.usermgr.model;

/**
 * Settings keys of the user-centre transport.
 */
public interface INetUserMgrImpl {
	/** Key of the user-centre address in zalrelor.properties. */
	String SERVER_URL_KEY_WORD = "UserMgrServerUrl";
}
