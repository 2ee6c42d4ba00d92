/*
 * Keeps per-service server address lists (sync, file, push and others), refreshed at most once per
 * day. loadServerAddress runs on its own thread: when the last good load was not today and the
 * network is up, it queries the host-list service, switching CDataDefine's domain address between
 * up to three attempts. A reply with code "200" goes through processData into both the in-memory
 * map and the "ServerAddress" preferences file. In every other case addToMap refills the map from
 * that file. Callers read entries with getMainSA, getFirstBSA and getSecondBSA, and all map access
 * is synchronized on this instance.
 */
package com.zalrelor.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.dao.UserInfoPreferences;
import com.zalrelor.android.network.http.HttpTransport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每天运行一次，各站点地址缓存起来。
 */
public class ServerAddress {

	String TAG = "ServerAddress";
	/**
	 * Value per key is a ";"-separated list: index 0 is the main address, 1 the first backup, 2
	 * the second backup.
	 */
	private HashMap<String, String> serverAddresses = new HashMap<String, String>();

	final String getUrl(Context context, String param) {
		String serverId = new UserInfoPreferences(context, "userinfo")
				.getString("serverId", "");
		// uid falls back to "0" when no serverId is stored, and "&server=" is added only for a
		// non-empty param. The host is CDataDefine's current domain, so each call after
		// changeDomainAddress targets another domain.
		String url = CDataDefine.getInstance().getDomainAddress(context) + "/domain/gethostname?method=get&uid=" + (TextUtils.isEmpty(serverId) ? "0" : serverId) + "&access_token=YOUR_ACCESS_TOKEN"
				+ "&buss=sync" + (!TextUtils.isEmpty(param) ? "&server=" + param : "") + "&iver=1";
		return url;
	}

	public void loadServerAddress(final Context context, final String param) {
		new Thread(new Runnable() {
			public void run() {
				try {
					UserConfigurePreferences preferences = new UserConfigurePreferences(context, "userconfig");
					long loadTime = preferences.getLong("loadServerTime", 0);
					// loadServerTime is written only after a "200" reply, so a day of failed loads
					// is retried on the next call.
					if (!DateUtil.isTodayTime(loadTime)) {
						if (NetworkInfoUtil.isAvalible(context)) {
							HttpTransport transport = new HttpTransport(context, ServerAddress.class);
							transport.setIsContentGzip(false);

							JSONObject rspObject = null;
							String ret = null;

							try {
								String rsp = transport.get(getUrl(context, param));
								rspObject = new JSONObject(rsp);
								ret = rspObject.getString("code");
							} catch (Exception e) {
								// Network, JSON or missing-code errors leave ret null, which moves
								// on to the next domain instead of ending the thread.
								Log.error(TAG, "loadServerAddress exception", e);
							}
							if ("200".equals(ret)) {
								processData(context, rspObject);
								// Returning skips addToMap, since processData has already put the
								// fresh values into the map.
								preferences.putLong("loadServerTime", System.currentTimeMillis());
								return;
							}

							// retry with the next domain address
							CDataDefine.getInstance().changeDomainAddress();
							// Cleared so the previous attempt's reply cannot pass the "200" check
							// below.
							rspObject = null;
							ret = null;
							try {
								String rsp = transport.get(getUrl(context, param));
								rspObject = new JSONObject(rsp);
								ret = rspObject.getString("code");
							} catch (Exception e) {
								Log.error(TAG, "loadServerAddress exception", e);
							}

							if ("200".equals(ret)) {
								processData(context, rspObject);
								preferences.putLong("loadServerTime", System.currentTimeMillis());
								return;
							}

							// Third and last attempt, on yet another domain.
							CDataDefine.getInstance().changeDomainAddress();
							rspObject = null;
							ret = null;
							try {
								String rsp = transport.get(getUrl(context, param));
								rspObject = new JSONObject(rsp);
								ret = rspObject.getString("code");
							} catch (Exception e) {
								Log.error(TAG, "loadServerAddress exception", e);
							}
							if ("200".equals(ret)) {
								processData(context, rspObject);
								preferences.putLong("loadServerTime", System.currentTimeMillis());
								return;
							}

						}
						// Reached when offline or after three failed attempts, so the last cached
						// lists stay in use.
						addToMap(context);
					} else {
						// use cached addresses
						addToMap(context);
					}
				} catch (Exception e) {
					Log.error(TAG, "loadServerAddress exception", e);
				}

			}
		}).start();

	}

	/**
	 * 根据param得到主用地址
	 */
	public synchronized String getMainSA(String param) {
		String address = serverAddresses.get(param);
		if (address == null)
			return null;
		// For "a;b;c" this returns "a"; a cached "" splits to [""] and returns "", not null.
		String[] tmps = address.split(";");
		if (tmps != null && tmps.length > 0) {
			return tmps[0];
		}

		return null;
	}

	/**
	 * 根据param得到了第一个备用地址
	 * 
	 * @param param
	 * @return
	 */
	public synchronized String getFirstBSA(String param) {
		String address = serverAddresses.get(param);
		if (address == null)
			return null;
		String[] tmps = address.split(";");
		// Needs at least two entries: "a;b" gives "b", while "a" gives null.
		if (tmps != null && tmps.length > 1) {
			return tmps[1];
		}

		return null;
	}

	/**
	 * 根据param得到了第二个备用地址
	 * 
	 * @param param
	 * @return
	 */
	public synchronized String getSecondBSA(String param) {
		String address = serverAddresses.get(param);
		if (address == null)
			return null;
		String[] tmps = address.split(";");
		// Needs three entries: "a;b;c" gives "c".
		if (tmps != null && tmps.length > 2) {
			return tmps[2];
		}

		return null;
	}

	/**
	 * 处理server ip list
	 * 
	 * @param context
	 * @param obj
	 * @throws JSONException
	 */
	final synchronized void processData(Context context, JSONObject obj) throws JSONException {

		JSONObject listObject = obj.getJSONObject("list");
		if (listObject != null) {

			// Each key present in "list" goes to both the map and the preferences file that
			// addToMap reads back. Keys absent from the reply keep their earlier values in both.
			SharedPreferences.Editor editor = context.getSharedPreferences("ServerAddress", 0).edit();

			if (listObject.has("sync")) {
				serverAddresses.put("sync", listObject.getString("sync"));
				editor.putString("sync", listObject.getString("sync"));
			}
			if (listObject.has("file")) {
				serverAddresses.put("file", listObject.getString("file"));
				editor.putString("file", listObject.getString("file"));
			}
			if (listObject.has("analytics")) {
				serverAddresses.put("analytics", listObject.getString("analytics"));
				editor.putString("analytics", listObject.getString("analytics"));
			}

			if (listObject.has("pushservice")) {
				serverAddresses.put("pushservice", listObject.getString("pushservice"));
				editor.putString("pushservice", listObject.getString("pushservice"));
			}
			if (listObject.has("push")) {
				serverAddresses.put("push", listObject.getString("push"));
				editor.putString("push", listObject.getString("push"));
			}
			if (listObject.has("m")) {
				serverAddresses.put("m", listObject.getString("m"));
				editor.putString("m", listObject.getString("m"));
			}

			if (listObject.has("usermgr")) {
				serverAddresses.put("usermgr", listObject.getString("usermgr"));
				editor.putString("usermgr", listObject.getString("usermgr"));
			}
			if (listObject.has("upgrade")) {
				serverAddresses.put("upgrade", listObject.getString("upgrade"));
				editor.putString("upgrade", listObject.getString("upgrade"));
			}
			// commit writes synchronously, which here happens on the loader thread.
			editor.commit();
		}
	}

	/**
	 * 从缓存中读取各站点地址。
	 */
	final synchronized void addToMap(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("ServerAddress", 0);
		// Overwrites every known key with the stored copy, so a key never saved becomes "" rather
		// than staying absent.
		serverAddresses.put("sync", sharedPreferences.getString("sync", ""));
		serverAddresses.put("file", sharedPreferences.getString("file", ""));
		serverAddresses.put("analytics", sharedPreferences.getString("analytics", ""));
		serverAddresses.put("analytics", sharedPreferences.getString("analytics", ""));
		serverAddresses.put("pushservice", sharedPreferences.getString("pushservice", ""));
		serverAddresses.put("push", sharedPreferences.getString("push", ""));
		serverAddresses.put("m", sharedPreferences.getString("m", ""));
		serverAddresses.put("usermgr", sharedPreferences.getString("usermgr", ""));
		serverAddresses.put("upgrade", sharedPreferences.getString("upgrade", ""));

	}

}
