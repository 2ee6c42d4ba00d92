/*
 * Sends HTTP requests through Apache HttpClient for one caller class and returns a response body
 * as text or writes it to a file. Each public request method resets the cancel flag where it does
 * so, builds a fresh client with createHttpClient, runs the request under a bounded retry loop
 * (tryPost or a similar loop inside post), decodes a gzip body when the response says so, and then
 * shuts the client down. Headers and client parameters are stored in fields by the caller
 * beforehand and are cleared after a successful postForm or post. cancel() can be called from
 * elsewhere to shut the current client down and make later checkCancel calls throw.
 */
package com.zenlalio.android.findphone.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.ZipUtils;
import com.miraro.utils.Base64;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.http.NetworkInfoImpl;
import com.zenlalio.android.antitheft.deamon.util.FileUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Instances keep per-request settings in fields (timeouts, headers, gzip and Base64 flags, the
 * current client), so one instance should carry one request at a time.
 */
public class HttpTransport {
    public static final String PROP_CONTENT_ENCODING = "Content-Encoding";
    public static final String PROP_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String COMPRESSION_TYPE_ZLIB = "deflate";
    public static final String COMPRESSION_TYPE_GZIP = "gzip";
    private static final String TAG = "HttpTransport";
    private Context mContext;
    /**
     * Both timeouts default to TIME_OUT; createHttpClient applies them only when positive, so 0 or
     * a negative value leaves HttpClient's default.
     */
    private int mReadOutTime;
    private int mConnectOutTime;
    /**
     * Read only by setHeader, so it shapes post() alone: true sends a gzip body with gzip encoding
     * headers, false sends raw UTF-8 with empty encoding headers.
     */
    private boolean mIsContentGzip;
    /**
     * 如果错误重试次数
     */
    private int mRetryCount;
    /**
     * 上传文件重试次数
     */
    private int mUploadFileRetryCount;
    /**
     * Holds the caller's own map, not a copy; clear() after a successful postForm, post or
     * download empties the caller's map too.
     */
    private Map<String, String> mHeadMap;
    /**
     * Each entry becomes an HttpParams parameter in the next createHttpClient call, so it must be
     * set before the request method is called.
     */
    private Map<String, String> mClientParameterMap;
    /**
     * Updated only by tryPost, so it reflects postForm and downLoadFileByGet; post() keeps its
     * status in a local variable.
     */
    private int responseCode = 0;
    /**
     * 是否是断点续传
     */
    private static boolean isBreakpoint = false;
    /**
     * 从文件流中读取
     */
    private static boolean useStream = true;
    /**
     * 是否把post回来的数据写到文件里
     */
    private boolean isPuttingContentToFile = false;
    /**
     * Only takes effect when gzip is on: the gzip request body is Base64-encoded and the response
     * text is passed through decodeUnzip.
     */
    private boolean mIsContentBase64;
    private static final int HTTP_PORT = 80;
    private static final int HTTPS_PORT = 443;
    /**
     * 2 * 60 * 1000 = 120000 ms, i.e. two minutes for both connect and read.
     */
    private static final int TIME_OUT = 2 * 60 * 1000;
    /**
     * The client of the request in progress, kept in a field so cancel() can shut it down from
     * outside the request method.
     */
    private HttpClient httpClient;
    /**
     * Set by cancel() and cleared by resetCancel(); checkCancel turns it into an
     * IllegalStateException at fixed checkpoints.
     */
    private boolean isCancel;
    private String className;
    NetworkInfoImpl networkInfoImpl;

    /**
     * The simple name of tclass is only used to tag log lines, so several callers can be told
     * apart in the log.
     */
    public HttpTransport(Context context, Class<?> tclass) {
        mContext = context;
        mReadOutTime = TIME_OUT;
        mConnectOutTime = TIME_OUT;
        mIsContentGzip = true;
        mRetryCount = 3;
        mUploadFileRetryCount = 4;
        className = tclass.getSimpleName();
        isCancel = false;
        networkInfoImpl = new NetworkInfoImpl(mContext);
    }

    /**
     * 添加需要加入的header
     * 
     * @param valuePairs
     */
    public void addHeaders(Map<String, String> valuePairs) {
        // Replaces any earlier map rather than merging; the entries are added to the next postForm
        // or post request.
        mHeadMap = valuePairs;
    }

    /**
     * 设置读取超时时间
     * 
     * @param time
     *            超时时间 毫秒
     */
    public void setReadTimeOut(int time) {
        mReadOutTime = time;
    }

    /**
     * 设置连接超时时间
     * 
     * @param time
     *            超时时间 毫秒
     */
    public void setConnectTimeOut(int time) {
        mConnectOutTime = time;
    }

    public boolean ismIsContentGzip() {
        return mIsContentGzip;
    }

    /**
     * 设置内容是否压缩，默认为压缩，true时压缩
     * 
     * @param isGzip
     */
    public void setIsContentGzip(boolean isGzip) {
        // Default is true.
        mIsContentGzip = isGzip;
    }

    public void setIsContentBase64(boolean base64) {
        mIsContentBase64 = base64;
    }

    /**
     * 设置错误重试次数 默认3次
     * 
     * @param count
     */
    private void setConnectionCount(int count) {
        mRetryCount = count;
    }

    public void setUploadFileRetryCount(int count) {
        mUploadFileRetryCount = count;
    }

    /**
     * 获取前次请求服务器的http返回码
     * 
     * @return 返回码
     */
    public int getLastResponseCode() {
        // Returns 0 until a tryPost call has run, and 0 again while a new tryPost call is in
        // progress.
        return responseCode;
    }

    /**
     * 表单post请求，返回值为服务器返回的明文
     * 
     * @param formParams
     *            表单参数
     * @param postUrl
     *            请求地址
     * @return
     * @throws Exception
     *             服务器返回失败或其他异常时
     */

    public String postForm(List<NameValuePair> formParams, String postUrl) throws Exception {
        // Sends formParams URL-encoded as UTF-8, retries through tryPost, and returns the response
        // lines joined with no separators.
        BufferedReader in = null;
        // Clears a cancel left over from an earlier request; createHttpClient checks the flag and
        // would throw otherwise.
        resetCancel();
        httpClient = createHttpClient();
        HttpPost post = new HttpPost(postUrl);
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "utf-8");
            post.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "postForm exception" + e.getMessage());
            throw new Exception(e);
        }
        // Each mHeadMap entry is added as an extra header; duplicate names from earlier headers
        // are not replaced.
        if (mHeadMap != null) {
            Set<String> sss = mHeadMap.keySet();
            if (sss != null) {
                Iterator<String> sList = sss.iterator();
                if (sList != null) {
                    while (sList.hasNext()) {
                        String key = sList.next();
                        post.addHeader(key, mHeadMap.get(key));
                    }
                }
            }
        }

        HttpResponse response;
        try {
            // UrlEncodedFormEntity can be written more than once, so tryPost can resend the same
            // request on each retry.
            response = tryPost(httpClient, post);
        } catch (Exception e) {
            close(httpClient);
            throw e;
        }

        // A cancel() during the retries is reported here even if the request itself succeeded.
        checkCancel();

        HttpEntity entity = null;
        if (response != null) {
            entity = response.getEntity();
            printHeader(response.getAllHeaders());
        }

        StringBuffer sb = new StringBuffer();
        if (entity == null) {
            throw new IOException("post entity == null");
        }
        InputStream instream = entity.getContent();
        String encoding;
        try {
            // getContentEncoding() returns null when the header is absent, so the
            // NullPointerException lands in this catch and the body is read as plain text.
            encoding = entity.getContentEncoding().getValue();
        } catch (Exception e) {
            Log.e(TAG, "post entity: getContentEncoding exception" + e);
            encoding = null;
        }
        try {
            // Only an exact "gzip" value is decompressed; any other encoding, "deflate" included,
            // is read as is in the platform default charset.
            if (COMPRESSION_TYPE_GZIP.equals(encoding)) {
                GZIPInputStream is = new GZIPInputStream(instream);
                in = new BufferedReader(new InputStreamReader(is, "utf-8"));
            } else {
                in = new BufferedReader(new InputStreamReader(instream));
            }
            String line = null;
            // readLine drops line terminators, so "a\nb" is returned as "ab".
            while ((line = in.readLine()) != null) {
                sb.append("" + line);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e1) {
                    Log.e(TAG, className + "post IOException: instream.close()", e1);
                }
            }
            // Shutting down the connection manager closes every connection of this client, so the
            // client cannot be reused after this.
            close(httpClient);
        }
        // These maps are cleared only on success; if an exception is thrown earlier they stay set
        // and apply to the next request.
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
     * post请求，返回值直接为解压后的明文
     * 
     * @param postStr
     *            请求参数
     * @param postUrl
     *            请求地址
     * @return
     * @throws Exception
     *             服务器返回失败或其他异常时
     */
    public String post(String postStr, String postUrl) throws Exception {
        // Sends postStr as a binary body, retrying up to mRetryCount times with growing pauses,
        // and returns the response text, Base64-decoded and unpacked when mIsContentBase64 is set.
        resetCancel();
        httpClient = createHttpClient();
        HttpPost method = new HttpPost();
        byte[] requestBodys = null;
        // setHeader also sets the URI and the headers, so it must run before the body is built and
        // before execute.
        if (setHeader(method, postUrl)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(baos);
            // The gzip stream must be closed before toByteArray, since close writes the gzip
            // trailer; without it the body would be cut short.
            gos.write(postStr.getBytes("utf-8"));
            gos.close();
            baos.flush();
            if (mIsContentBase64) {
                byte[] gzip = baos.toByteArray();
                byte[] tmp = Base64.encodeBase64(gzip);
                requestBodys = tmp;
            } else
                requestBodys = baos.toByteArray();
            baos.close();
        } else {
            // Without gzip the Base64 flag is ignored and the body is the plain UTF-8 bytes.
            requestBodys = postStr.getBytes("utf-8");
        }
        HttpResponse predponse = null;
        StatusLine retLines = null;
        int retCode = 0;
        // With the default of 3: first failure leaves count 2 and waits 10 s, second leaves 1 and
        // waits 30 s, third leaves 0 and ends the loop with no wait.
        int count = mRetryCount;
        IOException lastioexception = null;
        Exception lastexception = null;
        while (retCode != HttpStatus.SC_OK && count > 0) {
            try {
                Log.d(TAG, "post info length is: " + requestBodys.length);
                // The entity is rebuilt on every attempt because an InputStreamEntity reads its
                // stream only once, so a retry needs a fresh stream over the same bytes.
                ByteArrayInputStream isp = new ByteArrayInputStream(requestBodys);
                InputStreamEntity entity = new InputStreamEntity(isp, requestBodys.length);
                entity.setContentType("binary/octet-stream");
                method.setEntity(entity);
                // A cancel here throws IllegalStateException, which the generic catch below
                // records and stops the loop on, so it is rethrown after the loop.
                checkCancel();
                if (httpClient != null) {
                    predponse = httpClient.execute(method);
                }

                retCode = predponse.getStatusLine().getStatusCode();
                retLines = predponse.getStatusLine();
                // A non-200 response must be drained so its connection is released before the next
                // attempt.
                if (retCode != HttpStatus.SC_OK) {
                    consumeResponse(predponse);
                    Log.e(TAG, " post: SocketTimeoutException " + count + " retCode: " + retCode
                            + " className is: " + className + " retLines " + retLines);
                    count--;
                    if (count == 2) {
                        nohup(1);
                    } else if (count == 1) {
                        nohup(2);
                    }
                } else {
                    break;
                }
            } catch (SocketTimeoutException e) {
                lastioexception = e;
                Log.e(TAG, className + " post: SocketTimeoutException " + count
                        + e.fillInStackTrace());
                count--;
                if (count == 2) {
                    nohup(1);
                } else if (count == 1) {
                    nohup(2);
                }
            } catch (IOException e) {
                lastioexception = e;
                Log.e(TAG, className + " post: IOException " + count + e.fillInStackTrace());
                count--;
                if (count == 2) {
                    nohup(1);
                } else if (count == 1) {
                    nohup(2);
                }
            } catch (Exception e) {
                lastexception = e;
                Log.e(TAG, "try post exception retCode is: " + retCode, e);
                break;
            }
        }

        // The error thrown prefers a non-I/O exception, then the last I/O exception, and only then
        // a message built from the last status line.
        if (retCode != HttpStatus.SC_OK) {
            close(httpClient);
            if (lastexception != null) {
                throw lastexception;
            }
            if (lastioexception != null) {
                throw lastioexception;
            }
            throw new Exception(retLines + "  retCode: " + retCode);
        }
        checkCancel();

        HttpEntity entity = null;
        if (predponse != null) {
            entity = predponse.getEntity();
            printHeader(predponse.getAllHeaders());
        }

        StringBuffer sb = new StringBuffer();
        if (entity == null) {
            throw new IOException("post entity == null");
        }
        InputStream instream = entity.getContent();
        String encoding = null;
        try {
            // As in postForm, a missing Content-Encoding header leads here and the body is read
            // without decompression.
            encoding = entity.getContentEncoding().getValue();
        } catch (Exception e) {
            Log.d(TAG, "post entity getContentEncoding exception: " + e);
        }
        BufferedReader in = null;
        try {
            if (COMPRESSION_TYPE_GZIP.equals(encoding)) {
                GZIPInputStream is = new GZIPInputStream(instream);
                in = new BufferedReader(new InputStreamReader(is, "utf-8"));
            } else {
                in = new BufferedReader(new InputStreamReader(instream));
            }

            String line = null;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e1) {
                    Log.e(TAG, className + "post IOException: instream.close()", e1);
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
        // The joined text goes to decodeUnzip as platform-default bytes; if decoding fails, null
        // is returned instead of the text.
        if (mIsContentBase64) {
            return decodeUnzip(sb.toString().getBytes());
        }
        return sb.toString();
    }

    /**
     * Base64-decodes the bytes, passes them through ZipUtils.ungz and reads the result as UTF-8;
     * any failure is logged and returns null.
     */
    private String decodeUnzip(byte[] encoded) {
        try {
            byte[] unzip = ZipUtils.ungz(Base64.decodeBase64(encoded));
            return new String(unzip, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.e(TAG, "[value:" + encoded + "] decode and ungzip failed(UnsupportedEncodingException)", e);
        } catch (Exception e) {
            LOG.e(TAG, "[value:" + encoded + "] decode and ungzip failed(Exception)", e);
        }
        return null;
    }

    /**
     * Builds a new client each call with its own ThreadSafeClientConnManager, applying timeouts,
     * redirects, the mobile proxy and mClientParameterMap, then checks for cancel.
     */
    public DefaultHttpClient createHttpClient() {
        HttpParams httpParameters = new BasicHttpParams();
        /**
         * 设置连接超时和 Socket 超时，以及 Socket 缓存大小
         */
        if (mConnectOutTime > 0) {
            HttpConnectionParams.setConnectionTimeout(httpParameters, mConnectOutTime);
        }
        if (mReadOutTime > 0) {
            HttpConnectionParams.setSoTimeout(httpParameters, mReadOutTime);
        }
        // 8 * 8 * 1024 = 65536 bytes of socket buffer.
        HttpConnectionParams.setSocketBufferSize(httpParameters, 8 * 8 * 1024);

        /**
         * 设置重定向，缺省为 true
         */
        HttpClientParams.setRedirecting(httpParameters, true);

        /**
         * 创建一个 HttpClient 实例，使用 ThreadSafeClientConnManager 作为连接管理器
         */
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Only http on port 80 and https on port 443 are registered, so a URL with another scheme
        // has no route.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), HTTP_PORT));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), HTTPS_PORT));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);

        // The system proxy is used only on a mobile connection and only when the proxy host is
        // non-empty.
        if (isBobileConnection(mContext)) {
            String host = Proxy.getHost(mContext);
            if (!TextUtils.isEmpty(host)) {
                int port = Proxy.getPort(mContext);
                HttpHost httpHost = new HttpHost(host, port);
                httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
            }
        }

        // Applied after the proxy, so an entry with the same parameter name as DEFAULT_PROXY
        // replaces it.
        if (mClientParameterMap != null) {
            Set<String> sss = mClientParameterMap.keySet();
            if (sss != null) {
                Iterator<String> sList = sss.iterator();
                if (sList != null) {
                    while (sList.hasNext()) {
                        String key = sList.next();
                        httpParameters.setParameter(key, mClientParameterMap.get(key));
                    }
                }
            }
        }

        // Turning off Expect: 100-continue makes the body go with the headers in one send, with no
        // wait for an interim reply.
        HttpProtocolParams.setUseExpectContinue(httpParameters, false);
        DefaultHttpClient httpClient = new DefaultHttpClient(cm, httpParameters);
        Log.i(TAG, "------------Httpclient create httpClient = " + httpClient + " className = "
                + className);
        // Throws if cancel() ran before this point, so callers that do not call resetCancel first
        // fail here after any earlier cancel.
        checkCancel();

        return httpClient;
    }

    public void addClientParameter(Map<String, String> valuePairs) {
        mClientParameterMap = valuePairs;
    }

    /**
     * True when the active network's type name contains "MOBILE" and its extra info is not "ctwap"
     * in any case; no active network or any exception gives false.
     */
    private boolean isBobileConnection(Context context) {
        boolean isBobile = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                isBobile = false;
            } else {
                isBobile = activeNetInfo.getTypeName().toUpperCase().contains("MOBILE");
                isBobile = isBobile
                        && !"ctwap".equalsIgnoreCase(activeNetInfo.getExtraInfo());
            }
        } catch (Exception e) {
        }
        return isBobile;
    }

    /**
     * Reads the rest of a response body so its connection goes back to the manager before a retry;
     * an I/O error here is only logged.
     */
    private void consumeResponse(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            try {
                entity.consumeContent();
            } catch (IOException e) {
                Log.e(TAG, "consumeContent IOException", e);
            }
        }
    }

    private void checkCancel() {
        if (isCancel) {
            throw new IllegalStateException("the connect is cancel");
        }
    }

    /**
     * Shuts down the connection manager of the given client; null is ignored.
     */
    private void close(HttpClient mhttpClient) {
        if (mhttpClient != null) {
            Log.i(TAG, "------------Httpclient shutDown close httpClient = " + mhttpClient
                    + " className=" + className);
            {
                mhttpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Runs request until a 200 arrives or mRetryCount attempts are used, waiting 2 s after the
     * first failure and 10 s after the second, and returns the 200 response.
     */
    public HttpResponse tryPost(HttpClient mhttpClient, HttpUriRequest request) throws Exception {
        HttpResponse predponse = null;
        StatusLine retLines = null;
        // Reset here so getLastResponseCode never shows the code of an earlier request while this
        // one is retried.
        responseCode = 0;
        int count = mRetryCount;
        Exception lastexception = null;
        while (responseCode != HttpStatus.SC_OK && count > 0) {
            // Outside the try, so a cancel propagates as IllegalStateException at once and is not
            // counted as a retry.
            checkCancel();
            try {
                Log.i(TAG, "is bing excute retryCount = " + count);
                predponse = mhttpClient.execute(request);
                responseCode = predponse.getStatusLine().getStatusCode();
                retLines = predponse.getStatusLine();
                if (responseCode != HttpStatus.SC_OK) {
                    // The body of a failed response is drained before the next attempt on the same
                    // client.
                    consumeResponse(predponse);
                    Log.e(TAG, " post: SocketTimeoutException " + count + " retCode: "
                            + responseCode);
                    count--;
                    if (count == 2) {
                        Thread.sleep(2000);
                    } else if (count == 1) {
                        Thread.sleep(10000);
                    }
                } else {
                    break;
                }
            } catch (SocketTimeoutException e) {
                lastexception = e;
                Log.e(TAG, className + " post: SocketTimeoutException " + count
                        + e.fillInStackTrace());
                count--;
                if (count == 2) {
                    Thread.sleep(2000);
                } else if (count == 1) {
                    Thread.sleep(10000);
                }
            } catch (IOException e) {
                lastexception = e;
                Log.e(TAG, className + " post: IOException " + count + e.fillInStackTrace());
                count--;
                if (count == 2) {
                    Thread.sleep(2000);
                } else if (count == 1) {
                    Thread.sleep(10000);
                }
            } catch (Exception e) {
                lastexception = e;
                Log.e(TAG, "try post exception retCode is: " + responseCode, lastexception);
                break;
            }
        }

        // For example, three 500 replies with no exception give an Exception built from the last
        // status line and "retCode: 500".
        if (responseCode != HttpStatus.SC_OK) {
            if (lastexception != null) {
                throw lastexception;
            }
            throw new Exception(retLines + "  retCode: " + responseCode);
        }
        return predponse;
    }

    /**
     * Adds encoding headers, an empty Cookie header and mHeadMap to method, sets its URI, and
     * returns whether the body should be gzipped.
     */
    private boolean setHeader(HttpRequestBase method, String postUrl) throws URISyntaxException {
        boolean isUseGzip = true;
        if (!mIsContentGzip) {
            method.addHeader(PROP_ACCEPT_ENCODING, "");
            method.addHeader(PROP_CONTENT_ENCODING, "");
            // Both branches call composeUrl with false, so the query always carries code=none.
            method.setURI(new URI(composeUrl(postUrl, false)));
            isUseGzip = false;
        } else {
            method.addHeader(PROP_ACCEPT_ENCODING, COMPRESSION_TYPE_GZIP);
            method.addHeader(PROP_CONTENT_ENCODING, COMPRESSION_TYPE_GZIP);
            method.setURI(new URI(composeUrl(postUrl, false)));
        }
        // Sent on every post() request, added before the mHeadMap headers.
        method.addHeader("Cookie", "");
        if (mHeadMap != null) {
            for (Map.Entry<String, String> entry : mHeadMap.entrySet()) {
                method.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return isUseGzip;
    }

    /**
     * Appends "&code=gzip|none&nt=" plus the network access value from a new NetworkInfoImpl,
     * after "?business=none" when the URL has no "?".
     */
    private String composeUrl(String url, boolean isUseGzip) {
        NetworkInfoImpl netwompl = new NetworkInfoImpl(mContext);
        String result = "";
        if (isUseGzip) {
            result = "&code=gzip&nt=" + netwompl.getNetworkAccess();
        } else {
            result = "&code=none&nt=" + netwompl.getNetworkAccess();
        }
        if (url.contains("?")) {
            result = url + result;
        } else {
            Log.e(TAG, "before composeUrl url is: " + url);
            result = url + "?business=none" + result;
        }
        return result;
    }

    /**
     * Type 1 sleeps 10 s, type 2 sleeps 30 s, type 3 sleeps 60 s; any other value returns at once.
     */
    private void nohup(int type) throws InterruptedException {
        if (1 == type) {
            Thread.sleep(10000);
        } else if (2 == type) {
            Thread.sleep(30000);
        } else if (3 == type) {
            Thread.sleep(60000);
        }
    }

    /**
     * Wraps the file in a length-bounded stream entity; BufferedHttpEntity reads it all into
     * memory, so the entity can be resent on a retry.
     */
    private BufferedHttpEntity getFileStreamEntity(HttpPost method, File file)
            throws ClientProtocolException, IOException {
        FileInputStream pstream = new FileInputStream(file);
        InputStreamEntity entity = new InputStreamEntity(pstream, file.length());
        entity.setContentType("binary/octet-stream");
        return new BufferedHttpEntity(entity);
    }

    /**
     * Reads the whole file into one byte array through FileUtil.getBytes; a ByteArrayEntity can be
     * sent any number of times.
     */
    private HttpEntity getFileByteEntity(HttpPost method, File file)
            throws ClientProtocolException, IOException {
        ByteArrayEntity entity = new ByteArrayEntity(FileUtil.getBytes(file.getAbsolutePath()));
        entity.setContentType("binary/octet-stream");
        return entity;
    }

    private void resetCancel() {
        isCancel = false;
    }

    /**
     * Shutting down the connection manager makes a blocking execute or read fail, and the flag
     * makes the next checkCancel throw IllegalStateException.
     */
    public void cancel() {
        isCancel = true;
        if (httpClient != null) {
            Log.i(TAG, "------------Httpclient shutDown cancel httpClient" + httpClient
                    + " className =" + className);
            // Set to null so a later cancel() does not shut the same client down twice.
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    /**
     * The response must carry a Content-Range header, because the first one is read directly.
     */
    private String[] getDownloadRange(HttpResponse predponse) throws Exception {
        Header[] range = predponse.getHeaders("Content-Range");
        String value = range[0].getValue();
        if (value == null || value.equals("")) {
            Log.e(TAG, "Content-Range is : " + value);
            throw new Exception("Content-Range is : " + value);
        } else {
            // For "bytes 0-499/1234" the prefix is removed, the part before "/" is "0-499", and
            // the result is ["0", "499"].
            String[] rangeBody = value.replaceAll("bytes ", "").split("/");
            String[] rangeArr = rangeBody[0].split("-");
            // Any start-end part that does not split into exactly two pieces, such as "0" or
            // "0-1-2", is rejected.
            if (rangeArr == null || rangeArr.length != 2) {
                Log.e(TAG, "value is : " + value);
                throw new Exception("rangeArr is invalide! as value is: " + value);
            }
            return rangeArr;
        }
    }

    /**
     * Writes every header name and value on one log line; null or empty arrays are skipped.
     */
    private void printHeader(Header[] header) {
        if (header != null && header.length > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("server response header is: ");
            for (int i = 0; i < header.length; i++) {
                builder.append(" key=").append(header[i].getName()).append(" value=")
                        .append(header[i].getValue());
            }
            Log.i(TAG, builder.toString());
        }
    }

    /**
     * Fetches postUrl with GET through tryPost, writes the (gunzipped if marked gzip) body to
     * fileName through FileUtil.putContentToFile, and returns the file path or null.
     */
    public String downLoadFileByGet(String postUrl, String fileName) throws Exception {
        String path = null;
        File mCopyFile = null;
        // The cancel flag is not reset here, so cancel() must not have been called since the last
        // resetCancel.
        httpClient = createHttpClient();
        HttpGet method = new HttpGet(postUrl);
        HttpResponse predponse = null;
        try {
            // tryPost works with any HttpUriRequest, so this GET uses the same retries and pauses
            // as a post.
            predponse = this.tryPost(httpClient, method);
        } catch (ClientProtocolException e) {
            Log.e(TAG, "downLoadFileByGet httpClient.execute ClientProtocolException ", e);
            e.printStackTrace();
            close(httpClient);
            // A ClientProtocolException is rethrown as a new one without the cause, and other I/O
            // errors are wrapped in a plain Exception; the client is closed in each case.
            throw new ClientProtocolException();
        } catch (IOException e) {
            Log.e(TAG, "downLoadFileByGet httpClient.execute e ", e);
            close(httpClient);
            throw new Exception(e);
        } catch (Exception e) {
            close(httpClient);
            throw e;
        }

        HttpEntity entity = null;
        if (predponse != null) {
            entity = predponse.getEntity();
            printHeader(predponse.getAllHeaders());
        }
        if (entity == null) {
            throw new IOException("downLoadFileByGet response entity is null postUrl = " + postUrl);
        }
        InputStream instream = entity.getContent();
        String encoding = "";
        try {
            encoding = entity.getContentEncoding().getValue();
        } catch (Exception e) {
            Log.i(TAG, "downloadFile: " + e);
            encoding = null;
        }
        try {
            checkCancel();
            // Only an exact "gzip" Content-Encoding is unpacked before writing; a missing header
            // leaves encoding null and the bytes are written as received.
            if (COMPRESSION_TYPE_GZIP.equals(encoding)) {
                mCopyFile = FileUtil.putContentToFile(fileName, new GZIPInputStream(instream));
            } else {
                mCopyFile = FileUtil.putContentToFile(fileName, instream);
            }
            checkCancel();
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e1) {
                    Log.e(TAG, className + "post IOException: instream.close()", e1);
                }
            }
            close(httpClient);
        }
        if (mHeadMap != null) {
            mHeadMap.clear();
            mHeadMap = null;
        }
        // Only mHeadMap is cleared here; mClientParameterMap stays set for the next request.
        if (mCopyFile != null) {
            path = mCopyFile.toString();
        }
        Log.e(TAG, "downLoadFileByGet File = " + mCopyFile);
        return path;
    }
}
