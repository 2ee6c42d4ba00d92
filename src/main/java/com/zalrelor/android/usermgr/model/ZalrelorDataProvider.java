/*
 * Answers fixed content URIs through getType rather than query. The is_login URI returns "ON" or
 * "OFF" depending on whether a session is stored. The sessionid, name and password URIs return
 * stored values only when isTrustedCaller passes, while serverid returns the server id to any
 * caller. URIs match case-insensitively as whole strings, so added query parameters or path
 * segments give null. query, insert, update and delete do nothing.
 */
package com.zalrelor.android.usermgr.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;
import android.text.TextUtils;

public class ZalrelorDataProvider extends ContentProvider {
	// 是否登陆酷云
	private static final String IS_DALVANEX_LOGIN = "content://com.android.zalrelor.data.read/is_login";
	// 登陆酷云的用户名
	private static final String IS_DALVANEX_NAME = "content://com.android.zalrelor.data.read/name";
	// 登陆酷云的用户名密码
	private static final String IS_DALVANEX_PASSWORD = "content://com.android.zalrelor.data.read/password";
	// 登陆酷云的出具sessionid
	private static final String IS_DALVANEX_SEESIONID = "content://com.android.zalrelor.data.read/sessionid";
	// 登陆酷云的服务器Id
	private static final String IS_DALVANEX_SERVERID = "content://com.android.zalrelor.data.read/serverid";

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		String res = null;
		if (null != uri && null != uri.toString()) {
			if (IS_DALVANEX_LOGIN.equalsIgnoreCase(uri.toString())) {
				// 是否登陆酷云
				AndroidLoginInfo saveData = AndroidLoginInfo.getInstance(getContext());
				String session = saveData.getSessionId();
				if (!TextUtils.isEmpty(session)) {
					res = "ON";
				} else {
					res = "OFF";
				}
			} else if (IS_DALVANEX_SEESIONID.equalsIgnoreCase(uri.toString()) && isTrustedCaller()) {
				// sessionid
				AndroidLoginInfo data = AndroidLoginInfo.getInstance(getContext());
				res = data.getSessionId();
			} else if (IS_DALVANEX_SERVERID.equalsIgnoreCase(uri.toString())) {

				// serverId
				AndroidCoolwindData data = AndroidCoolwindData.getInstance(getContext());
				data.load();
				res = data.getServerId();
			} else if (IS_DALVANEX_NAME.equalsIgnoreCase(uri.toString()) && isTrustedCaller()) {
				// 用户名
				AndroidLoginInfo data = AndroidLoginInfo.getInstance(getContext());
				res = data.getUserName();
			} else if (IS_DALVANEX_PASSWORD.equalsIgnoreCase(uri.toString()) && isTrustedCaller()) {
				// 密码
				AndroidCoolwindData data = AndroidCoolwindData.getInstance(getContext());
				data.load();
				res = data.getPassWord();
			}
		}
		return res;
	}

	/**
	 * Passes when the provider declares a read permission and the caller, or this process, holds
	 * it. Otherwise it requires the calling uid's signatures to match this app's, as for another
	 * app signed with the same key.
	 */
	private boolean isTrustedCaller() {
		String perm = getReadPermission();
		if (perm != null && getContext().checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return getContext().getPackageManager().checkSignatures(Binder.getCallingUid(), Process.myUid()) == PackageManager.SIGNATURE_MATCH;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// getType creates its data objects on each call, so no setup is done here.
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
