package com.miraro.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.miraro.logger.Logger;
import com.miraro.model.data.UpdateAppBean;
import com.miraro.model.data.UpdateAppParser;
import com.miraro.model.data.UpdateItem;
import com.miraro.model.data.UpdateResponse;
import com.miraro.sdk.update.UpdateListener;
import com.miraro.utils.StringUtils;
import com.miraro.utils.SystemUtils;
import com.zalrelor.push.utils.AssetsUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Update check of this application against the update server (the UPDATE_URL system property, else
 * UPDATE_URL in the push settings):
 * asks for the newest version, offers it, downloads it or remembers it as ignored.
 */
public final class UpdateAgent {

	private static final String PREFS = "miraro_update";
	private static final String KEY_IGNORED = "ignored_version";
	private static final String KEY_URL = "download_url";

	private static UpdateAgent sInstance;

	private UpdateAgent() {
	}

	public static synchronized UpdateAgent getInstance() {
		if (sInstance == null) {
			sInstance = new UpdateAgent();
		}
		return sInstance;
	}

	/**
	 * Asks the update server and answers the listener on the calling thread. A version the user
	 * ignored is offered again only when userCheck is true.
	 */
	public void checkUpdate(Context context, boolean userCheck, UpdateListener listener) {
		String pkgName = context.getPackageName();
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		UpdateItem item = new UpdateItem();
		item.setAppAlias(pkgName);
		item.setSwv(version);
		AssetsUtil.setContext(context);
		String url = System.getProperty("UPDATE_URL", AssetsUtil.getString("UPDATE_URL", "http://upgrade.dalvanex.com/AppUpdateServer/"))
				+ "checkUpdateAction?p="
				+ StringUtils.urlEncode(new UpdateAppBean(context).getString("0701", "0002", "", "", item), "utf-8");
		String reply;
		try {
			reply = get(url);
		} catch (IOException e) {
			Logger.info("UpdateAgent checkUpdate()-->" + e);
			listener.onUpdateReturned(2, null);
			return;
		}
		UpdateAppParser parser = new UpdateAppParser(reply);
		UpdateItem update = parser.getmUpdateItem();
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if ("1".equals(parser.getCheckUpdateResult()) && update != null
				&& SystemUtils.checkNeedUpgrade(context, pkgName, update.getmDstVersion())
				&& (userCheck || !update.getmDstVersion().equals(prefs.getString(KEY_IGNORED, "")))) {
			long size = 0;
			try {
				size = Long.parseLong(update.getmSize());
			} catch (NumberFormatException e) {
			}
			prefs.edit().putString(KEY_URL, update.getmDownloadUrl()).commit();
			listener.onUpdateReturned(0, new UpdateResponse(update.getmDstVersion(), size,
					update.getmDescription(), update.getmDownloadUrl()));
		} else {
			listener.onUpdateReturned(1, null);
		}
	}

	/** Downloads the offered version (the download address of the last check). */
	public void download(Context context) {
		String url = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_URL, "");
		if (!TextUtils.isEmpty(url)) {
			openUrl(context, url);
		}
	}

	public void ignoreUpdate(Context context, String version) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_IGNORED, version).commit();
	}

	/** Opens the official site; throws when no browser can show it. */
	public void launchOfficial(Context context) {
		AssetsUtil.setContext(context);
		openUrl(context, AssetsUtil.getString("OFFICIAL_URL", "http://www.dalvanex.com/"));
	}

	private void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
