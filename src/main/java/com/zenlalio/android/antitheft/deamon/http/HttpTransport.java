/*
 * Sends HTTP requests with Apache HttpClient and returns the response body as a string or writes
 * it to a file. Every request method first builds a new client through createHttpClient, which
 * reads the timeout fields, the mobile proxy setting and mClientParameterMap at that moment, so
 * setters and addClientParameter must be called before the request starts. postForm and
 * downLoadFileByGet send through tryPost; post runs its own retry loop with longer pauses. After
 * the body is read, each method shuts down the client's connection manager and drops mHeadMap, so
 * headers must be added again for every request. cancel() may be called from another thread: it
 * sets the flag that checkCancel tests between steps and shuts down the current client.
 */
package com.zenlalio.android.antitheft.deamon.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.text.TextUtils;

import com.miraro.utils.Base64;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.util.CommonUtil;
import com.zenlalio.android.antitheft.deamon.util.FileUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpTransport {

	private static final String TAG = "HttpTransport";

	public static final String PROP_ACCEPT_ENCODING = "Accept-Encoding";
	public static final String PROP_CONTENT_ENCODING = "Content-Encoding";
	public static final String COMPRESSION_TYPE_GZIP = "gzip";
	public static final String COMPRESSION_TYPE_ZLIB = "deflate";

	/**
	 * Two minutes in milliseconds (2 * 60 * 1000 = 120000), used as the default for both the
	 * connect timeout and the read timeout.
	 */
	private static final int TIME_OUT = 2 * 60 * 1000;
	private static final int HTTP_PORT = 80;
	private static final int HTTPS_PORT = 443;

	NetworkInfoImpl networkInfoImpl;
	private String className;

	private HttpClient httpClient;

	private static boolean useStream = true;
	private int mReadOutTime;
	private int mConnectOutTime;
	private boolean mIsContentGzip;
	private boolean mIsContentBase64;
	private Map<String, String> mHeadMap;
	/**
	 * Number of attempts, not extra retries: tryPost and post each make at most this many
	 * requests, default 3.
	 */
	private int mRetryCount;

	private int mUploadFileRetryCount;

	/**
	 * Set by cancel() and reset to false at the start of postForm and post; checkCancel throws
	 * IllegalStateException while it is true.
	 */
	private boolean isCancel;

	/**
	 * Status of the last attempt. tryPost resets it to 0 before its loop, and post copies its
	 * local status here after the loop, so 0 means no response arrived.
	 */
	private int responseCode = 0;
	private static boolean isBreakpoint = false;
	private Map<String, String> mClientParameterMap;

	private boolean isPuttingContentToFile = false;

	private Context mContext;

	/**
	 * The simple name of clazz only labels log messages. Gzip is on by default and base64 is off,
	 * because the boolean field keeps its default false.
	 */
	public HttpTransport(Context context, Class<?> clazz) {
		this.mContext = context;

		mReadOutTime = TIME_OUT;
		mConnectOutTime = TIME_OUT;
		mIsContentGzip = true;
		mRetryCount = 3;
		mUploadFileRetryCount = 4;
		className = clazz.getSimpleName();
		isCancel = false;
		networkInfoImpl = new NetworkInfoImpl(mContext);
	}

	/**
	 * Stores the caller's map itself, not a copy. A finished request calls clear() on it, which
	 * also empties the caller's map.
	 */
	public void addHeaders(Map<String, String> headMap) {
		mHeadMap = headMap;
	}

	/**
	 * 来设置读取数据超时
	 *
	 * @param readOutTime
	 */
	public void setReadTimeOut(int readOutTime) {
		// Value in milliseconds. It only affects clients built after the call, and zero or a
		// negative value leaves the HttpClient default in place.
		mReadOutTime = readOutTime;
	}

	/**
	 * 设置连接超时
	 *
	 * @param connectOutTime
	 */
	public void setConnectTimeOut(int connectOutTime) {
		// Value in milliseconds. As with the read timeout, createHttpClient applies it only when
		// it is greater than zero.
		mConnectOutTime = connectOutTime;
	}

	/**
	 * 是否压缩上传文本内容
	 *
	 * @return
	 */
	public boolean ismIsContentGzip() {
		return mIsContentGzip;
	}

	/**
	 * 设置是否压缩上传的文本内容，默认是压缩的,如果不压缩是指整个request body都不压缩
	 *
	 * @param isContentGzip
	 */
	public void setIsContentGzip(boolean isContentGzip) {
		mIsContentGzip = isContentGzip;
	}

	/**
	 * 是否进行base64编码
	 *
	 * @param isContentBase64
	 */
	public void setIsContentBase64(boolean isContentBase64) {
		mIsContentBase64 = isContentBase64;
	}

	/**
	 * 设置访问次数
	 *
	 * @param count
	 */
	private void setConnectionCount(int count) {
		mRetryCount = count;
	}

	/**
	 * 设置上传文件的重试次数
	 *
	 * @param count
	 */
	public void setUploadFileRetryCount(int count) {
		mUploadFileRetryCount = count;
	}

	/**
	 * After a failed request this holds the last non-200 status, or 0 if no attempt got a
	 * response.
	 */
	public int getLastResponseCode() {
		return responseCode;
	}

	/**
	 * Posts the form pairs as a UTF-8 url-encoded body, with the retries of tryPost, and returns
	 * the body text.
	 */
	public String postForm(List<NameValuePair> nvps, String url)
			throws Exception {
		isCancel = false;
		httpClient = createHttpClient();
		// ServerHosts.map rewrites the URL before the request is built; the log line shows the URL
		// as passed in.
		HttpPost post = new HttpPost(ServerHosts.map(url));
		Log.i(TAG, "target url=" + url);
		HttpEntity entity = null;
		try {
			// 设置编码utf-8
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(nvps, "utf-8");
			post.setEntity(uefe);
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, "postForm exception" + e);
			throw new Exception(e);
		}
		// Each entry of mHeadMap becomes an extra request header; with no map set, no extra
		// headers are sent.
		if (mHeadMap != null) {
			Set<String> keys = mHeadMap.keySet();
			if (keys != null) {
				Iterator<String> iterator = keys.iterator();
				if (iterator != null) {
					while (iterator.hasNext()) {
						String key = iterator.next();
						String value = mHeadMap.get(key);
						post.addHeader(key, value);
					}
				}
			}
		}
		HttpResponse response;
		try {
			// The client is shut down here because a failed tryPost never reaches the finally
			// block below.
			response = tryPost(httpClient, post);
		} catch (Exception e) {
			close(httpClient);
			throw e;
		}
		// Stops here if cancel() ran on another thread while the request was in flight.
		checkCancel();
		if (response != null) {
			entity = response.getEntity();
			printHeader(response.getAllHeaders());
		}
		StringBuffer sb = new StringBuffer();
		if (entity == null) {
			throw new IOException("post entity == null");
		}

		InputStream instream = entity.getContent();
		String contentEncodingValue = null;
		// 字符输输入流对象
		BufferedReader br = null;

		try {
			// Any failure reading the encoding header is ignored and leaves the value null, so the
			// body is then read as plain text.
			if (entity != null && entity.getContentEncoding() != null) {
				contentEncodingValue = entity.getContentEncoding().getValue();
			}
		} catch (Exception e) {
		}
		try {
			String line = "";
			if (COMPRESSION_TYPE_GZIP.equals(contentEncodingValue)) {
				br = new BufferedReader(new InputStreamReader(
						new GZIPInputStream(instream), "utf-8"));
			} else {
				// With no gzip encoding the reader uses the platform default charset, while the
				// gzip branch uses UTF-8.
				br = new BufferedReader(new InputStreamReader(instream));
			}
			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			while ((line = br.readLine()) != null) {
				sb.append(line + "");
			}
		} finally {
			if (br != null) {
				br.close();
			}
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException ex) {
					Log.e(TAG, className + "post IOException: instream.close()",
							ex);
				}
			}
			// Runs whether reading succeeded or failed, so the client is never reused after this
			// request.
			close(httpClient);
		}

		if (mHeadMap != null) {
			mHeadMap.clear();
			mHeadMap = null;
		}
		if (mClientParameterMap != null) {
			mClientParameterMap.clear();
			mClientParameterMap = null;
		}
		checkCancel();
		return sb.toString();
	}

	/**
	 * Posts requestString as a binary body, gzipped when mIsContentGzip is set and also
	 * base64-encoded when mIsContentBase64 is set. On a 200 response it returns the body text,
	 * decoded back through decodeUnzip when base64 is on.
	 */
	public String post(String requestString, String postUrl) throws Exception {
		isCancel = false;
		httpClient = createHttpClient();
		HttpPost post = new HttpPost();

		byte[] content = null;

		// setHeader also sets the request URI, so the post has no target before this call.
		boolean isGzipHeader = setHeader(post, postUrl);
		if (isGzipHeader) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The gzip stream is closed before toByteArray so that its trailer is written into
			// bos.
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(requestString.getBytes("utf-8"));
			gzip.close();
			bos.flush();
			// Base64 is applied only to gzipped content. Without gzip the flag only changes how
			// the response is read below.
			if (mIsContentBase64) {
				content = Base64.encodeBase64(bos.toByteArray()); // base64编码
			} else {
				content = bos.toByteArray();
			}
			bos.close();
		} else {
			content = requestString.getBytes("utf-8");
		}

		HttpEntity entity = null;
		String retLine = null;
		int retCode = 0;
		ByteArrayInputStream byteInputStream = null;
		Exception ex = null;
		HttpResponse response = null;

		// With the default of 3: the first failure leaves connCount at 2 and sleeps 10 s, the
		// second leaves 1 and sleeps 30 s, and the third leaves 0 and ends the loop with no sleep.
		int connCount = mRetryCount;
		while (retCode != HttpStatus.SC_OK && connCount > 0) {
			try {
				Log.d(TAG, "post info length is: " + content.length);
				// A new stream is built for each attempt because the previous attempt has already
				// read the old one to its end.
				byteInputStream = new ByteArrayInputStream(content);
				InputStreamEntity reqEntity = new InputStreamEntity(
						byteInputStream, content.length);

				reqEntity.setContentType("binary/octet-stream");
				post.setEntity(reqEntity);
				// An IllegalStateException from a cancel lands in the generic catch, which breaks
				// the loop. Because retCode is then not 200, the exception is rethrown below.
				checkCancel();
				if (httpClient != null) {
					response = httpClient.execute(post);
				}
				retCode = response.getStatusLine().getStatusCode();

				retLine = response.getStatusLine().toString();

				if (retCode != HttpStatus.SC_OK) {
					// Reading the rest of a non-200 body releases the connection so the next
					// attempt can use it.
					consumeResponse(response);
					Log.e(TAG, " post: SocketTimeoutException " + connCount
							+ " retCode: " + retCode + " className is: "
							+ className + " retLines " + retLine);
					connCount--;
					if (connCount == 2) {
						Thread.sleep(10000);
					} else if (connCount == 1) {
						Thread.sleep(30000);
					}
				}
			} catch (SocketTimeoutException e) {
				ex = e;
				Log.e(TAG, className + " post: SocketTimeoutException "
						+ connCount + ex.fillInStackTrace());
				connCount--;
				if (connCount == 2) {
					Thread.sleep(10000);
				} else if (connCount == 1) {
					Thread.sleep(30000);
				}
			} catch (IOException e) {
				ex = e;
				Log.e(TAG, className + " post: IOException " + connCount
						+ ex.fillInStackTrace());
				connCount--;
				if (connCount == 2) {
					Thread.sleep(10000);
				} else if (connCount == 1) {
					Thread.sleep(30000);
				}
			} catch (Exception e) {
				ex = e;
				Log.e(TAG, "try post exception retCode is: " + retCode, ex);
				break;
			}
		}
		responseCode = retCode;
		// The last caught exception takes precedence. With no exception, the message is built from
		// the status line, e.g. "HTTP/1.1 500 Internal Server Error  retCode: 500".
		if (retCode != HttpStatus.SC_OK) {
			close(httpClient);
			if (ex != null) {
				throw ex;
			} else {
				throw new Exception(retLine + "  retCode: " + retCode);
			}
		}
		checkCancel();
		if (response != null) {
			entity = response.getEntity();
			printHeader(response.getAllHeaders());
		}
		StringBuffer sb = new StringBuffer();
		if (entity == null) {
			throw new IOException("post entity == null");
		}

		InputStream instream = entity.getContent();
		String contentEncodingValue = null;
		try {
			// When the response has no Content-Encoding, getContentEncoding returns null, so the
			// resulting exception is logged and the value stays null.
			contentEncodingValue = entity.getContentEncoding().getValue();
		} catch (Exception e) {
			Log.d(TAG, "post entity getContentEncoding exception: " + e);
		}
		// 字符输输入流对象
		BufferedReader br = null;

		try {
			String line = "";
			if (COMPRESSION_TYPE_GZIP.equals(contentEncodingValue)) {
				br = new BufferedReader(new InputStreamReader(
						new GZIPInputStream(instream), "utf-8"));
			} else {
				br = new BufferedReader(new InputStreamReader(instream));
			}
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			if (br != null) {
				br.close();
			}
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException closeEx) {
					Log.e(TAG, className + "post IOException: instream.close()",
							closeEx);
				}
			}
			close(httpClient);
		}

		if (mHeadMap != null) {
			mHeadMap.clear();
			mHeadMap = null;
		}
		if (mClientParameterMap != null) {
			mClientParameterMap.clear();
			mClientParameterMap = null;
		}
		checkCancel();
		// In base64 mode the response body is expected to be base64 text of gzipped UTF-8.
		// decodeUnzip returns null if decoding fails.
		if (mIsContentBase64) {
			return decodeUnzip(sb.toString().getBytes());
		}
		return sb.toString();
	}

	/**
	 * Base64 decode和ungzip
	 *
	 * @param value
	 * @return
	 */
	private String decodeUnzip(byte[] value) {
		// Any failure is logged and turned into null rather than thrown. The log shows the array
		// reference, not its bytes.
		try {
			// Base64 decode
			byte[] decodeValue = Base64.decodeBase64(value);
			// unzip
			byte[] gzip = CommonUtil.ungz(decodeValue);
			String content = null;
			try {
				content = new String(gzip, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "[value:" + value
						+ "] decode and ungzip failed(UnsupportedEncodingException)", e);
			}
			return content;
		} catch (Exception e) {
			Log.e(TAG, "[value:" + value + "] decode and ungzip failed(Exception)", e);
			return null;
		}
	}

	/**
	 * Create HttpClient object using http.connection.timeout and http.socket.timeout
	 * parameters
	 * 
	 * @return
	 */
	public DefaultHttpClient createHttpClient() {
		// Fresh parameters are built for every client, so each request picks up the current
		// timeouts, proxy and client parameters.
		HttpParams params = new BasicHttpParams();
		if (mConnectOutTime > 0) {
			HttpConnectionParams.setConnectionTimeout(params, mConnectOutTime);// 连接超时时间
		}
		if (mReadOutTime > 0) {
			HttpConnectionParams.setSoTimeout(params, mReadOutTime);// 读取超时时间
		}
		// Socket buffer of 64 KiB (65536 bytes).
		HttpConnectionParams.setSocketBufferSize(params, 65536);
		HttpClientParams.setRedirecting(params, true);// 允许重定向

		// Only plain http on port 80 is registered with this connection manager.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), HTTP_PORT));
		ClientConnectionManager manager = new ThreadSafeClientConnManager(
				params, schemeRegistry);

		// The system proxy is applied only on a mobile connection that reports a proxy host; an
		// empty host leaves the client without a proxy.
		if (isBobileConnection(mContext)) {
			final String proxyHost = Proxy.getHost(mContext);
			if (!TextUtils.isEmpty(proxyHost)) {
				final int proxyPort = Proxy.getPort(mContext);
				// 设置代理
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(
						proxyHost, proxyPort));
			}
		}

		// The caller's entries are set after the built-in parameters, so a key with the same name
		// replaces the built-in value.
		if (mClientParameterMap != null) {
			Set<String> keys = mClientParameterMap.keySet();
			if (keys != null) {
				Iterator<String> iterator = keys.iterator();
				if (iterator != null) {
					while (iterator.hasNext()) {
						String key = iterator.next();
						String value = mClientParameterMap.get(key);
						params.setParameter(key, value);
					}
				}
			}
		}
		// Disable the "Expect: 100-Continue" handshake
		HttpProtocolParams.setUseExpectContinue(params, false);
		DefaultHttpClient httpClient = new DefaultHttpClient(manager, params);
		// postForm and post clear the flag before calling here, so for them this throws only if
		// cancel() ran during construction.
		checkCancel();
		return httpClient;
	}

	public void addClientParameter(Map<String, String> parameterMap) {
		mClientParameterMap = parameterMap;
	}

	/**
	 * 是否是移动网络或者联通wap 2.0
	 *
	 * @return
	 */
	private boolean isBobileConnection(Context context) {
		// True when the active network's type name contains MOBILE and its extra info is not
		// "ctwap". No active network, or any exception such as a missing service, gives false.
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null) {
				return false;
			}
			// 是否是ctwap，针对cm或者cu的wap2.0
			if ((info.getTypeName().toUpperCase().contains("MOBILE"))
					&& (!"ctwap".equalsIgnoreCase(info.getExtraInfo()))) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Stops the caller once cancel() has been called during this request.
	 */
	private void checkCancel() {
		if (isCancel) {
			throw new IllegalStateException("the connect is cancel");
		}
	}

	/**
	 * Shutting down the manager closes every connection it holds; the client cannot make further
	 * requests afterwards.
	 */
	private void close(HttpClient client) {
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Drains the entity so its connection goes back to the manager; a failure to drain is only
	 * logged.
	 */
	private void consumeResponse(HttpResponse response) {
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			try {
				entity.consumeContent();
			} catch (IOException e) {
				Log.e(TAG, className + " consumeContent IOException", e);
			}
		}
	}

	/**
	 * Runs the request up to mRetryCount times until a 200 arrives, pausing 2 s after the first
	 * failure and 10 s after the second. Returns the 200 response with its body unread, writes
	 * each status into responseCode, and throws the last exception or a status-line message
	 * otherwise.
	 */
	public HttpResponse tryPost(HttpClient httpClient, HttpUriRequest post)
			throws Exception {
		HttpResponse response = null;
		String retLine = null;
		responseCode = 0;
		Exception ex = null;

		int connCount = mRetryCount;
		while (responseCode != HttpStatus.SC_OK && connCount > 0) {
			// This check sits outside the try block, so a cancel escapes the loop as
			// IllegalStateException instead of being counted as a failed attempt.
			checkCancel();
			try {
				Log.i(TAG, "req remainder count = " + connCount);
				response = httpClient.execute(post);
				responseCode = response.getStatusLine().getStatusCode();
				retLine = response.getStatusLine().toString();
				if (responseCode != HttpStatus.SC_OK) {
					consumeResponse(response);
					Log.e(TAG, "post: SocketTimeoutException " + connCount
							+ " retCode: " + responseCode);
					connCount--;
					if (connCount == 2) {
						Thread.sleep(2000);
					} else if (connCount == 1) {
						Thread.sleep(10000);
					}
				}
			} catch (SocketTimeoutException e) {
				ex = e;
				Log.e(TAG, className + " post: SocketTimeoutException "
						+ connCount + ex.fillInStackTrace());
				connCount--;
				if (connCount == 2) {
					Thread.sleep(2000);
				} else if (connCount == 1) {
					Thread.sleep(10000);
				}
			} catch (IOException e) {
				ex = e;
				Log.e(TAG, className + " post: IOException " + connCount
						+ ex.fillInStackTrace());
				connCount--;
				if (connCount == 2) {
					Thread.sleep(2000);
				} else if (connCount == 1) {
					Thread.sleep(10000);
				}
			} catch (Exception e) {
				ex = e;
				Log.e(TAG, "try post exception retCode is: " + responseCode, ex);
				break;
			}
		}
		if (responseCode != HttpStatus.SC_OK) {
			if (ex != null) {
				throw ex;
			} else {
				throw new Exception(retLine + "  retCode: " + responseCode);
			}
		}
		return response;
	}

	/**
	 * 设置请求头，设置是否压缩
	 * 
	 * @param post
	 * @param postUrl
	 * @return
	 * @throws URISyntaxException
	 */
	private boolean setHeader(HttpRequestBase post, String postUrl)
			throws URISyntaxException {
		// Sets the URI and the encoding headers and reports whether the body must be gzipped; the
		// caller does the compressing.
		boolean isGzipHeader;
		if (!mIsContentGzip) {
			// With gzip off, both encoding headers are still sent, but with empty values.
			post.addHeader(PROP_ACCEPT_ENCODING, "");
			post.addHeader(PROP_CONTENT_ENCODING, "");
			// Both branches pass false to composeUrl, so the query always carries code=none.
			post.setURI(new URI(ServerHosts.map(composeUrl(postUrl, false))));
			isGzipHeader = false;
		} else {
			post.addHeader(PROP_ACCEPT_ENCODING, COMPRESSION_TYPE_GZIP);
			post.addHeader(PROP_CONTENT_ENCODING, COMPRESSION_TYPE_GZIP);
			post.setURI(new URI(ServerHosts.map(composeUrl(postUrl, false))));
			isGzipHeader = true;
		}
		// An empty Cookie header is added to every post.
		post.addHeader("Cookie", "");
		if (mHeadMap != null) {
			Iterator<Entry<String, String>> iterator = mHeadMap.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Entry<String, String> elem = iterator
						.next();
				// addHeader appends, so a name that is already set, such as Content-Encoding, is
				// sent twice rather than replaced.
				post.addHeader(elem.getKey(), elem.getValue());
			}
		}
		return isGzipHeader;
	}

	private String composeUrl(String postUrl, boolean isEncode) {
		NetworkInfoImpl networkInfoImpl = new NetworkInfoImpl(mContext);
		String code;
		if (isEncode) {
			code = "&code=gzip&nt=" + networkInfoImpl.getNetworkAccess();
		} else {
			code = "&code=none&nt=" + networkInfoImpl.getNetworkAccess();
		}
		if (postUrl.contains("?")) {
			postUrl = postUrl + code;
		} else {
			Log.e(TAG, "before composeUrl url is: " + postUrl);
			postUrl = postUrl + "?business=none" + code;
		}
		return postUrl;
	}

	/**
	 * 取消连接
	 */
	public void cancel() {
		// The flag is set before the shutdown, so a request that loses its connection here also
		// fails its next checkCancel. The field is set to null so the client is not shut down
		// twice.
		isCancel = true;
		if (httpClient != null) {
			Log.i(TAG, "------------Httpclient shutDown cancel httpClient" + httpClient
					+ " className =" + className);
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	private void printHeader(Header[] headers) {
		if (headers != null && headers.length > 0) {
			int len = headers.length;
			StringBuilder sb = new StringBuilder();
			sb.append("req response header is: ");
			for (int i = 0; i < len; i++) {
				sb.append(" key=");
				sb.append(headers[i].getName());
				sb.append(" value=");
				sb.append(headers[i].getValue());
			}
		}
	}

	/**
	 * Downloads the URL with GET through tryPost's retries, gunzips the body if the server says
	 * gzip, writes it to path through FileUtil, and returns the written file's path.
	 */
	public String downLoadFileByGet(String postUrl, String path)
			throws Exception {
		String fliePath = null;
		HttpEntity entity = null;
		httpClient = createHttpClient();
		HttpGet get = new HttpGet(ServerHosts.map(postUrl));
		HttpResponse response = null;
		try {
			// tryPost accepts any HttpUriRequest, so the same retry loop serves this GET.
			response = tryPost(httpClient, get);
		} catch (ClientProtocolException e) {
			Log.e(TAG, "downLoadFileByGet httpClient.execute ClientProtocolException ", e);
			e.printStackTrace();
			close(httpClient);
			throw new ClientProtocolException();
		} catch (IOException e) {
			Log.e(TAG, "downLoadFileByGet httpClient.execute e ", e);
			close(httpClient);
			throw new Exception(e);
		} catch (Exception e) {
			close(httpClient);
			throw e;
		}

		if (response != null) {
			entity = response.getEntity();
			printHeader(response.getAllHeaders());
		}

		if (entity == null) {
			throw new IOException(
					"downLoadFileByGet response entity is null postUrl = "
							+ postUrl);
		}

		InputStream instream = entity.getContent();
		String contentEncodingValue = null;

		try {
			contentEncodingValue = entity.getContentEncoding().getValue();
		} catch (Exception e) {
			Log.i(TAG, "downloadFile: " + e);
		}

		File f = null;
		try {
			// Cancellation is checked before and after the file is written. The finally block
			// still closes the stream and shuts down the client when either check throws.
			checkCancel();
			if (COMPRESSION_TYPE_GZIP.equals(contentEncodingValue)) {
				f = FileUtil.putContentToFile(path, new GZIPInputStream(
						instream));
			} else {
				f = FileUtil.putContentToFile(path, instream);
			}

			checkCancel();
		} finally {
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException ex) {
					Log.e(TAG, className + "post IOException: instream.close()",
							ex);
				}
			}
			close(httpClient);
		}

		// Only the header map is cleared here; any client parameter map stays set for the next
		// request.
		if (mHeadMap != null) {
			mHeadMap.clear();
			mHeadMap = null;
		}

		if (f != null) {
			fliePath = f.toString();
		}

		Log.e(TAG, "downLoadFileByGet File = " + f.toString());
		return fliePath;
	}

}
