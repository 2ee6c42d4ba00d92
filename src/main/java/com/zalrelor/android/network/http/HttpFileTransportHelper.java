package com.zalrelor.android.network.http;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.sync.http.HttpFileResponse;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.Base64;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.common.utils.FileUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpFileTransportHelper {
	private static final String TAG = "HttpFileTransportHelper";
	private HttpClient mHttpClient;
	private Context mContext;
	private HttpPreferences mHttpPreferences;

	private int xRate = 122;
	private int yRate = 122;
	private String defaultHost;
	private int defaultPort;
	private String mPost;
	public final static int TYPE_PICTURE = 0x0;
	private int readTimeOut = 180000;
	private int connectTimeOut = 180000;
	String mRedirectUrl;

	private int mFileType = -1;

	public HttpFileTransportHelper(Context context) {
		mContext = context;
		defaultHost = CDataDefine.getInstance().getFileAddress(mContext);
		defaultPort = 80;
		mPost = "/uploadtmp";
		mHttpPreferences = new HttpPreferences();
	}

	public HttpFileResponse uploadFile(String filePath, UploadFileCallback ufc,
			boolean supportBread, int fileType, String uploadAddr) {
		this.mFileType = fileType;
		HttpFileResponse httpFileResponse = new HttpFileResponse();
		int retCode = -1;
		httpFileResponse.retCode = retCode;
		defaultHost = uploadAddr;
		do {
			if (!NetworkInfoUtil.isAvalible(mContext)) {
				retCode = 1203;
				httpFileResponse.retCode = retCode;
				break;
			}

			boolean isBreak = isFileUploadBreak(filePath);
			File file = new File(filePath);

			long totalSize = file.length();

			if (0 == totalSize) {
				retCode = 1211;
				httpFileResponse.retCode = retCode;
				break;
			}

			String fileName = file.getName();
			try {
				fileName = new String(Base64.encode(new String(fileName
						.getBytes(), "utf-8").getBytes()));
			} catch (UnsupportedEncodingException e) {
				retCode = 1207;
				httpFileResponse.retCode = retCode;
				break;
			}

			HttpFileResponse hfb = httpFileResponse;

			long loadSize = 0L;
			if (isBreak && supportBread) {
				loadSize = mHttpPreferences.getUploadSize(mContext, filePath);
				hfb.loadSize = loadSize;

				String ssid = mHttpPreferences.getSessionId(mContext,
						filePath);
				hfb.sessionId = ssid;

				String host = mHttpPreferences.getHost(mContext, filePath);
				hfb.uploadHost = host;

				int port = mHttpPreferences.getPort(mContext, filePath);
				hfb.uploadPort = port;

				if (("".equals(hfb.uploadHost)) || (null == hfb.uploadHost)) {
					hfb.uploadHost = defaultHost;
				}

				if (0 == hfb.uploadPort) {
					hfb.uploadPort = defaultPort;
				}

				if ("".equals(hfb.sessionId)) {
					hfb.sessionId = (DeviceInfoUtil.getDeviceId(mContext)
							+ "_" + new Date().getTime());
					hfb.loadSize = 0L;
					isBreak = false;
					hfb.uploadHost = defaultHost;
					hfb.uploadPort = defaultPort;
				}
			} else {
				hfb.sessionId = (DeviceInfoUtil.getDeviceId(mContext)
						+ "_" + new Date().getTime());
				hfb.uploadHost = defaultHost;
				hfb.uploadPort = defaultPort;
				hfb.loadSize = 0L;
			}

			int len = 0;
			byte[] buff = null;
			RandomAccessFile randomAccessFile = null;
			try {
				randomAccessFile = new RandomAccessFile(file, "r");
				randomAccessFile.seek(hfb.loadSize);

				int l = (int) getUploadUnitSize(totalSize);
				buff = new byte[l];
				hfb.totalSize = totalSize;
				hfb.fileName = fileName;
				hfb.fileUrl = hfb.uploadHost;
				hfb.filePath = file.getAbsolutePath();
				hfb.md5 = FileUtil.getFileMD5(file.getAbsolutePath());
				hfb.retCode = 1221;

				if (!isBreak && supportBread) {
					mHttpPreferences.insertUploadItem(mContext, hfb);
				}

				mHttpClient = createHttpClient();
				while ((len = randomAccessFile.read(buff)) != -1) {
					byte[] data = new byte[len];
					System.arraycopy(buff, 0, data, 0, len);
					int reCount = 0;
					hfb.retCode = uploadPart(data, hfb);
					// client errors are retried up to two more times
					while (hfb.retCode >= 400
							&& hfb.retCode < 500
							&& reCount < 2) {
						hfb.retCode = uploadPart(data, hfb);
						reCount++;
						Log.error(TAG, "upload again hfb.retCode " + hfb.retCode);
					}
					if ((200 != hfb.retCode) && (201 != hfb.retCode)) {
						break;
					}
					hfb.loadSize += len;
					if (supportBread) {
						mHttpPreferences.updateUpload(mContext, hfb);
					}
					if (201 == hfb.retCode) {
						if (null != ufc) {
							ufc.uploadFileCallback(hfb);
						}
					} else {
						break;
					}
				}
			} catch (SocketException e) {
				httpFileResponse.retCode = 1221;
				httpFileResponse.retData = "";

				Log.error(TAG, "uploadFile : e ", e);
			} catch (Exception e) {
				httpFileResponse.retCode = 1220;
				httpFileResponse.retData = "";

				Log.error(TAG, "uploadFile : e ", e);
			} finally {
				if ((200 == httpFileResponse.retCode)
						&& supportBread) {
					mHttpPreferences.deleteUploadItem(mContext,
							httpFileResponse.filePath);
				}

				if (null != randomAccessFile) {
					try {
						randomAccessFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} while (false);

		if (null == mHttpClient) {
			if ((1203 != httpFileResponse.retCode)
					&& (1211 != httpFileResponse.retCode)
					&& (1207 != httpFileResponse.retCode)) {
				httpFileResponse.retCode = 1222;
			}
		} else {
			cancel();
		}

		if (null != ufc) {
			ufc.uploadFileCallback(httpFileResponse);
		}

		return httpFileResponse;
	}

	public int getReadTimeOut() {
		return readTimeOut;
	}

	public void setReadTimeOut(int readTimeOut) {
		this.readTimeOut = readTimeOut;
	}

	public int getConnectTimeOut() {
		return connectTimeOut;
	}

	public void setConnectTimeOut(int connectTimeOut) {
		this.connectTimeOut = connectTimeOut;
	}

	public HttpFileResponse downloadFile(String filePath, String url,
			DownloadFileCallback dfc, boolean supportBread) {
		HttpFileResponse httpFileResponse = new HttpFileResponse();

		int retCode = -1;
		httpFileResponse.retCode = retCode;

		do {
			if ((filePath == null) || (filePath.equals(""))) {
				retCode = 1201;
				httpFileResponse.retCode = retCode;
				break;
			}

			if ((url == null) || (url.equals(""))) {
				retCode = 1202;
				httpFileResponse.retCode = retCode;
				break;
			}

			if (!NetworkInfoUtil.isAvalible(mContext)) {
				retCode = 1203;
				httpFileResponse.retCode = retCode;
				break;
			}

			boolean isDownloadBreak = isFileDownloadBreak(url);
			if ((isDownloadBreak) && supportBread) {
				httpFileResponse.loadSize = mHttpPreferences.getDownloadSize(
						mContext, url);
			} else {
				httpFileResponse.loadSize = 0L;
			}

			httpFileResponse.filePath = filePath;
			httpFileResponse.fileUrl = url;

			URL downloadUrl = getDownloadUrl(httpFileResponse.fileUrl);
			retCode = -1;
			if (downloadUrl == null) {
				retCode = 1210;
				httpFileResponse.retCode = retCode;
				break;
			}

			downloadProcess(httpFileResponse, dfc, downloadUrl, supportBread,
					isDownloadBreak);
		} while (false);
		return httpFileResponse;
	}

	public void cancel() {
		if (null != mHttpClient) {
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
	}

	public void setPost(String post) {
		mPost = post;
	}

	public void setHost(String host) {
		defaultHost = host;
	}

	private URL getDownloadUrl(String s) {
		URL url = null;
		int i = s.lastIndexOf("/");
		if (i >= 0) {
			String file = s.substring(i + 1);
			String path = s.substring(0, i + 1);

			try {
				file = URLEncoder.encode(file, "utf-8");
			} catch (UnsupportedEncodingException e) {
				Log.error(TAG, "getDownloadUrl ", e);
				return url;
			}

			file = file.replaceAll("%3A", "\\:").replaceAll("\\+", "%20")
					.replaceAll("%2F", "\\/").replaceAll("%3F", "\\?")
					.replaceAll("%26", "\\&").replaceAll("%3D", "\\=");

			path = path + file;

			try {
				url = new URL(path);
			} catch (MalformedURLException e) {
				Log.error(TAG, "url = new URL(spec) ", e);
			}
		}
		return url;
	}

	private boolean isFileUploadBreak(String filePath) {
		boolean result = false;
		do {
			if ((null == filePath) || (filePath.equals(""))) {
				break;
			}

			if (!mHttpPreferences.isUploadDataExist(mContext, filePath)) {
				break;
			}

			if (!FileUtil.isExist(filePath)) {
				break;
			}

			String currentMd5 = FileUtil.getFileMD5(filePath);
			if ((null == currentMd5) || (currentMd5.equals(""))) {
				break;
			}
			String preMd5 = mHttpPreferences.getMd5(mContext, filePath);

			if (!currentMd5.equals(preMd5)) {
				break;
			}
			result = true;
		} while (false);

		return result;
	}

	private boolean isFileDownloadBreak(String url) {
		boolean result = false;

		do {
			if ((null == url) || (url.equals(""))) {
				break;
			}

			if (!mHttpPreferences.isDownloadDataExist(mContext, url)) {
				break;
			}

			String downloadFileName = mHttpPreferences.getDownloadFilePath(
					mContext, url);

			if (!FileUtil.isExist(downloadFileName)) {
				break;
			}

			long curFileSize = FileUtil.getFileSize(downloadFileName);
			long fileSize = mHttpPreferences.getDownloadSize(mContext, url);
			if (curFileSize < fileSize) {
				break;
			}
			result = true;
		} while (false);

		return result;
	}

	private int uploadPart(byte[] data, HttpFileResponse hfb)
			throws ClientProtocolException, IOException {
		int retCode = -1;

		do {
			if (null == mHttpClient) {
				break;
			}

			HttpPost httpPost = createHttpPost(hfb.fileName, hfb.loadSize,
					hfb.totalSize, data, hfb.sessionId);

			HttpHost httpHost = new HttpHost(hfb.uploadHost, hfb.uploadPort,
					"http");

			HttpResponse response = mHttpClient.execute(httpHost, httpPost);

			if (null == response) {
				retCode = -1;
				break;
			}

			retCode = response.getStatusLine().getStatusCode();

			if (200 == retCode) {
				HttpEntity entity = response.getEntity();
				String retData = EntityUtils.toString(entity, "utf-8");
				hfb.retData = retData;
				break;
			} else if (201 == retCode) {
				HeaderIterator hi = response.headerIterator();
				if (null == hi) {
					break;
				}

				while (hi.hasNext()) {
					Header heand = hi.nextHeader();
					if (("X-Server-IP".equalsIgnoreCase(heand.getName()))
							&& (null != heand.getValue())
							&& (!"".equals(heand.getValue()))) {
						hfb.uploadHost = heand.getValue();
					} else if ((("X-Server-Port").equalsIgnoreCase(heand
							.getName()))
							&& (null != heand.getValue())
							&& (!"".equals(heand.getValue()))) {
						hfb.uploadPort = Integer.parseInt(heand.getValue());
					}
				}
			}
		} while (false);

		return retCode;
	}

	private void downloadProcess(HttpFileResponse httpFileResponse,
			DownloadFileCallback dfc, URL downloadUrl, boolean supportBread,
			boolean isDownloadBreak) {
		mRedirectUrl = null;
		int positionReCount = 0;
		RandomAccessFile randomAccessFile = null;
		InputStream is = null;
		httpFileResponse.retCode = -1;
		int retnCode = httpFileResponse.retCode;
		do {
			if (null == mHttpClient) {
				mHttpClient = createHttpClient();
			}

			HttpGet httpGet = createHttpGet(downloadUrl,
					httpFileResponse.loadSize);

			SSLSocketFactory c = SSLSocketFactory.getSocketFactory();

			c.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			mHttpClient.getConnectionManager().getSchemeRegistry()
					.register(new Scheme("https", c, 443));
			HttpHost host = new HttpHost(downloadUrl.getHost(),
					downloadUrl.getPort(), downloadUrl.getProtocol());
			mRedirectUrl = downloadUrl.toString();
			HttpResponse response = null;
			try {
				if (downloadUrl.getHost().contains("baidu"))
					response = mHttpClient.execute(httpGet);
				else
					response = mHttpClient.execute(host, httpGet);
			} catch (IOException e1) {
				if (null == mHttpClient) {
					retnCode = 1222;
					httpFileResponse.retCode = retnCode;
				} else {
					Log.error(TAG, "downloadProcess mRedirectUrl "
							+ mRedirectUrl, e1);
					retnCode = 1213;
					httpFileResponse.retCode = retnCode;
				}
				break;
			} catch (Exception e2) {
				if (null == mHttpClient) {
					retnCode = 1222;
					httpFileResponse.retCode = retnCode;
				} else {
					Log.error(TAG, "downloadProcess mRedirectUrl "
							+ mRedirectUrl, e2);
					retnCode = 1213;
					httpFileResponse.retCode = retnCode;
				}
				break;
			}
			retnCode = response.getStatusLine().getStatusCode();

			if ((200 == retnCode)
					|| (206 == retnCode)) {
				String oldPath = null;
				do {
					if (supportBread) {
						oldPath = mHttpPreferences.getDownloadFilePath(
								mContext, downloadUrl.toString());
					}

					HttpEntity entity = response.getEntity();
					if (null == entity) {
						retnCode = 1208;
						httpFileResponse.retCode = retnCode;
						break;
					}

					if ((null == oldPath) || (oldPath.equals(""))) {
						Header tempHeader = response
								.getFirstHeader("Content-Encoding");
						String contentEncoding = null;
						if (tempHeader != null) {
							contentEncoding = tempHeader.getValue();
						}
						oldPath = getDownloadFilePath(httpFileResponse.filePath,
								mRedirectUrl, contentEncoding);
					}
					httpFileResponse.filePath = oldPath;

					if (!isDownloadBreak) {
						if (supportBread) {
							mHttpPreferences.insertDownloadItem(mContext,
									httpFileResponse);
						}
					}

					try {
						is = entity.getContent();
					} catch (IllegalStateException e) {
						if (null == mHttpClient) {
							retnCode = 1222;
							httpFileResponse.retCode = retnCode;
						} else {
							Log.error(TAG,
									"downloadProcess IllegalStateException", e);
							retnCode = 1214;
							httpFileResponse.retCode = retnCode;
						}
						break;
					} catch (Exception e1) {
						if (null == mHttpClient) {
							retnCode = 1222;
							httpFileResponse.retCode = retnCode;
						} else {
							Log.error(TAG, "downloadProcess IOException", e1);
							retnCode = 1213;
							httpFileResponse.retCode = retnCode;
						}
						break;
					}

					if (200 == retnCode) {
						httpFileResponse.loadSize = 0L;
					}
					httpFileResponse.totalSize = httpFileResponse.loadSize
							+ entity.getContentLength();
					byte[] buf = new byte[64 * 1024];

					int len = 0;

					File file = new File(httpFileResponse.filePath);
					try {
						randomAccessFile = new RandomAccessFile(file, "rwd");
					} catch (FileNotFoundException e) {
						if (null == mHttpClient) {
							retnCode = 1222;
							httpFileResponse.retCode = retnCode;
						} else {
							retnCode = 1215;
							httpFileResponse.retCode = retnCode;
							Log.error(TAG,
									"downloadProcess FileNotFoundException", e);
						}
						break;
					}
					try {
						randomAccessFile.seek(httpFileResponse.loadSize);
						randomAccessFile.setLength(httpFileResponse.loadSize);
					} catch (IOException e) {
						if (null == mHttpClient) {
							retnCode = 1222;
							httpFileResponse.retCode = retnCode;
						} else {
							retnCode = 1213;
							httpFileResponse.retCode = retnCode;
							Log.error(TAG, "downloadProcess randomAccessFile "
									+ randomAccessFile, e);
						}
						break;
					} catch (NullPointerException e) {
						if (null == mHttpClient) {
							retnCode = 1222;
							httpFileResponse.retCode = retnCode;
						} else {
							retnCode = 1213;
							httpFileResponse.retCode = retnCode;
							Log.error(TAG,
									"downloadProcess NullPointerException "
											+ randomAccessFile, e);
						}
						break;
					}

					try {
						while ((len = is.read(buf)) != -1) {
							httpFileResponse.loadSize += len;
							httpFileResponse.retCode = 209;
							randomAccessFile.write(buf, 0, len);
							if (supportBread) {
								mHttpPreferences.updataDownloadsize(mContext,
										httpFileResponse.fileUrl,
										httpFileResponse.loadSize);
							}
							if (null != dfc) {
								dfc.downloadFileCallback(httpFileResponse);
							}
						}
					} catch (Exception e) {
						if (null == mHttpClient) {
							retnCode = 1222;
							httpFileResponse.retCode = retnCode;
						} else {
							retnCode = 1213;
							httpFileResponse.retCode = retnCode;
							Log.error(TAG, "downloadProcess Exception "
									+ randomAccessFile, e);
						}
						break;
					}

					if (supportBread) {
						mHttpPreferences.deleteDownloadItem(mContext,
								httpFileResponse.fileUrl);
					}

					retnCode = httpFileResponse.retCode = response
							.getStatusLine().getStatusCode();

					if (206 == retnCode) {
						retnCode = httpFileResponse.retCode = 200;
					}

				} while (false);

				break;
			} else if ((retnCode >= 400) && (retnCode < 500)) {
				// client errors are retried a few times
				Log.error(TAG, "downloadFile error retCode : " + retnCode);
				if (positionReCount > 2) {
					break;
				}
				positionReCount++;
			}

			if ((retnCode < 400) || (retnCode >= 500)) {
				Log.error(TAG, "downloadFile error server retCode: " + retnCode);
				break;
			}
		} while (true);

		if (null != is) {
			try {
				is.close();
			} catch (IOException e) {
				if (null == mHttpClient) {
					retnCode = 1222;
					httpFileResponse.retCode = retnCode;
				} else {
					Log.error(TAG, "downloadProcess is.close() ", e);
					retnCode = 1213;
					httpFileResponse.retCode = retnCode;
				}
			}
		}

		if (null != randomAccessFile) {
			try {
				randomAccessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (null == mHttpClient) {
			retnCode = 1222;
			httpFileResponse.retCode = retnCode;
		} else
			cancel();

	}

	private HttpClient createHttpClient() {
		HttpParams mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams, connectTimeOut);
		HttpConnectionParams.setSoTimeout(mHttpParams, readTimeOut);
		HttpConnectionParams.setSocketBufferSize(mHttpParams, 64 * 1024);
		HttpClientParams.setRedirecting(mHttpParams, true);
		HttpClientParams.setCookiePolicy(mHttpParams,
				CookiePolicy.BROWSER_COMPATIBILITY);

		String host = android.net.Proxy.getHost(mContext);
		int port = android.net.Proxy.getPort(mContext);
		if (NetworkInfoUtil.isBobile(mContext) && !TextUtils.isEmpty(host)) {
			HttpHost httpHost = new HttpHost(host, port);
			mHttpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
		}

		DefaultHttpClient httpClient = new DefaultHttpClient(mHttpParams);
		httpClient.setHttpRequestRetryHandler(new UploadRetryHandler());

		httpClient
				.setRedirectHandler(new RedirectHandler() {

					public boolean isRedirectRequested(HttpResponse response,
							HttpContext context) {
						Header[] locations = response.getHeaders("Location");
						String mredirectUrl = null;
						if ((locations != null) && (locations.length > 0)) {
							mredirectUrl = locations[0].getValue();
						}
						if (mredirectUrl != null) {
							return true;
						}

						return false;
					}

					public URI getLocationURI(HttpResponse response,
							HttpContext context) throws ProtocolException {
						URI url = null;
						Header[] locations = response.getHeaders("Location");
						if ((locations != null) && (locations.length > 0)) {
							HttpFileTransportHelper.this.mRedirectUrl = locations[0]
									.getValue();
						}
						try {
							url = new URI(HttpFileTransportHelper.this.mRedirectUrl);
							if (!url.isAbsolute()) {
								HttpHost target = (HttpHost) context
										.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
								HttpRequest request = (HttpRequest) context
										.getAttribute(ExecutionContext.HTTP_REQUEST);
								URI base = URIUtils.rewriteURI(new URI(request
										.getRequestLine().getUri()), target);
								url = base.resolve(url);
								HttpFileTransportHelper.this.mRedirectUrl = url.toString();
							}
						} catch (URISyntaxException e) {
							Log.error(TAG, "createHttpClient uri = new URI(mRedirectUrl);"
									+ HttpFileTransportHelper.this.mRedirectUrl, e);
						}

						return url;
					}

				});
		return httpClient;
	}

	private HttpPost createHttpPost(String fileName, long loadSize,
			long totalSize, byte[] data, String sessionId) {
		ByteArrayEntity entity = new ByteArrayEntity(data);
		HttpPost httpPost = new HttpPost(mPost);

		httpPost.addHeader("Charset", "UTF-8");
		httpPost.addHeader("Content-Type", "application/octet-stream");
		httpPost.addHeader("Content-Disposition", "attachment; filename=\""
				+ fileName.trim() + "\"");
		httpPost.addHeader("X-Content-Range", "bytes " + loadSize + "-"
				+ (loadSize + data.length - 1) + "/" + totalSize);
		httpPost.addHeader("Session-ID", sessionId);
		httpPost.addHeader("internal", "1");

		if (mFileType == TYPE_PICTURE) {
			httpPost.addHeader("flag", "1");
			httpPost.setHeader("type", "0");
			httpPost.addHeader("rate", xRate + "," + xRate);
		} else
			httpPost.addHeader("flag", "0");

		String deviceId = DeviceInfoUtil.getDeviceId(mContext);
		String appVersion = ApkInfoUtil.getAppVersion(mContext);

		httpPost.addHeader("User-Agent", deviceId + "/" + appVersion);
		httpPost.setEntity(entity);
		return httpPost;
	}

	private HttpGet createHttpGet(URL downloadUrl, long loadSize) {
		String deviceId = DeviceInfoUtil.getDeviceId(mContext);
		String appVersion = ApkInfoUtil.getAppVersion(mContext);
		HttpGet httpGet = new HttpGet(downloadUrl.toString());
		httpGet.addHeader("User-Agent", deviceId + "/" + appVersion);
		httpGet.addHeader("Range", "bytes=" + loadSize + "-");
		return httpGet;
	}

	private String getDownloadFilePath(String filePath, String url,
			String contentEncoding) {
		Log.info(this, " getDownloadFilePath path : " + filePath
				+ " getDownloadFilePath url : " + url);
		do {
			if ((url == null) || (url.equals(""))) {
				filePath = "";
				break;
			}

			String fileName;
			int index = url.lastIndexOf("/") + 1;

			int i = url.indexOf("?");
			if (-1 != i) {
				fileName = url.substring(index, i);
			} else {
				fileName = url.substring(index);
			}

			if ((contentEncoding != null)
					&& contentEncoding.equalsIgnoreCase("gzip")) {
				fileName = fileName + ".gz";
			}

			File filePathFile = new File(filePath);

			if (filePathFile.exists()) {
				boolean isDirectory = filePathFile.isDirectory();
				if (isDirectory) {
					filePath = filePath + File.separator + fileName;
				}

			} else {
				int filePathEndIndex = filePath.lastIndexOf(File.separator);

				int fileNameEndIndex = filePath.lastIndexOf(".");

				if (filePathEndIndex < fileNameEndIndex) {
					filePathFile.getParentFile().mkdirs();
				} else {
					filePathFile.mkdirs();
					filePath = filePath + File.separator + fileName;
				}
			}
			File newFile = new File(filePath);
			if (!newFile.exists())
				try {
					newFile.createNewFile();
				} catch (IOException e) {
					Log.info(TAG, " getDownloadFilePath createFile: " + e);
				}

		} while (false);

		return filePath;
	}

	/**
	 * @param aFileSize
	 *            文件长度
	 * @return 一次上传单元大小
	 */
	private long getUploadUnitSize(long aFileSize) {
		long remainder;
		long unitSize = 256 * 1024;
		if ((remainder = aFileSize % unitSize) != 1) {
			return unitSize;
		} else {

			while ((remainder = aFileSize % (++unitSize)) == 1)
				;
		}
		return unitSize;

	}

	public static interface UploadFileCallback {
		public void uploadFileCallback(HttpFileResponse hfb);
	}

	public static interface DownloadFileCallback {
		public void downloadFileCallback(HttpFileResponse hfb);
	}

	private class UploadRetryHandler implements HttpRequestRetryHandler {
		public UploadRetryHandler() {
		}

		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			int maxCount = 4;

			if (executionCount >= maxCount) {
				return false;
			}

			if (((exception instanceof SSLHandshakeException))) {
				return false;
			}

			if ((exception instanceof SocketException)) {
				return true;
			}

			if ((exception instanceof NoHttpResponseException)) {
				return true;
			}

			if ((exception instanceof ConnectTimeoutException)) {
				return true;
			}

			if ((exception instanceof SocketTimeoutException)) {
				return true;
			}

			HttpRequest request = (HttpRequest) context
					.getAttribute("http.request");

			boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);

			return idempotent;
		}
	}
}
