// Stand-in for the storage SDK's client: each call is one REST request to the storage server (the vendor SDK is not served).
package com.baidu.pcs;

import android.content.Context;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class BaiduPCSClient {

	private String accessToken;

	public BaiduPCSClient() {
	}

	public BaiduPCSClient(Context context, String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** The storage server this client talks to. */
	public static String getHost() {
		return PCSHttp.host();
	}

	/** Lists one folder; by is "name", "time" or "size", order "asc" or "desc". */
	public BaiduPCSActionInfo.PCSListInfoResponse list(String path, String by, String order) {
		BaiduPCSActionInfo.PCSListInfoResponse response = new BaiduPCSActionInfo.PCSListInfoResponse();
		PCSHttp.fillList(PCSHttp.call(PCSHttp.url("file", "list", accessToken, "path", path, "by", by, "order", order),
				"GET", null, response.status), response);
		return response;
	}

	/** Finds files whose name contains key, under path (and its sub folders when recursive). */
	public BaiduPCSActionInfo.PCSListInfoResponse search(String path, String key, boolean recursive) {
		BaiduPCSActionInfo.PCSListInfoResponse response = new BaiduPCSActionInfo.PCSListInfoResponse();
		PCSHttp.fillList(PCSHttp.call(PCSHttp.url("file", "search", accessToken, "path", path, "wd", key,
				"re", recursive ? "1" : "0"), "GET", null, response.status), response);
		return response;
	}

	public BaiduPCSActionInfo.PCSQuotaResponse quota() {
		BaiduPCSActionInfo.PCSQuotaResponse response = new BaiduPCSActionInfo.PCSQuotaResponse();
		JSONObject json = PCSHttp.call(PCSHttp.url("quota", "info", accessToken), "GET", null, response.status);
		if (json != null) {
			response.total = json.optLong("quota");
			response.used = json.optLong("used");
		}
		return response;
	}

	public BaiduPCSActionInfo.PCSFileInfoResponse makeDir(String path) {
		BaiduPCSActionInfo.PCSFileInfoResponse response = new BaiduPCSActionInfo.PCSFileInfoResponse();
		JSONObject json = PCSHttp.call(PCSHttp.url("file", "mkdir", accessToken, "path", path), "POST", new byte[0], response.status);
		if (json != null) {
			response.commonFileInfo = PCSHttp.fileInfo(json);
		}
		return response;
	}

	public BaiduPCSActionInfo.PCSSimplefiedResponse deleteFile(String path) {
		BaiduPCSActionInfo.PCSSimplefiedResponse response = new BaiduPCSActionInfo.PCSSimplefiedResponse();
		PCSHttp.call(PCSHttp.url("file", "delete", accessToken, "path", path), "POST", new byte[0], response);
		return response;
	}

	public BaiduPCSActionInfo.PCSSimplefiedResponse deleteFiles(List<String> paths) {
		BaiduPCSActionInfo.PCSSimplefiedResponse response = new BaiduPCSActionInfo.PCSSimplefiedResponse();
		response.errorCode = 0;
		for (String path : paths) {
			BaiduPCSActionInfo.PCSSimplefiedResponse one = deleteFile(path);
			if (one.errorCode != 0) {
				return one;
			}
		}
		return response;
	}

	public BaiduPCSActionInfo.PCSThumbnailResponse thumbnail(String path, int quality, int width, int height) {
		BaiduPCSActionInfo.PCSThumbnailResponse response = new BaiduPCSActionInfo.PCSThumbnailResponse();
		try {
			HttpURLConnection conn = PCSHttp.open(PCSHttp.url("thumbnail", "generate", accessToken, "path", path,
					"quality", String.valueOf(quality), "width", String.valueOf(width), "height", String.valueOf(height)), "GET");
			if (conn.getResponseCode() == 200) {
				byte[] data = PCSHttp.readAll(conn.getInputStream());
				response.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				response.status.errorCode = 0;
			} else {
				PCSHttp.parse(conn, response.status);
			}
		} catch (IOException e) {
			response.status.errorCode = PCSHttp.ERROR_NETWORK;
			response.status.message = String.valueOf(e.getMessage());
		}
		return response;
	}

	/**
	 * Sends the file's bytes to target. A listener that stops the transfer gets error -1 with the
	 * message "User stopped uploading".
	 */
	public BaiduPCSActionInfo.PCSFileInfoResponse uploadFile(String localPath, String target,
			BaiduPCSStatusListener listener, BaiduPCSActionInfo.PCSUploadSameNameFile sameName) {
		BaiduPCSActionInfo.PCSFileInfoResponse response = new BaiduPCSActionInfo.PCSFileInfoResponse();
		File file = new File(localPath);
		try {
			HttpURLConnection conn = PCSHttp.open(PCSHttp.url("file", "upload", accessToken, "path", target,
					"ondup", sameName == BaiduPCSActionInfo.PCSUploadSameNameFile.rename ? "newcopy" : "overwrite"), "POST");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(file.length());
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			boolean stopped = !copy(in, out, file.length(), listener);
			in.close();
			if (stopped) {
				conn.disconnect();
				response.status.errorCode = -1;
				response.status.message = "User stopped uploading";
				return response;
			}
			out.close();
			JSONObject json = PCSHttp.parse(conn, response.status);
			if (json != null) {
				response.commonFileInfo = PCSHttp.fileInfo(json);
			}
		} catch (IOException e) {
			response.status.errorCode = PCSHttp.ERROR_NETWORK;
			response.status.message = String.valueOf(e.getMessage());
		}
		return response;
	}

	/** Copies total bytes, reporting progress; false when the listener asked to stop. */
	static boolean copy(InputStream in, OutputStream out, long total, BaiduPCSStatusListener listener) throws IOException {
		byte[] buf = new byte[8192];
		long done = 0;
		long last = 0;
		int n;
		while ((n = in.read(buf)) > 0) {
			if (listener != null && !listener.toContinue()) {
				return false;
			}
			out.write(buf, 0, n);
			done += n;
			long now = System.currentTimeMillis();
			if (listener != null && done < total && now - last >= listener.progressInterval()) {
				last = now;
				listener.onProgress(done, total);
			}
		}
		if (listener != null) {
			listener.onProgress(done, total);
		}
		return true;
	}
}
