// Stand-in for the storage SDK's HTTP layer: talks to the storage server named by "NetDiskHost" in /assets/zalrelor.properties.
package com.baidu.pcs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

class PCSHttp {

	static final int ERROR_NETWORK = -1;
	private static String host;

	/** The system property NetDiskHost, when set, wins over the settings file. */
	static synchronized String host() {
		String override = System.getProperty("NetDiskHost");
		if (override != null) {
			return override;
		}
		if (host == null) {
			Properties props = new Properties();
			try {
				InputStream in = PCSHttp.class.getResourceAsStream("/assets/zalrelor.properties");
				if (in != null) {
					props.load(in);
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			host = props.getProperty("NetDiskHost", "http://127.0.0.1:18083");
		}
		return host;
	}

	static String url(String service, String method, String token, String... params) {
		StringBuilder sb = new StringBuilder(host()).append("/rest/2.0/pcs/").append(service)
				.append("?method=").append(method).append("&access_token=").append(enc(token));
		for (int i = 0; i + 1 < params.length; i += 2) {
			sb.append('&').append(params[i]).append('=').append(enc(params[i + 1]));
		}
		return sb.toString();
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Sends an optional body and parses the JSON answer; an HTTP error carries error_code. */
	static JSONObject call(String url, String method, byte[] body, BaiduPCSActionInfo.PCSSimplefiedResponse status) {
		try {
			HttpURLConnection conn = open(url, method);
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			return parse(conn, status);
		} catch (IOException e) {
			status.errorCode = ERROR_NETWORK;
			status.message = String.valueOf(e.getMessage());
			return null;
		}
	}

	static JSONObject parse(HttpURLConnection conn, BaiduPCSActionInfo.PCSSimplefiedResponse status) throws IOException {
		int code = conn.getResponseCode();
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		String text = in == null ? "" : new String(readAll(in), "UTF-8");
		try {
			JSONObject json = new JSONObject(text);
			if (json.has("error_code")) {
				status.errorCode = json.getInt("error_code");
				status.message = json.optString("error_msg");
				return null;
			}
			status.errorCode = 0;
			status.message = "";
			return json;
		} catch (JSONException e) {
			status.errorCode = code >= 400 ? code : ERROR_NETWORK;
			status.message = text;
			return null;
		}
	}

	static BaiduPCSActionInfo.PCSCommonFileInfo fileInfo(JSONObject o) {
		BaiduPCSActionInfo.PCSCommonFileInfo info = new BaiduPCSActionInfo.PCSCommonFileInfo();
		info.path = o.optString("path");
		info.size = o.optLong("size");
		info.cTime = o.optLong("ctime");
		info.mTime = o.optLong("mtime");
		info.blockList = o.optString("md5");
		info.isDir = o.optInt("isdir") == 1;
		info.hasSubFolder = o.optInt("ifhassubdir") == 1;
		return info;
	}

	static void fillList(JSONObject json, BaiduPCSActionInfo.PCSListInfoResponse response) {
		if (json == null) {
			return;
		}
		JSONArray array = json.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			response.list.add(fileInfo(array.optJSONObject(i)));
		}
	}
}
