// Stand-in for the storage SDK's sign-in: trades the app account's session for a storage token at the storage server (the vendor SDK is not served).
package com.baidu.oauth;

import com.baidu.pcs.BaiduPCSClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class BaiduOAuth {

	public interface OAuthListener {
		void onComplete(BaiduOAuthResponse response);

		void onException(String message);
	}

	public static class BaiduOAuthResponse {
		private String accessToken;
		private String expiresIn;
		private String refreshToken;

		public String getAccessToken() {
			return accessToken;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public String getExpiresIn() {
			return expiresIn;
		}

		public void setExpiresIn(String expiresIn) {
			this.expiresIn = expiresIn;
		}

		public String getRefreshToken() {
			return refreshToken;
		}

		public void setRefreshToken(String refreshToken) {
			this.refreshToken = refreshToken;
		}
	}

	/** GET {host}/xcloud/1.0/token; null when the server refuses or cannot be reached. */
	public static BaiduOAuthResponse implicitBind(String thirdAccessToken, String devId) {
		try {
			String url = BaiduPCSClient.getHost() + "/xcloud/1.0/token?grant_type=client_credentials&third_access_token="
					+ URLEncoder.encode(thirdAccessToken == null ? "" : thirdAccessToken, "UTF-8")
					+ "&devid=" + URLEncoder.encode(devId == null ? "" : devId, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while (in != null && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			if (json.has("error")) {
				return null;
			}
			BaiduOAuthResponse response = new BaiduOAuthResponse();
			response.setAccessToken(json.optString("access_token"));
			response.setExpiresIn(json.optString("expires_in"));
			response.setRefreshToken(json.optString("refresh_token"));
			return response;
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
}
