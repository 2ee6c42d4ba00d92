package com.selrelia.android.usermgr.internet;

import com.selrelia.android.usermgr.exception.UserMgrException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Posts the encoded message to the user centre over HTTP and returns the encoded response.
 */
public class HttpRequest implements Request {
	private static final int TIMEOUT = 30000;
	private String mUrl;
	private String mBody;

	@Override
	public void init(String url, String body) {
		mUrl = url;
		mBody = body;
	}

	@Override
	public String open() throws UserMgrException {
		if (mBody == null) {
			throw new UserMgrException(UserMgrException.READ_DATA_ERROR, "empty request");
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Charset", "UTF-8");
			byte[] data = mBody.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new UserMgrException(UserMgrException.CONNECT_ERROR_CLIENTPROTOCOL,
						"http " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			String res = new String(buf.toByteArray(), "UTF-8").trim();
			return res.length() == 0 ? null : res;
		} catch (SocketTimeoutException e) {
			throw new UserMgrException(UserMgrException.CONNECT_ERROR_TIMEOUT, e.getMessage());
		} catch (UnknownHostException e) {
			throw new UserMgrException(UserMgrException.CONNECT_ERROR_UNKOWNHOST, e.getMessage());
		} catch (ConnectException e) {
			throw new UserMgrException(UserMgrException.DISCONNECTED, e.getMessage());
		} catch (IOException e) {
			throw new UserMgrException(UserMgrException.CONNECT_ERROR_IO, e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
