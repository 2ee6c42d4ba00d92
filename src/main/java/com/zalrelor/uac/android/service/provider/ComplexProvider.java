package com.zalrelor.uac.android.service.provider;

import android.content.Context;
import android.os.Bundle;

import com.selrelia.android.usermgr.jar.UserMgr;
import com.zalrelor.uac.android.common.provider.Provider;
import com.zalrelor.uac.android.common.provider.RTKTEntity;
import com.zalrelor.uac.android.common.provider.TKTEntity;

import java.util.HashMap;

/**
 * The account SDK's store: the signed-in account is the app's user-centre login (UserMgr), with the
 * ticket being its session; everything else is kept in Sqlite3Provider.
 */
public class ComplexProvider implements Provider {
	private final Context context;
	private final Sqlite3Provider local;

	private ComplexProvider(Context context) {
		this.context = context.getApplicationContext();
		this.local = Sqlite3Provider.get(context);
	}

	public static Provider get(Context context) {
		return new ComplexProvider(context);
	}

	@Override
	public RTKTEntity getRTKT() {
		HashMap<String, String> info = UserMgr.getUserMgr(context).getUserInfo();
		if (info == null) {
			return null;
		}
		RTKTEntity kept = local.getRTKT();
		String pwd = kept != null && info.get("serverid") != null && info.get("serverid").equals(kept.getUID())
				? kept.getPwd() : null;
		return new RTKTEntity(info.get("userid"), pwd, info.get("serverid"), info.get("session"));
	}

	@Override
	public RTKTEntity getDefaultRTKT() {
		return getRTKT();
	}

	@Override
	public RTKTEntity syncRTKT() {
		return getRTKT();
	}

	@Override
	public boolean putRTKT(RTKTEntity rtkt) {
		return local.putRTKT(rtkt);
	}

	@Override
	public boolean clearRTKT() {
		return local.clearRTKT();
	}

	@Override
	public boolean updatePwd(String user, String pwd) {
		return local.updatePwd(user, pwd);
	}

	@Override
	public boolean updateUser(String user, String newUser) {
		return local.updateUser(user, newUser);
	}

	@Override
	public boolean getMetaBoolean(String name, boolean defaultValue) {
		return local.getMetaBoolean(name, defaultValue);
	}

	@Override
	public boolean putMetaBoolean(String name, boolean value) {
		return local.putMetaBoolean(name, value);
	}

	@Override
	public boolean removeMetaBoolean(String name) {
		return local.removeMetaBoolean(name);
	}

	@Override
	public TKTEntity getTKT(String serId) {
		return local.getTKT(serId);
	}

	@Override
	public boolean putTKT(String serId, TKTEntity tkt) {
		return local.putTKT(serId, tkt);
	}

	@Override
	public boolean removeTKT(String serId) {
		return local.removeTKT(serId);
	}

	@Override
	public String getUserItem(String uid, String name) {
		return local.getUserItem(uid, name);
	}

	@Override
	public boolean putUserItem(String uid, String name, String value) {
		return local.putUserItem(uid, name, value);
	}

	@Override
	public boolean removeUserItem(String uid, String name) {
		return local.removeUserItem(uid, name);
	}

	@Override
	public Bundle getUserInfo(String uid) {
		return local.getUserInfo(uid);
	}

	@Override
	public boolean putUserInfo(String uid, Bundle userInfo) {
		return local.putUserInfo(uid, userInfo);
	}

	@Override
	public boolean removeUserInfo(String uid) {
		return local.removeUserInfo(uid);
	}
}
