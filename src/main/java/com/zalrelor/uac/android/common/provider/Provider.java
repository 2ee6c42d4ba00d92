package com.zalrelor.uac.android.common.provider;

import android.os.Bundle;

/**
 * Local store of the account SDK: the signed-in account (RTKT), per-user items and flags.
 */
public interface Provider {
	boolean getMetaBoolean(String name, boolean defaultValue);

	boolean putMetaBoolean(String name, boolean value);

	boolean removeMetaBoolean(String name);

	RTKTEntity getRTKT();

	RTKTEntity getDefaultRTKT();

	RTKTEntity syncRTKT();

	boolean putRTKT(RTKTEntity rtkt);

	boolean clearRTKT();

	boolean updatePwd(String user, String pwd);

	boolean updateUser(String user, String newUser);

	TKTEntity getTKT(String serId);

	boolean putTKT(String serId, TKTEntity tkt);

	boolean removeTKT(String serId);

	String getUserItem(String uid, String name);

	boolean putUserItem(String uid, String name, String value);

	boolean removeUserItem(String uid, String name);

	Bundle getUserInfo(String uid);

	boolean putUserInfo(String uid, Bundle userInfo);

	boolean removeUserInfo(String uid);
}
