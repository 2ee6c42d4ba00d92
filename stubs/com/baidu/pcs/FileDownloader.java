// Stand-in for the storage SDK's downloader (the vendor SDK is not served).
package com.baidu.pcs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class FileDownloader {

	private String accessToken;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/** Saves the server file at remotePath to localPath; a stop asked by the listener gives error -2. */
	public BaiduPCSActionInfo.PCSSimplefiedResponse downloadFile(String remotePath, String localPath,
			BaiduPCSStatusListener listener) {
		return fetch(PCSHttp.url("file", "download", accessToken, "path", remotePath), localPath, listener);
	}

	/** Saves the given server files as one zip archive at localPath. */
	public BaiduPCSActionInfo.PCSSimplefiedResponse batchDownloadFiles(List<String> remotePaths, String localPath,
			BaiduPCSStatusListener listener) {
		StringBuilder paths = new StringBuilder();
		for (String path : remotePaths) {
			paths.append(paths.length() == 0 ? "" : "\n").append(path);
		}
		return fetch(PCSHttp.url("file", "batchdownload", accessToken, "paths", paths.toString()), localPath, listener);
	}

	private BaiduPCSActionInfo.PCSSimplefiedResponse fetch(String url, String localPath, BaiduPCSStatusListener listener) {
		BaiduPCSActionInfo.PCSSimplefiedResponse response = new BaiduPCSActionInfo.PCSSimplefiedResponse();
		File file = new File(localPath);
		try {
			HttpURLConnection conn = PCSHttp.open(url, "GET");
			if (conn.getResponseCode() != 200) {
				PCSHttp.parse(conn, response);
				if (response.errorCode == 0) {
					response.errorCode = conn.getResponseCode();
				}
				return response;
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			boolean finished = BaiduPCSClient.copy(in, out, conn.getContentLengthLong(), listener);
			in.close();
			out.close();
			if (!finished) {
				file.delete();
				response.errorCode = -2;
				response.message = "User stopped downloading";
				return response;
			}
			response.errorCode = 0;
			response.message = "";
		} catch (IOException e) {
			response.errorCode = PCSHttp.ERROR_NETWORK;
			response.message = String.valueOf(e.getMessage());
		}
		return response;
	}
}
