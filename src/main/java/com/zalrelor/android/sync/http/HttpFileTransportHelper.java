/*
 * Moves files between the device and an HTTP file server through Apache HttpClient, uploading in
 * fixed-size parts by POST and downloading by ranged GET, with optional resume records kept in
 * HttpPreferences keyed by local path for uploads and by URL for downloads. uploadFile and
 * downloadFile each check the network, decide whether a stored record lets them resume, build a
 * client with createHttpClient, and loop over parts or chunks, reporting progress through a
 * callback and ending with a numeric retCode in HttpFileResponse. The client lives in mHttpClient,
 * shared by both transfers and by cancel(); cancel() shuts it down and clears it, and the transfer
 * methods report 1222 when they find it cleared after an error or at the end. mRedirectUrl is
 * written by the redirect handler during a download so that the final URL can name the saved file.
 */
package com.zalrelor.android.sync.http;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.network.http.HttpPreferences;
import com.zalrelor.android.sync.usermgr.UserMgrWrapper;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.util.FileUtil;
import com.gallavio.util.Base64;
import com.gallavio.util.Log;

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
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * One instance runs one transfer at a time, because mHttpClient and mRedirectUrl are instance
 * fields overwritten by each upload or download; cancel() clears the client the running loop uses,
 * and the loops detect this through their null checks on mHttpClient.
 */
public class HttpFileTransportHelper {

    private static final String TAG = "HttpFileTransportHelper";
    
    /**
     * Upload server host: it starts from CDataDefine's file address and is replaced by setHost or
     * by the url argument of each uploadFile call, then used whenever no stored or server-supplied
     * host applies.
     */
    private String defaultHost;
    
    /**
     * Port paired with defaultHost for new uploads and for resumed ones whose stored port is 0.
     */
    private int defaultPort;
    
    /**
     * Request path for upload POSTs, "/uploadtmp" unless setPost changes it; createHttpPost sends
     * it as a relative URI, and uploadPart supplies host and port through an HttpHost target.
     */
    private String mPost;
    private Context mContext;

    /**
     * Created at the start of each transfer, then shut down and set to null by cancel() at its
     * end; the loops treat null as a cancelled transfer.
     */
    private HttpClient mHttpClient;
    /**
     * Resume store: upload entries are read per file path (size, session id, host, port, MD5) and
     * download entries per URL (target path, size).
     */
    private HttpPreferences mHttpPreferences;

    /**
     * downloadProcess sets this to the request URL before each execute, and the redirect handler
     * replaces it with each Location it follows, so after execute it holds the last URL reached.
     */
    private String mRedirectUrl;

    /**
     * Value of uploadFile's type argument that makes createHttpPost add the picture headers.
     */
    public static final int TYPE_PICTURE = 0;
    /**
     * Set by uploadFile and read by createHttpPost; -1 until the first upload.
     */
    private int mFileType = -1;
    /**
     * Sent in the "rate" header of picture uploads, which reads "122,122".
     */
    private int xRate = 122;
    private int yRate = 122;
    
    /**
     * Only the default host is read here; no client exists until a transfer starts.
     */
    public HttpFileTransportHelper(Context context) {
        this.mContext = context;
        this.defaultHost = CDataDefine.getInstance().getFileAddress(mContext);
        this.defaultPort = 80;
        this.mPost = "/uploadtmp";
        this.mHttpPreferences = new HttpPreferences();
    }
    
    /**
     * Called on the uploading thread after each part the server answers with 201, and once more
     * with the final result before uploadFile returns.
     */
    public interface UploadFileCallback {
        public  void uploadFileCallback(HttpFileResponse fb);
    }

    /**
     * Called on the downloading thread after each chunk is written, with retCode 209 and the
     * updated loadSize; downloadFile makes no final call.
     */
    public interface DownloadFileCallback {
        public void downloadFileCallback(HttpFileResponse fb);
    }

    /**
     * Decides whether HttpClient resends a request after an IOException; createHttpClient installs
     * it on every client, so it governs both upload POSTs and download GETs.
     */
    private class UploadRetryHandler implements HttpRequestRetryHandler {
        public UploadRetryHandler() {
        }

        public boolean retryRequest(IOException exception, int executionCount,
                HttpContext context) {
            // executionCount counts the attempts made so far, so returning false at 4 allows at
            // most three retries, four attempts in all.
            if (executionCount >= 4) {
                return false;
            }
            // A failed TLS handshake ends the request at once, even within the attempt limit.
            if (exception instanceof SSLHandshakeException) {
                return false;
            }
            // Connection and timeout failures are retried for any request type, including POSTs
            // that carry a body.
            if (exception instanceof SocketException ||
                    exception instanceof NoHttpResponseException ||
                    exception instanceof ConnectTimeoutException ||
                    exception instanceof SocketTimeoutException) {
                return true;
            }
            // For any other IOException, only requests without a body, such as the download GET,
            // are retried; an HttpPost carries an entity and is not.
            HttpRequest request = (HttpRequest) context.getAttribute(
                    ExecutionContext.HTTP_REQUEST);
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
            if (idempotent) {
                return true;
            }

            return false;
        }

    }

    /**
     * Uploads the file at photoPath in parts and returns the outcome; url replaces defaultHost for
     * this and later calls, type selects headers in createHttpPost, and isSupportBreak turns on
     * reading and writing resume records. retCode ends as 200 when the server accepted the final
     * part, as one of the fixed codes below for local failures, or as the last value uploadPart
     * returned.
     */
    public HttpFileResponse uploadFile(String photoPath, UploadFileCallback uploadFileCallback ,
             boolean isSupportBreak , int type, String url) {
        this.mFileType = type;
        HttpFileResponse bf = new HttpFileResponse();
        // Byte count of the current part; a read result of -1 ends the part loop.
        int size = 0;
        // Stays -1 until a branch below records an outcome.
        bf.retCode = -1;
        this.defaultHost = url;
        NetworkInfoImpl networkInfo = new NetworkInfoImpl(mContext);
        // 1203 when NetworkInfoImpl reports no network; no client is built, and the check after
        // the branches keeps this code.
        if (!networkInfo.isAvalible()) {
            bf.retCode = 1203;
        } else {
            // True only if a record exists for this path, the file is present and its MD5 equals
            // the stored one, so a changed file starts a new upload.
            boolean isBreakFile = isFileUploadBreak(photoPath);

            File file = new File(photoPath);
            long fileLen = file.length();
            // A missing file also has length 0, so both empty and absent files end here with 1211.
            if (fileLen == 0) {
                bf.retCode = 1211;
            } else {

                String fileName = file.getName();

                String filename;
                try {
                    // The name goes to the server Base64-encoded, so non-ASCII names reach the
                    // Content-Disposition header as ASCII text.
                    filename = new String(Base64.encode(new String(fileName.getBytes(),
                            "utf-8").getBytes()));
                } catch (UnsupportedEncodingException e) {
                    // 1207 skips the upload; filename stays null as the flag checked next.
                    bf.retCode = 1207;
                    filename = null;
                }

                if (filename != null) {
                    UserMgrWrapper use = new UserMgrWrapper(mContext);
                    
                    // Resuming needs both a matching record and the caller's permission; otherwise
                    // a fresh session starts from byte 0.
                    if (isBreakFile && isSupportBreak) {
                        bf.loadSize = mHttpPreferences.getUploadSize(mContext,
                                photoPath);
                        bf.sessionId = mHttpPreferences.getSessionId(mContext,
                                photoPath);
                        bf.uploadHost = mHttpPreferences.getHost(mContext,
                                photoPath);
                        bf.uploadPort = mHttpPreferences.getPort(mContext,
                                photoPath);

                        // An empty or absent stored host falls back to the current default host,
                        // as a stored port of 0 does below.
                        if (bf.uploadHost == null) {
                            bf.uploadHost = defaultHost;
                        } else if (bf.uploadHost.equals("")) {
                            bf.uploadHost = defaultHost;
                        }

                        if (bf.uploadPort == 0) {
                            bf.uploadPort = defaultPort;
                        }
                        
                        // A record with an empty session id cannot be continued, so it is treated
                        // as new: new session, offset 0, default server, and isBreakFile false so
                        // that a record is inserted later.
                        if ("".equals(bf.sessionId)) {
                            bf.sessionId = use.getImei() + "_" + new Date().getTime();
                            bf.loadSize = 0;
                            isBreakFile = false;
                            
                            bf.uploadHost = defaultHost;
                            bf.uploadPort = defaultPort;
                            
                        } 
                    } else {
                        // The session id joins the IMEI and the current time in milliseconds with
                        // "_".
                        bf.sessionId = use.getImei() + "_" + new Date().getTime();
                        bf.uploadHost = defaultHost;
                        bf.uploadPort = defaultPort;
                        bf.loadSize = 0;
                    }

                    // upload file part
                    RandomAccessFile rfile = null;
                    // The file opens read-only at loadSize, so a resumed upload sends only the
                    // bytes after the last part the server accepted.
                    try {
                        rfile = new RandomAccessFile(file, "r");
                        rfile.seek(bf.loadSize);
                        // Part size is 256 KiB unless that would leave a 1-byte last part; see
                        // getUploadUnitSize.
                        long unit = getUploadUnitSize(fileLen);
                        byte[] part = new byte[(int) unit];
                        
                        bf.totalSize = fileLen;
                        bf.fileName = filename;
                        bf.fileUrl = bf.uploadHost;
                        bf.filePath = file.getAbsolutePath();
                        // The MD5 is stored with the record so that isFileUploadBreak can tell on
                        // the next call whether the file changed.
                        bf.md5 = FileUtil.getFileMD5(file.getAbsolutePath());
                        // Holds this code until the first part gets a reply; a SocketException
                        // that escapes also ends with it.
                        bf.retCode = 1221;
                        
                        
                        // A record is inserted only for a fresh upload; a resumed one already has
                        // its record, which is updated after each accepted part below.
                        if (!isBreakFile && isSupportBreak) {
                            mHttpPreferences.insertUploadItem(mContext, bf);
                        }
                        
                        int countNum = 0;
                        // Created after all local checks, so the early failures above end with no
                        // client.
                        mHttpClient = createHttpClient();
                        while ((size = rfile.read(part)) != -1) {
                            countNum = 0;
                            // The last part is usually shorter than the buffer, so only the bytes
                            // read are copied and sent, and X-Content-Range is computed from this
                            // array's length.
                            byte[] buf = new byte[size];
                            System.arraycopy(part, 0, buf, 0, size);
                            bf.retCode = uploadPart(buf, bf);
                            // A 4xx reply is resent up to two more times with the same bytes and
                            // offset; other statuses are not resent here.
                            while (bf.retCode >= 400 && bf.retCode < 500 &&
                                    countNum < 2) {
                                bf.retCode = uploadPart(buf, bf);
                                countNum ++;
                                Log.error(TAG, "upload again hfb.retCode " + bf.retCode);
                            }

                            // Any status other than 200 or 201 leaves loadSize unchanged, so a
                            // later resume starts again at this part.
                            if (bf.retCode != 200 && bf.retCode != 201) {
                                break;
                            }
                            // The offset advances only after the server accepts the part; the
                            // record saved next holds the new offset and any host or port a 201
                            // reply supplied.
                            bf.loadSize += size;
                            if (isSupportBreak) {
                                mHttpPreferences.updateUpload(mContext, bf);
                            }
                            
                            // 200 marks the upload complete and ends the loop; 201 continues with
                            // the next part, so if the file runs out after a 201 the method
                            // returns with retCode 201.
                            if (bf.retCode != 201) {
                                break;
                            }
                            
                            // Progress is reported only for parts answered with 201; the
                            // completing part is covered by the final callback.
                            if (uploadFileCallback != null) {
                                uploadFileCallback.uploadFileCallback(bf);
                            }
                        }
                    } catch (SocketException e) {
                        // Socket failures that outlast the retry handler end with 1221, and other
                        // exceptions, including a non-numeric X-Server-Port, with 1220; the record
                        // keeps the last accepted offset for a later resume.
                        bf.retCode = 1221;
                        bf.retData = "";
                        Log.error(TAG, "uploadFile : e ", e);
                    } catch (Exception e) {
                        bf.retCode = 1220;
                        bf.retData = "";
                        Log.error(TAG, "uploadFile : e ", e);
                    }  finally {
                        
                        // The record is removed only after a completed upload, so any failure
                        // leaves it for the next call to resume from.
                        if (bf.retCode == 200 &&
                                isSupportBreak) {
                            mHttpPreferences.deleteUploadItem(mContext, bf.filePath);
                        }
                        if (rfile != null) {
                            try {
                                rfile.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        
        // No client here means an early check failed, whose code is kept, or the upload stopped
        // before creating a client or had it cleared by cancel(); those cases report 1222.
        if (mHttpClient == null) {
            if (bf.retCode != 1203 && bf.retCode != 1211 && bf.retCode != 1207) {
                bf.retCode = 1222;
            }
        } else {
            // Otherwise the client is shut down so its connections are released before returning.
            cancel();
        }
        // The final callback receives the same object that is returned.
        if (uploadFileCallback != null) {
            uploadFileCallback.uploadFileCallback(bf);
        }
        
        return bf;
    }

    /**
     * Downloads strUrl into localFilePath, which may name a file or a directory, and returns the
     * outcome; with isSupportBreak a record keyed by strUrl lets a later call continue from the
     * bytes already written. Validation failures return at once with 1201, 1202, 1203 or 1210 and
     * never create a client.
     */
    public HttpFileResponse downloadFile(String localFilePath, String strUrl,
            DownloadFileCallback downloadFileCallback , boolean isSupportBreak) {
        HttpFileResponse bf = new HttpFileResponse();
        bf.retCode = -1;
        if (localFilePath == null || localFilePath.equals("")) {
            bf.retCode = 1201;
            return bf;
        }

        if (strUrl == null || strUrl.equals("")) {
            bf.retCode = 1202;
            return bf;
        }

        NetworkInfoImpl networkInfo = new NetworkInfoImpl(mContext);
        if (!networkInfo.isAvalible()) {
            bf.retCode = 1203;
            return bf;
        }

        long loadSize = 0;
        // Resume requires a stored record whose file still exists and is at least as long as the
        // stored size; loadSize then becomes the Range start.
        boolean isBreakFile = isFileDownloadBreak(strUrl);
        if (isBreakFile && isSupportBreak) {
            loadSize = mHttpPreferences.getDownloadSize(mContext, strUrl);
        }


        bf.loadSize = loadSize;
        bf.filePath = localFilePath;
        bf.fileUrl = strUrl;

        // Only the last path segment is re-encoded; null means encoding or URL parsing failed.
        URL url = getDownloadUrl(bf.fileUrl);
        if (url == null) {
            bf.retCode = 1210;
            return bf;
        } else {
            downloadProcess(bf, downloadFileCallback, url, isSupportBreak, isBreakFile);
        }

        return bf;

    }

    /**
     * Shutting down the connection manager closes open connections, so a request or stream read
     * running on another thread fails with an exception and the loops, seeing mHttpClient null,
     * report 1222. Each transfer also calls this at its end to release the client.
     */
    public void cancel() {
        if (mHttpClient != null) {
            mHttpClient.getConnectionManager().shutdown();
            mHttpClient = null;
        }
    }

    public void setPost(String other) {
        mPost = other;
    }

    /**
     * Overwritten again by the url argument of the next uploadFile call.
     */
    public void setHost(String other) {
        defaultHost = other;
    }

    private URL getDownloadUrl(String strUrl) {
        URL url = null;
        int beginpos = strUrl.lastIndexOf("/");
        if (beginpos >= 0) {
            String filename = strUrl.substring(beginpos + 1);
            String urlhead = strUrl.substring(0, beginpos + 1);
            String urlString;
            try {

                // In each replacement string the backslash escapes the next character, so the
                // match is replaced by the plain character.
                urlString = urlhead
                        + URLEncoder.encode(filename, "utf-8")
                                .replaceAll("%3A", "\\:")
                                .replaceAll("\\+", "%20")
                                .replaceAll("%2F", "\\/")
                                .replaceAll("%3F", "\\?")
                                .replaceAll("%26", "\\&")
                                .replaceAll("%3D", "\\=");
            } catch (UnsupportedEncodingException e1) {
                Log.error(TAG, "getDownloadUrl ", e1);
                return url;
            }
            
            try {
                url = new URL(urlString);
            } catch (MalformedURLException e) {
                Log.error(TAG, "url = new URL(spec) ", e);
            }
        }
        
        return url;
    }
    
    /**
     * Returns true only when an upload record exists for filePath and the file's current MD5
     * equals the stored MD5; a null or empty path, a missing file or an MD5 that cannot be
     * computed all give false.
     */
    private boolean isFileUploadBreak(String filePath) {

        boolean ret = false;

        if (filePath == null || filePath.equals("")) {
            return ret;
        } else {

            boolean bret = mHttpPreferences.isUploadDataExist(mContext, filePath);

            if (bret && FileUtil.isExist(filePath)) {
                String nmd5 = FileUtil.getFileMD5(filePath);
                if (nmd5 != null && !nmd5.equals("")) {
                    String smd5 = mHttpPreferences.getMd5(mContext, filePath);
                    if (nmd5.equals(smd5)) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns true only when a download record exists for fileUrl, its target file still exists,
     * and that file holds at least the recorded number of bytes; a shorter file gives false, so
     * the download restarts at 0.
     */
    private boolean isFileDownloadBreak(String fileUrl) {

        boolean ret = false;

        if (fileUrl == null || fileUrl.equals("")) {
            return ret;
        } else {

            boolean bret = mHttpPreferences.isDownloadDataExist(mContext,
                    fileUrl);

            if (bret) {
                String filePath = mHttpPreferences.getDownloadFilePath(mContext,
                        fileUrl);
                if (FileUtil.isExist(filePath)) {
                    long fileSize = FileUtil.getFileSize(filePath);
                    long downloadSize = mHttpPreferences.getDownloadSize(mContext,
                            fileUrl);
                    if (fileSize >= downloadSize) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Sends one part as a POST to the host and port held in hfb and returns the HTTP status, or -1
     * if the client was cleared; IOExceptions from execute reach uploadFile once the retry handler
     * gives up.
     */
    private int uploadPart(byte[] uploadBuf, HttpFileResponse hfb)
            throws ClientProtocolException, IOException {
        int retCode = -1;

        if (mHttpClient == null) {
            return retCode;
        }

        // The range start is hfb.loadSize, so the caller must advance loadSize only after a part
        // is accepted.
        HttpPost httpPost = createHttpPost(hfb.fileName, hfb.loadSize,
                hfb.totalSize, uploadBuf, hfb.sessionId);

        HttpHost target = new HttpHost(hfb.uploadHost, hfb.uploadPort, "http");
        HttpResponse response = mHttpClient.execute(target, httpPost);

        if (response != null) {
            retCode = response.getStatusLine().getStatusCode();
            // Only the completing 200 reply has its body read, into retData for the caller.
            if (retCode == 200) {
                String result = EntityUtils.toString(response.getEntity(),
                        "utf-8");
                hfb.retData = result;
            }else if (retCode == 201) {
                HeaderIterator hi = response.headerIterator();
                if (hi != null) {
                    while (hi.hasNext()) {
                        Header header = hi.nextHeader();

                        if (("X-Server-IP".equalsIgnoreCase(header.getName()))
                                && (header.getValue() != null)
                                && (!"".equals(header.getValue()))) {
                            hfb.uploadHost = header.getValue();
                        } else if (("X-Server-Port"
                                .equalsIgnoreCase(header.getName()))
                                && (header.getValue() != null)
                                && (!"".equals(header.getValue()))) {
                            // A non-numeric port throws NumberFormatException, which uploadFile's
                            // general handler reports as 1220.
                            hfb.uploadPort = Integer
                                    .parseInt(header.getValue());
                        }
                    }
                }
            }
        }
        return retCode;
    }

    /**
     * Runs the GET loop for downloadFile: each pass sends a ranged request from hfb.loadSize and
     * writes a 200 or 206 body into hfb.filePath, then ends; 4xx replies are resent, and any other
     * status or failure ends the loop. The stream and file opened inside are closed after the
     * loop, and the client is then shut down.
     */
    private void downloadProcess(HttpFileResponse hfb,
            DownloadFileCallback downloadFileCallback, URL urlt , 
            boolean isSupportBreak, boolean isBreakFile) {
        
        int retry = 0;
        mRedirectUrl = null;
        
        InputStream is = null;
        RandomAccessFile rf = null;
        byte[] readbuf = null;
        hfb.retCode = -1;

        while (true) {
            // A 4xx pass keeps the client, so only the first pass builds one here.
            if (mHttpClient == null) {
                mHttpClient = createHttpClient();
            }

            HttpGet httpGet = createHttpGet(urlt, hfb.loadSize);

            // URL.getPort() is -1 when the URL names no port, which HttpHost takes as the scheme's
            // default port.
            HttpHost target = new HttpHost(urlt.getHost(), urlt.getPort(), urlt.getProtocol());

            HttpResponse response = null;

            // Reset before execute so that, with no redirect, it names the requested URL for
            // getDownloadFilePath.
            mRedirectUrl = urlt.toString();

            try {
                // Hosts whose name contains this string are requested through the absolute URI in
                // the HttpGet alone, without an explicit target host.
                if (urlt.getHost().contains("baidu")) {
                    response = mHttpClient.execute(httpGet);
                } else {
                    response = mHttpClient.execute(target, httpGet);
                }
            } catch (IOException e) {
                // If cancel() cleared the client the failure is reported as 1222 rather than 1213;
                // every later catch in this loop follows the same rule.
                if (mHttpClient == null) {
                    hfb.retCode = 1222;
                    break;
                }
                Log.error(TAG, "downloadProcess mRedirectUrl " + mRedirectUrl, e);
                hfb.retCode = 1213;
                break;
            } catch (Exception e) {
                if (mHttpClient == null) {
                    hfb.retCode = 1222;
                    break;
                }
                Log.error(TAG, "downloadProcess mRedirectUrl " + mRedirectUrl, e);
                hfb.retCode = 1213;
                break;
            }

            int retCode = response.getStatusLine().getStatusCode();
            // A 200 carries the whole file; a 206 carries the part from the requested offset.
            if (retCode == 200 || retCode == 206) {
                String downloadfilepath = null;
                // A path stored by an earlier attempt takes priority, so a resumed download writes
                // into the same file.
                if (isSupportBreak) {
                    downloadfilepath = mHttpPreferences.getDownloadFilePath(
                            mContext, urlt.toString());
                }

                HttpEntity entity = response.getEntity();

                if (entity == null) {

                    hfb.retCode = 1208;
                    break;

                } else {

                    // With no stored path, the file name comes from the last URL followed, with
                    // ".gz" added when the body is gzip-encoded.
                    if (downloadfilepath == null || downloadfilepath.equals("")) {
                        Header ce = response.getFirstHeader("Content-Encoding");
                        String contentcode = null;
                        if (ce != null) {
                            contentcode = ce.getValue();
                        }
                        downloadfilepath = getDownloadFilePath(hfb.filePath,
                                mRedirectUrl, contentcode);
                    }

                    hfb.filePath = downloadfilepath;

                    // Inserted only for a new download, after hfb.filePath is set just above so
                    // the record holds the real target.
                    if (!isBreakFile && isSupportBreak) {
                        mHttpPreferences.insertDownloadItem(mContext, hfb);
                    }

                    // IllegalStateException from getContent gives 1214; any other exception gives
                    // 1213.
                    try {
                        is = entity.getContent();
                    } catch (IllegalStateException e) {
                        if (mHttpClient == null) {
                            hfb.retCode = 1222;
                            break;
                        }
                        Log.error(TAG, "downloadProcess IllegalStateException", e);
                        hfb.retCode = 1214;
                        break;
                    } catch (Exception e) {
                        if (mHttpClient == null) {
                            hfb.retCode = 1222;
                            break;
                        }
                        Log.error(TAG, "downloadProcess IOException", e);
                        hfb.retCode = 1213;
                        break;
                    }

                    // A 200 reply means the server sent the whole file despite the Range header,
                    // so writing restarts at byte 0.
                    if (retCode == 200) {
                        hfb.loadSize = 0;
                    }
                    // For a 206 resuming at 1000 with a 4000-byte body, totalSize is 5000;
                    // getContentLength returns a negative value when the length is unknown.
                    hfb.totalSize = hfb.loadSize + entity.getContentLength();

                    int bytestoread;
                    readbuf = new byte[65536];
                    // Mode "rwd" writes file content to storage synchronously on each write.
                    File file = new File(hfb.filePath);
                    try {
                        rf = new RandomAccessFile(file, "rwd");
                    } catch (FileNotFoundException e) {
                        if (mHttpClient == null) {
                            hfb.retCode = 1222;
                            break;
                        }
                        hfb.retCode = 1215;
                        Log.error(TAG, "downloadProcess FileNotFoundException", e);
                        break;
                    }

                    try {
                        // Truncating to loadSize drops anything past the resume point, so a longer
                        // stale file cannot leave old bytes after the new data.
                        rf.seek(hfb.loadSize);
                        rf.setLength(hfb.loadSize);
                    } catch (IOException e) {
                        if (mHttpClient == null) {
                            hfb.retCode = 1222;
                            break;
                        }
                        hfb.retCode = 1213;
                        Log.error(TAG, "downloadProcess randomAccessFile " + rf, e);
                        break;
                    } catch (NullPointerException e) {
                        if (mHttpClient == null) {
                            hfb.retCode = 1222;
                            break;
                        }
                        hfb.retCode = 1213;
                        Log.error(TAG, "downloadProcess NullPointerException " + rf, e);
                        break;
                    }

                    try {
                        // Reads up to 64 KiB at a time; each chunk advances loadSize, sets retCode
                        // 209 as the in-progress marker, and is saved to the record before the
                        // callback, so an interrupted download resumes after the last written
                        // chunk.
                        while ((bytestoread = is.read(readbuf)) != -1) {
                            hfb.loadSize += bytestoread;
                            hfb.retCode = 209;
                            rf.write(readbuf, 0, bytestoread);

                            if (isSupportBreak) {
                                mHttpPreferences.updataDownloadsize(mContext,
                                        hfb.fileUrl, hfb.loadSize);
                            }
                            
                            if (downloadFileCallback != null) {
                                downloadFileCallback.downloadFileCallback(hfb);
                            }
                        }
                    } catch (Exception e) {
                        if (mHttpClient == null) {
                            hfb.retCode = 1222;
                            break;
                        }
                        hfb.retCode = 1213;
                        Log.error(TAG, "downloadProcess NullPointerException " + rf, e);
                        break;
                    }
                    
                    // finished read the file.
                    if (isSupportBreak) {
                        // Reaching the end of the stream means the body is complete, so the record
                        // is removed.
                        mHttpPreferences.deleteDownloadItem(mContext, hfb.fileUrl);
                    }

                    // A completed 206 is reported as 200, so callers see 200 for both fresh and
                    // resumed downloads.
                    retCode = response.getStatusLine().getStatusCode();
                    hfb.retCode = retCode;

                    if (hfb.retCode == 206) {
                        hfb.retCode = 200;
                    }
                    
                    break;
                }
            } else if (retCode >= 400 && 
                    retCode < 500) {

                Log.error(TAG, "downloadFile error retCode : " + retCode);
                // The fourth 4xx reply in a row ends the loop, with hfb.retCode still -1.
                if (retry > 2) {
                    break;
                }
                retry ++;
            } else {
                // Any other status, such as a 5xx or a 3xx without a Location header, ends the
                // loop with hfb.retCode -1.
                Log.error(TAG, "downloadFile error server retCode: " + retCode);
                break;
            }
        }

        //finally
        if (is != null) {
            // The stream and file are closed after the loop whichever break ended it; a failure
            // closing the stream replaces retCode with 1222 or 1213.
            try {
                is.close();
            } catch (IOException e) {
                if (mHttpClient == null) {
                    hfb.retCode = 1222;
                } else {
                    Log.error(TAG, "downloadProcess is.close() ", e);
                    hfb.retCode = 1213;
                }
            }
        }
        
        if (rf != null) {
            try {
                rf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // As at the end of uploadFile, a cleared client marks the result 1222 whatever the
        // previous code was.
        if (mHttpClient == null) {
            hfb.retCode = 1222;
        } else {
            cancel();
        }
    }

    /**
     * Builds the client for both transfers: 180000 ms for both connect and read timeouts, 64 KiB
     * socket buffers, redirects on, browser-compatible cookies, the retry handler above and a
     * redirect handler that records each target in mRedirectUrl.
     */
    private HttpClient createHttpClient() {

        int mTimeout = 180000;
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, mTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, mTimeout);
        HttpConnectionParams.setSocketBufferSize(httpParameters, 65536);
        HttpClientParams.setRedirecting(httpParameters, true);
        HttpClientParams.setCookiePolicy(httpParameters,
                CookiePolicy.BROWSER_COMPATIBILITY);

        String proxyHost = Proxy.getHost(mContext);
        int proxyPort = Proxy.getPort(mContext);

        NetworkInfoImpl ni = new NetworkInfoImpl(mContext);
        // The system proxy is applied only when isBobile() is true and a proxy host is set;
        // otherwise connections go direct.
        if (ni.isBobile()) {
            if (!TextUtils.isEmpty(proxyHost)) {
                HttpHost proxy = new HttpHost(proxyHost, proxyPort);
                httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY,
                        proxy);
            }
        }
        
        DefaultHttpClient hc = new DefaultHttpClient(httpParameters);
        hc.setHttpRequestRetryHandler(new UploadRetryHandler());

        // set redirect deal mode
        hc.setRedirectHandler(new RedirectHandler() {
            // Any response with a Location header counts as a redirect, whatever its status code.
            @Override
            public boolean isRedirectRequested(HttpResponse response,
                    HttpContext context) {
                String redirectLocation = null;
                Header[] locationHeader = response.getHeaders("Location");
                if (locationHeader != null && locationHeader.length > 0) {
                    redirectLocation = locationHeader[0].getValue();
                }
                return (redirectLocation != null);
            }

            @Override
            public URI getLocationURI(HttpResponse response,
                    HttpContext context) throws ProtocolException {

                Header[] locationHeader = response.getHeaders("Location");
                if (locationHeader != null && locationHeader.length > 0) {
                    mRedirectUrl = locationHeader[0].getValue();
                }
                URI uri = null;
                try {
                    uri = new URI(mRedirectUrl);
                    if (!uri.isAbsolute()) {
                        HttpHost target = (HttpHost) context.getAttribute(
                                ExecutionContext.HTTP_TARGET_HOST);
                        HttpRequest request = (HttpRequest) context.getAttribute(
                                ExecutionContext.HTTP_REQUEST);
                        URI base = URIUtils.rewriteURI(new URI(
                                request.getRequestLine().getUri()), target);
                        uri = base.resolve(uri);
                        mRedirectUrl = uri.toString();
                    }
                } catch (URISyntaxException e) {
                    // On a malformed location the error is logged and null is returned as the URI.
                    Log.error(TAG, "createHttpClient uri = new URI(mRedirectUrl);" 
                            + mRedirectUrl, e);
                }
                return uri;
            }
        });

        return hc;
    }

    /**
     * Builds the POST for one part; X-Content-Range gives the inclusive byte range and the total,
     * so begin 262144 with 262144 bytes of a 600000-byte file gives "bytes 262144-524287/600000".
     * Session-ID ties all parts of one upload together.
     */
    private HttpPost createHttpPost(String mFilename, long begin, long total,
            byte[] value, String sessionId) {
        ByteArrayEntity bae = new ByteArrayEntity(value);

        HttpPost httpPost = new HttpPost(mPost);

        httpPost.addHeader("Charset", "UTF-8");
        httpPost.addHeader("Content-Type", "application/octet-stream");
        httpPost.addHeader("Content-Disposition", "attachment; filename=\""
                + mFilename.trim() + "\"");
        httpPost.addHeader("X-Content-Range", "bytes " + begin + "-"
                + (begin + value.length - 1) + "/" + total);
        httpPost.addHeader("Session-ID", sessionId);

        httpPost.addHeader("internal", "1");

        // Picture uploads add flag 1, type 0 and the rate header; every other type sends flag 0
        // only.
        if (mFileType == TYPE_PICTURE) {
            httpPost.addHeader("flag", "1");
            httpPost.setHeader("type", "0");
            httpPost.addHeader("rate", "" + xRate +"," + xRate);
        }else{
            httpPost.addHeader("flag", "0");
        }

        DeviceInfoImpl deviceInfoImpl = new DeviceInfoImpl(mContext);
        ApkInfoImpl apkInfoImpl = new ApkInfoImpl(mContext);

        String deviceId = deviceInfoImpl.getDeviceId();
        String pakageName = apkInfoImpl.getAppVersion();
        // User-Agent is the device id and the app version joined by "/"; createHttpGet sends the
        // same value.
        httpPost.addHeader("User-Agent", deviceId + "/" + pakageName);

        httpPost.setEntity(bae);
        return httpPost;
    }

    /**
     * "bytes=N-" asks for everything from offset N, e.g. "bytes=1000-" for a download resumed
     * after 1000 bytes; with N 0 it asks for the whole file.
     */
    private HttpGet createHttpGet(URL urlt, long begin) {

        DeviceInfoImpl deviceInfoImpl = new DeviceInfoImpl(mContext);
        ApkInfoImpl apkInfoImpl = new ApkInfoImpl(mContext);

        String deviceId = deviceInfoImpl.getDeviceId();
        String pakageName = apkInfoImpl.getAppVersion();

        HttpGet httpGet = new HttpGet(urlt.toString());

        httpGet.addHeader("User-Agent", deviceId + "/" + pakageName);
        httpGet.addHeader("Range", "bytes=" + begin + "-");
        return httpGet;
    }

    /**
     * Chooses where a download is saved: destPath itself if it names a file, or destPath joined
     * with a name taken from urlPath if it names a directory, creating folders and an empty file
     * as needed; returns "" for a null or empty URL.
     */
    private String getDownloadFilePath(String destPath, String urlPath,
            String contentCode) {
        Log.info(this, " getDownloadFilePath path : " + destPath
                + " getDownloadFilePath url : " + urlPath);

        String filePath = "";

        if (urlPath == null || urlPath.equals("")) {
            return filePath;
        }

        String temppath = urlPath;
        int beginpos = temppath.lastIndexOf("/") + 1;
        int endpos = temppath.indexOf("?");
        String fileName = "";
        if (-1 != endpos) {
            fileName = temppath.substring(beginpos, endpos);
        } else {
            fileName = temppath.substring(beginpos);
        }
        if (contentCode != null && contentCode.equalsIgnoreCase("gzip")) {
            fileName = fileName + ".gz";
        }

        filePath = destPath;
        File file = new File(destPath);
        // An existing path is used as the file itself, or as the folder for the URL name if it is
        // a directory.
        if (file.exists()) {
            if (file.isDirectory()) {
                filePath += File.separator + fileName;
            }
        } else {
            // For a path that does not exist yet, a dot after the last separator marks it as a
            // file name, so only its parent folders are made; otherwise the path is made as a
            // folder and the URL name appended. "/data/d/out.bin" gets its parent folders made,
            // while "/data/new" is made as a folder and "/data/new/b.jpg" returned.
            int lastIndex = destPath.lastIndexOf(File.separator);
            int lastdot = destPath.lastIndexOf(".");
            if (lastIndex < lastdot) {
                File dir = file.getParentFile();
                dir.mkdirs();
            } else {
                file.mkdirs();
                filePath += File.separator + fileName;
            }
        }
        File fp = new File(filePath);
        // An empty file is created when absent; a creation failure is only logged and the path is
        // still returned.
        if (!fp.exists()) {
            try {
                fp.createNewFile();
            } catch (IOException e) {
                Log.info(TAG, " getDownloadFilePath createFile: " + e);
            }
        }

        return filePath;
    }

    /**
     * Returns the upload part size: 256 KiB (262144 bytes), raised one byte at a time while the
     * file length would leave a remainder of exactly 1. For 262145 bytes, 262144 leaves 1, so
     * 262145 is used and the file goes in one part; for 524289 bytes the size becomes 262145,
     * giving parts of 262145 and 262144 bytes.
     */
    private long getUploadUnitSize(long fileSize) {
        long unitSize = 256 * 1024;
        // A length that is an exact multiple leaves remainder 0 and keeps 262144.
        long unitNum = fileSize % unitSize;

        // avoid a final part of a single byte
        while (unitNum == 1) {
            unitSize += 1;
            unitNum = fileSize % unitSize;
        }

        return unitSize;
    }

}
