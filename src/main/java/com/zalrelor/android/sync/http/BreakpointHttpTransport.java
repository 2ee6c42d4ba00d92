/*
 * Sends a local file to a URL as a series of ranged HTTP POST chunks and writes the server's
 * reply, which may arrive in several 206 parts, into a local file. post() builds one HttpClient
 * and keeps it in a volatile field. It runs upload() and then download() with that client and
 * shuts the client down at the end. cancel() can set a flag and shut the client down from another
 * thread, and checkCancel() turns that flag into a SyncException at several points. Headers,
 * timeouts, client parameters and the gzip switch are read when the client and each request are
 * built, so they must be set before post().
 */
package com.zalrelor.android.sync.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.util.FileUtil;
import com.zalrelor.android.sync.util.GZipUtil;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncListener;
import com.gallavio.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class BreakpointHttpTransport {

	private final static String TAG = "HttpTransport";
	public static final String PROP_CONTENT_ENCODING = "Content-Encoding";
	public static final String PROP_ACCEPT_ENCODING = "Accept-Encoding";
	public static final String COMPRESSION_TYPE_ZLIB = "deflate";
	public static final String COMPRESSION_TYPE_GZIP = "gzip";
	/**
	 * Stored by reference, not copied, so later changes to the caller's map show up in requests
	 * built afterwards by createHttpPost.
	 */
	private Map<String, String> mHeadMap;
	/**
	 * Copied into the HttpParams each time createHttpClient runs, after the built-in settings.
	 */
	private Map<String, String> mClientParameterMap;
	private Context mContext;
	private int mReadOutTime;
	private int mConnectOutTime;
	private boolean mIsContentGzip;
	@SuppressWarnings("unused")
	private int mRetryCount;
	private static final int HTTPS_PORT = 443;
	private static final int HTTP_PORT = 80;
	/**
	 * Two minutes in milliseconds, the default for both connect and read timeouts;
	 * createHttpClient skips a timeout set to zero or below, leaving the library default.
	 */
	private static final int TIME_OUT = 120000;
	private String className;
	/**
	 * Volatile because cancel() may null it from another thread while post() is using it.
	 */
	private volatile HttpClient httpClient;
	/**
	 * Nothing in this class clears the flag, so once cancel() has run, any later call that reaches
	 * checkCancel() on this instance throws.
	 */
	private volatile boolean isCancel;

	public BreakpointHttpTransport(Context ctx, Class<?> classParams) {
		this.mContext = ctx;
		this.mReadOutTime = TIME_OUT;
		this.mConnectOutTime = TIME_OUT;
		this.mIsContentGzip = true;
		this.mRetryCount = 3;
		className = classParams.getSimpleName();
		isCancel = false;
	}

	public void addHeaders(Map<String, String> headMap) {
		this.mHeadMap = headMap;
	}

	public void setReadTimeOut(int outtime) {
		mReadOutTime = outtime;
	}

	public void setConnectTimeOut(int outtime) {
		mConnectOutTime = outtime;
	}

	public boolean ismIsContentGzip() {
		return mIsContentGzip;
	}

	public void setIsContentGzip(boolean mIsContentGzip) {
		this.mIsContentGzip = mIsContentGzip;
	}
	@SuppressWarnings("unused")
	private void setConnectionCount(int retryCount) {
		mRetryCount = retryCount;
	}

	/**
	 * Stays 0 until a post() gets through download().
	 */
	private int responseCode = 0;

	public int getLastResponseCode() {
		return responseCode;
	}

	/**
	 * Opens the file in append mode, so successive 206 parts pile up in the same file; the cancel
	 * flag is checked only before and after the copy loop, not between reads.
	 */
	private File putContentToFile(String filePath, InputStream is) throws Exception {

		File fileContent = new File(filePath);
		if (!fileContent.exists()) {
			try {
				fileContent.createNewFile();
			} catch (IOException e) {
				Log.error(TAG, "putContentToFile Exception" + e);
				throw new Exception(e);
			}
		}

		OutputStream os = null;

		int bufferSize = 1024 * 512;

		try {
			os = new FileOutputStream(fileContent, true);
			byte[] data = new byte[bufferSize];
			int len;
			checkCancel();
			Log.info(TAG, "------------------------------read response start-------------");
			while ((len = is.read(data, 0, data.length)) != -1) {
				os.write(data, 0, len);
			}
			Log.info(TAG, "------------------------------read response end-------------");
			checkCancel();
		} catch (Exception e) {
			Log.error(TAG, "putContentToFile Exception1" + e);
			// A SyncException from checkCancel() is wrapped here as well; post() re-checks the
			// flag so cancellation still comes out as a SyncException.
			throw new Exception(e);
		} finally {
			if (os != null) {
				try {
					os.flush();
					os.close();
				} catch (IOException e) {
					Log.error(TAG, "putContentToFile finally IOException" + e);
					throw new Exception(e);
				}
			}
		}
		return fileContent;

	}

	/**
	 * Applies timeouts, a 64 KB socket buffer, redirect following, and plain and SSL schemes on
	 * ports 80 and 443; it may also add a proxy and the caller's parameters.
	 */
	public DefaultHttpClient createHttpClient() {

		HttpParams params = new BasicHttpParams();
		if (mConnectOutTime > 0)
			HttpConnectionParams.setConnectionTimeout(params, mConnectOutTime);
		if (mReadOutTime > 0)
			HttpConnectionParams.setSoTimeout(params, mReadOutTime);
		HttpConnectionParams.setSocketBufferSize(params, 64 * 1024);
		HttpClientParams.setRedirecting(params, true);
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), HTTP_PORT));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), HTTPS_PORT));
		ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);
		// The system proxy is used only on a mobile connection that isBobileConnection accepts,
		// and only when the proxy host is non-empty.
		if (isBobileConnection(mContext)) {
			String host = Proxy.getHost(mContext);
			if (!TextUtils.isEmpty(host)) {
				int port = Proxy.getPort(mContext);
				HttpHost httpHost = new HttpHost(host, port);
				params.setParameter("http.route.default-proxy", httpHost);
			}
		}
		// Applied after the built-in settings, so a key with the same name replaces the value set
		// above.
		if (mClientParameterMap != null) {
			Set<String> keys = mClientParameterMap.keySet();
			if (keys != null) {
				Iterator<String> it = keys.iterator();
				if (it != null) {
					while (it.hasNext()) {
						String key = it.next();
						params.setParameter(key, mClientParameterMap.get(key));
					}
				}
			}
		}
		// Turned off so each chunk body is sent at once instead of waiting for a 100 Continue
		// reply.
		HttpProtocolParams.setUseExpectContinue(params, false);
		DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, params);
		Log.error(TAG, "------------Httpclient create " + "httpClient = " + httpClient + " className = " + className);
		checkCancel();
		return httpClient;
	}

	public void addClientParameter(Map<String, String> paraMap) {
		this.mClientParameterMap = paraMap;
	}

	/**
	 * True only when there is an active network whose type name contains "MOBILE" and whose extra
	 * info is not "ctwap", ignoring case; Wi-Fi or no active network gives false.
	 */
	private boolean isBobileConnection(Context ctx) {
		ConnectivityManager connManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = connManager.getActiveNetworkInfo();

		if (ni != null) {
			String type = ni.getTypeName();
			if (type.toUpperCase().contains("MOBILE")) {
				if ("ctwap".equalsIgnoreCase(ni.getExtraInfo()))
					return false;
				else
					return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	private void checkCancel(){
		if (isCancel) {
			throw new SyncException(SyncListener.CANCELLED, "slowsync canceled");
		}
	}
	
	private void close(HttpClient httpClient){
		if (httpClient != null) {
			Log.error(TAG, "------------Httpclient shutDown close " + "httpClient = " + httpClient + " className=" + className);
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Uploads the file in ranges, then downloads the response into the given
	 * file path. The final status code is kept for getLastResponseCode().
	 */
	public void post(String filePath, String backFilePath, String uploadUrl)
			throws Exception {

		// Kept in the field so upload(), download() and cancel() all work on this same client.
		httpClient = createHttpClient();
		try {
			HttpResponse response = upload(filePath, uploadUrl);
			responseCode = download(response, backFilePath, uploadUrl);
		} catch (Exception e) {
			// A cancel during the transfer usually surfaces as an I/O error; this turns it into
			// the cancellation exception instead.
			checkCancel();
			throw e;
		} finally {
			// If cancel() already nulled the field, close() finds null and does nothing.
			close(httpClient);
		}
		// A cancel that lands after a finished transfer still makes post() throw.
		checkCancel();
	}

	/**
	 * Sends chunks of up to 128 KB, each tagged with X-Content-Range "bytes start-end/total" and a
	 * fixed X-Content-Length. The server names the next offset in X-Range. For a 300000-byte file:
	 * 0-131071, then, if the server replies 131072, 131072-262143, then a final 37856 bytes at
	 * 262144-299999.
	 */
	private HttpResponse upload(String filePath, String uploadUrl) throws Exception {
		{
			HttpResponse response = null;
			int offset = 0;
			int length = 1024 * 128;
			String contentRange = null;
			File uploadFile = null;
			RandomAccessFile uploadAccess = null;
			try {
				// One request object is reused for every chunk: X-Content-Length is added once,
				// while X-Content-Range is replaced on each pass.
				HttpPostEx uploadRequest = createHttpPost(uploadUrl);
				// When gzip is chosen, the compressed copy is what gets sent, so all lengths and
				// ranges refer to the compressed bytes.
				uploadFile = createFile(filePath, uploadRequest.isGzip);
				uploadAccess = new RandomAccessFile(
						uploadFile, "r");
				byte[] buf = new byte[1024 * 128];
				uploadRequest.addHeader("X-Content-Length", String.valueOf(uploadFile
						.length()));
				do {
					if (contentRange != null) {
						// Each reply before the last must carry an X-Range header holding the next
						// offset as a decimal; a negative or past-the-end offset aborts the
						// upload.
						offset = Integer.valueOf(contentRange).intValue();
						if (offset < 0 || offset >= uploadFile.length()) {
							throw new IOException("invalid X-Range: " + contentRange);
						}
					}
					// Shrinks only the last chunk to the bytes that remain.
					if (length >= uploadFile.length() - offset) {
						length = (int) uploadFile.length() - offset;
					}
					// read the chunk starting at the offset the server asked for
					uploadAccess.seek(offset);
					uploadAccess.readFully(buf, 0, length);
					// Wraps the whole buffer, but the entity length below limits the body to the
					// first length bytes.
					InputStream content = new ByteArrayInputStream(buf);
					int rangeEnd = offset + length - 1;
					uploadRequest.setHeader("X-Content-Range", "bytes "
							+ String.valueOf(offset) + "-"
							+ String.valueOf(rangeEnd) + "/"
							+ String.valueOf(uploadFile.length()));
					InputStreamEntity inputEntity = new InputStreamEntity(
							content, length);
					inputEntity.setContentType("binary/octet-stream");
					uploadRequest.setEntity(inputEntity);
					response = httpClient
							.execute(uploadRequest);
					// The reply to the final chunk is returned unread, because download() takes
					// its body.
					if (rangeEnd >= uploadFile.length() - 1) {
						break;
					}
					// Reads the reply body to its end so the connection can carry the next chunk.
					response.getEntity().consumeContent();
					contentRange = response.getHeaders("X-Range")[0].getValue();
				} while (contentRange != null);
			} finally {
				FileUtil.deleteFileAsExtensionName(uploadFile, "gz");
				if (uploadAccess != null) {
					uploadAccess.close();
				}
			}
			return response;
		}
	}

	/**
	 * Follows 206 replies. "bytes 0-1023/5000" yields the next request "Range: bytes=1024-". A 200
	 * body is saved and ends the loop; any other status ends it too. The status is returned.
	 */
	private int download(HttpResponse response, String downloadFilePath, String downloadUrl)
			throws Exception {
		int retCode;
		while (true) {
			retCode = response.getStatusLine().getStatusCode();
			if (retCode == 206 || retCode == 200) {
				String[] ranges = null;
				if (retCode == 206) {
					String value = response.getHeaders("Content-Range")[0].getValue();
					if (value == null || value.equals("")) {
						Log.error(TAG, "Content-Range is : " + value);
						break;
					}
					// Strips "bytes " and the "/total" part, leaving the start and end offsets of
					// this part.
					ranges = value.replaceAll("bytes ", "").split("/")[0].split("-");
					if (ranges == null || ranges.length != 2) {
						Log.error(TAG, "value is : " + value);
						break;
					}
				}
				HttpEntity entity = null;
				if (response != null) {
					entity = response.getEntity();
					printHeader(response.getAllHeaders());
				}
				if (entity != null) {

					InputStream instream = entity.getContent();
					String contentEncording = null;
					// A reply without Content-Encoding leaves null here, which is handled as not
					// gzip.
					try {
						contentEncording = entity.getContentEncoding().getValue();
					} catch (Exception e) {
						Log.info(TAG, "upload file: getContentEncoding exception" + e);
					}
					try {
						// Every part, 206 or 200, is appended to the ".gzip" temp file. Only a 200
						// finishes it: gunzipped by GZipUtil when the final reply says gzip,
						// otherwise renamed to the target path.
						putContentToFile(downloadFilePath + ".gzip", instream);
						if (retCode == 200) {
							if (COMPRESSION_TYPE_GZIP.equals(contentEncording)) {
								GZipUtil.decompress(downloadFilePath, true);
							} else {
								File gZipFileTempName = new File(downloadFilePath
										+ ".gzip");
								gZipFileTempName.renameTo(new File(
										downloadFilePath));
							}
						}
					} finally {
						if (instream != null) {
							try {
								instream.close();
							} catch (IOException e) {
								Log.error(TAG, className + "post IOException: instream.close()", e);
								throw new IOException("post entity == null");
							}
						}
					}

				} else {
					throw new IOException("post entity == null");
				}
				if (retCode == 200) {
					break;
				}
				HttpPostEx downloadRequest =  createHttpPost(downloadUrl);
				// Asks the same URL for the bytes after this part's end offset; the new request
				// carries the gzip and custom headers again.
				downloadRequest.setHeader("Range", "bytes=" + String.valueOf(Integer.valueOf(ranges[1]).intValue() + 1) + "-");
				response = httpClient.execute(downloadRequest);

			} else {
				Log.info(TAG, " retCode is : " + retCode);
				break;
			}
		}
		return retCode;
	}

	/**
	 * Returns the file to upload: the compressed file GZipUtil returns, or the original path
	 * unchanged.
	 */
	private File createFile(String filePath, boolean isGzip) throws Exception
	{
		File uploadFile = null;
		if (isGzip) {
			uploadFile = GZipUtil.compress(filePath, false);
		} else {
			uploadFile = new File(filePath);
		}
		return uploadFile;
	}
	
	/**
	 * Gzip headers are sent only when gzip is enabled and the access type is none of the four
	 * listed WAP names; otherwise both headers go out empty. isGzip records the choice so upload()
	 * knows whether to compress.
	 */
	private HttpPostEx createHttpPost(String url)
	{
		HttpPostEx httppost = new HttpPostEx(url);
		NetworkInfoImpl netWorkStatus = new NetworkInfoImpl(mContext);
		if (!"cmwap".equalsIgnoreCase(netWorkStatus.getNetworkAccess())
				&& !"ctwap".equalsIgnoreCase(netWorkStatus.getNetworkAccess())
				&& !"3gwap".equalsIgnoreCase(netWorkStatus.getNetworkAccess())
				&& !"uniwap".equalsIgnoreCase(netWorkStatus.getNetworkAccess())
				&& mIsContentGzip) {
			httppost.addHeader(PROP_ACCEPT_ENCODING, COMPRESSION_TYPE_GZIP);
			httppost.addHeader(PROP_CONTENT_ENCODING, COMPRESSION_TYPE_GZIP);
			httppost.isGzip = true;
		} else {
			httppost.addHeader(PROP_ACCEPT_ENCODING, "");
			httppost.addHeader(PROP_CONTENT_ENCODING, "");
			httppost.isGzip = false;
		}
		if (mHeadMap != null) {
			Set<String> keys = mHeadMap.keySet();
			if (keys != null) {
				Iterator<String> it = keys.iterator();
				if (it != null) {
					while (it.hasNext()) {
						String key = it.next();
						// addHeader, not setHeader, so a custom header named like an encoding
						// header is sent in addition to it, not instead of it.
						httppost.addHeader(key, mHeadMap.get(key));
					}
				}
			}
		}
		return httppost;
	}

	/**
	 * Carries the gzip decision of createHttpPost along with the request.
	 */
	class HttpPostEx extends HttpPost
	{
		public boolean isGzip;
		public HttpPostEx(String url) {
			super(url);
		}
	}
	/**
	 * Meant to be called from another thread during post(). Shutting the connection manager down
	 * makes the running transfer fail, and post() then reports it as a cancellation.
	 */
	public void cancel() {
		isCancel = true;
		if (httpClient != null) {
			Log.error(TAG, "------------Httpclient shutDown cancel" + "httpClient" + httpClient + " className =" + className);
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	/**
	 * Logs every header name and value on one line, for tracing replies.
	 */
	private void printHeader(Header[] headers) {
		if (headers==null||headers.length<=0) {
			return;
		}
		StringBuilder string = new StringBuilder();
		for (Header header : headers) {
			string.append(" key=").append(header.getName());
			string.append(" value=").append(header.getValue());
		}
		Log.info(TAG, string.toString());
	}
}
