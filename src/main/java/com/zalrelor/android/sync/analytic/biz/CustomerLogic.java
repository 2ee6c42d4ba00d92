/*
 * Sends user feedback and crash reports to the feedback server over HTTP. feedback() zips any
 * attachments and uploads them through HttpFileTransport (uploadFile), then posts a URL-encoded
 * form that carries the returned file id and URL (postForm). newfeedback() instead sends one
 * multipart request holding JSON parts plus either a zip of the attachments or the raw files
 * (postNewForm). postNewMessage() gzips a stored crash file in memory, tags the request with an
 * MD5 of the compressed bytes, and deletes the file once the post returns without an exception.
 * Every request address starts with a scheme chosen by CDataDefine.bHttps and the host from
 * getFeedbackAddress; feedback and newfeedback report success only for HTTP status 200.
 */
package com.zalrelor.android.sync.analytic.biz;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalrelor.android.configurer.Configurer;
import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.sync.http.HttpFileResponse;
import com.zalrelor.android.network.http.HttpFileTransport;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.util.PathUtil;
import com.zalrelor.android.sync.util.StringUitl;
import com.zalrelor.android.sync.util.zip.AntZip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class CustomerLogic {
    private static final String TAG = "CustomerLogic";
    /**
     * Compared case-insensitively with the running app's package name in postNewMessage to choose
     * between the crashcontact and crashreport endpoints.
     */
    public static final String PACKAGE_NAME = "com.zalrelor.android.cloudcontacts";

    /**
     * 提交反馈
     * 
     */
    public boolean feedback(Context context, String passiveId, String type, String content, List<String> attachments) {
        // Attachments are uploaded before the form so their id and URL can go into it; if the
        // upload fails, fileInfo stays null and the form is still posted with empty FileId and
        // FileUrl.
        String[] fileInfo = null;
        if (attachments != null && attachments.size() > 0) {// 先上传附件
            fileInfo = uploadFile(context, attachments);
        }
        int res = -1;
        String fileId = "";
        String fileUrl = "";
        // uploadFile returns a two-element array only on success, so anything else leaves both
        // file fields as empty strings.
        if (fileInfo != null && fileInfo.length == 2) {
            fileId = fileInfo[0];
            fileUrl = fileInfo[1];
        }
        // For type "0" the RecordId field is sent empty instead of passiveId; any other type, such
        // as "1", sends passiveId unchanged.
        res = postForm(content, fileId, fileUrl, type, "0".equals(type) ? "" : passiveId, context);
        return res == 200;
    }

    /**
     * 调用新的反馈接口
     */
    public boolean newfeedback(Context context, String passiveId, String type, String subject, String content,
            List<String> attachments, String filename) {
        int res = -1;
        // For type "00" the rid query value becomes "0" instead of passiveId; the new interface
        // takes the attachments directly, with no separate upload step.
        res = postNewForm(content, type, subject, "00".equals(type) ? "0" : passiveId, context, attachments, filename);
        return res == 200;
    }

    /**
     * 上传附件
     * 
     */
    private String[] uploadFile(Context context, List<String> attachments) {
        // Returning null here makes feedback() post the form without file fields.
        if (context == null || attachments == null || attachments.size() == 0) {
            Log.e(TAG,
                    "uploadFile params is invalid context " + context + " attachments " + attachments);
            return null;
        }
        // The zip goes into the app's file directory and is named after the user name plus the
        // current millisecond time, e.g. user "u1" at time 123 gives "u1123.zip".
        String path = PathUtil.getFilePath(context, "");
        Configurer configurer = new Configurer(context);
        String filename = configurer.getUserName();
        String logName = filename + System.currentTimeMillis() + ".zip";
        String logFilePath = path + logName;

        // Paths are wrapped as File objects without checking that they exist, unlike the filtering
        // in postNewForm.
        List<File> lists = new ArrayList<File>();
        for (String filePath : attachments) {
            File file = new File(filePath);
            lists.add(file);
        }

        AntZip zip = new AntZip();
        // The empty array only supplies the element type for toArray.
        File[] t = new File[0];
        zip.doZip(lists.toArray(t), logFilePath);

        HttpFileTransport hft = new HttpFileTransport();
        String action = "/upload_breakpoint";
        hft.setPost(context, action);
        // When the upload returns code 1221, the file address is switched with changeFileAddress
        // and the upload is repeated, giving at most three attempts in total.
        HttpFileResponse hfr = hft.uploadFile(context, logFilePath,
                CDataDefine.getInstance().getFileAddress(context));
        if (hfr.retCode == 1221) {
            CDataDefine.getInstance().changeFileAddress();
            hfr = hft.uploadFile(context, logFilePath,
                    CDataDefine.getInstance().getFileAddress(context));
            if (hfr.retCode == 1221) {
                CDataDefine.getInstance().changeFileAddress();
                hfr = hft.uploadFile(context, logFilePath,
                        CDataDefine.getInstance().getFileAddress(context));
            }
        }
        String fileId = "";
        String fileUrl = "";
        if (hfr.retCode == 200) {
            try {
                // The local zip is removed before the response is parsed, so it is gone even if
                // parsing then fails.
                deleteLogfile(logFilePath);
                // The body is read as a JSON array and only the first element's "id" and "url" are
                // used; an empty array still counts as success and returns two empty strings.
                JSONArray jarray = new JSONArray(hfr.retData);
                if (jarray.length() > 0) {
                    JSONObject jobject = jarray.getJSONObject(0);
                    fileId = jobject.getString("id");
                    fileUrl = jobject.getString("url");
                }
            } catch (JSONException e) {
                // A malformed body is treated like a failed upload: null is returned and the form
                // goes out without file fields.
                Log.e(TAG,
                        "uploadFile failed hfr.retCode:  " + hfr.retCode);
                return null;
            }

            return new String[] {fileId, fileUrl};
        } else {
            Log.e(TAG,
                    "uploadFile failed hfr.retCode:  " + hfr.retCode);
            return null;
        }
    }

    /**
     * The path is trimmed first, so stray whitespace around it does not stop the file being found;
     * a missing file is silently ignored.
     */
    public void deleteLogfile(String str) {
        String path = str.trim();
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns -1 for a null context or message, otherwise the transport's last response code,
     * which stays -1 if post throws.
     */
    private int postMessage(Context context, String msg) {
        if (context == null || msg == null) {
            Log.e(TAG, "postMessage params is invalid context " + context + " msg " + msg);
            return -1;
        }
        int ret = -1;
        // Same SubmitFeedback.action endpoint that postForm uses.
        String addr = (CDataDefine.bHttps ? "https://" : "http://")
                + CDataDefine.getInstance().getFeedbackAddress(context)
                + "/UserStat/userstat/SubmitFeedback.action";
        HttpTransport ht = new HttpTransport(context, CustomerLogic.class);
        try {
            ht.post(msg, addr,
                    CDataDefine.getInstance().getHostValueFromKey("analytics", CDataDefine.getInstance().getSynchostTypeIndex(), "analytics.dalvanex.com"),
                     "analytics");
            ret = ht.getLastResponseCode();
        } catch (Exception e) {
            Log.e(TAG, "postMessage failed :  ", e);
        }
        return ret;
    }

    private int postForm(String feedMsg, String fileId, String fileUrl, String feedbackType, String passiveId,
            Context context) {
        // Returns the HTTP status, or -1 if building or sending the request throws; that exception
        // is logged.
        int ret = -1;
        String addr = (CDataDefine.bHttps ? "https://" : "http://")
                + CDataDefine.getInstance().getFeedbackAddress(context)
                + "/UserStat/userstat/SubmitFeedback.action";
        HttpTransport ht = new HttpTransport(context, CustomerLogic.class);
        Configurer configurer = new Configurer(context);
        com.zalrelor.android.pil.impl.ApkInfoImpl apkInfoImpl = new com.zalrelor.android.pil.impl.ApkInfoImpl(
                context);
        com.zalrelor.android.pil.impl.DeviceInfoImpl deviceInfoImpl = new com.zalrelor.android.pil.impl.DeviceInfoImpl(
                context);
        // Form fields sent to SubmitFeedback.action; TelephoneNumber is always empty and
        // FileId/FileUrl are empty when no attachment was uploaded.
        ArrayList<NameValuePair> qs_params = new ArrayList<NameValuePair>();
        qs_params.add(new BasicNameValuePair("RecordId", passiveId));
        qs_params.add(new BasicNameValuePair("UserId", configurer.getServerId()));
        qs_params.add(new BasicNameValuePair("Commit", feedMsg));
        qs_params.add(new BasicNameValuePair("Email", configurer.getUserEmailAdrress()));
        qs_params.add(new BasicNameValuePair("Name", configurer.getUserName()));
        qs_params.add(new BasicNameValuePair("TelephoneNumber", ""));
        qs_params.add(new BasicNameValuePair("FileId", fileId));
        qs_params.add(new BasicNameValuePair("FileUrl", fileUrl));
        qs_params.add(new BasicNameValuePair("Version", apkInfoImpl.getAppVersion()));
        qs_params.add(new BasicNameValuePair("FirmwareModel", deviceInfoImpl.getDeviceModel()));
        qs_params.add(new BasicNameValuePair("FeedbackType", feedbackType));
        qs_params.add(new BasicNameValuePair("DeviceId", deviceInfoImpl.getDeviceId()));

        HttpPost post = new HttpPost(addr);
        HttpResponse httpResponse = null;
        DefaultHttpClient httpClient = null;
        try {
            httpClient = ht.createHttpClient();
            // Encoding the form as UTF-8 keeps non-ASCII feedback text intact.
            post.setEntity(new UrlEncodedFormEntity(qs_params, "UTF-8"));
            httpResponse = httpClient.execute(post);
            ret = httpResponse.getStatusLine().getStatusCode();
        } catch (Exception e) {
            Log.e(TAG, "postForm failed :  ", e);
        } finally {
            // The connection manager is shut down after every call, so each request uses a fresh
            // client from createHttpClient.
            httpClient.getConnectionManager().shutdown();
        }
        return ret;

    }


    /**
     * 
     * @param feedMsg 反馈内容
     * @param feedbackType 反馈类型
     * @param subject 反馈主题
     * @param context 上下文
     * @param attachments 附件位置
     * @param filename 压缩包的名字
     * @return 请求返回码
     */
    private int postNewForm(String feedMsg, String feedbackType, String subject, String passiveId, Context context,
            List<String> attachments, String filename) {
        int ret = -1;

        // httpPost的初始化
        Configurer mConfig = new Configurer(context);
        com.zalrelor.android.pil.impl.ApkInfoImpl apkInfoImpl = new com.zalrelor.android.pil.impl.ApkInfoImpl(
                context);
        // The query string carries version, server id, type and rid, e.g. version 1.0, id 42, type
        // 01, rid 7 gives "/feedback?method=report&ver=1.0&uid=42&type=01&rid=7".
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(CDataDefine.bHttps ? "https://" : "http://");
        sBuffer.append(CDataDefine.getInstance().getFeedbackAddress(context));
        sBuffer.append("/feedback?method=report&ver=");
        sBuffer.append(apkInfoImpl.getAppVersion());
        sBuffer.append("&uid=");
        sBuffer.append(mConfig.getServerId());
        sBuffer.append("&type=");
        sBuffer.append(feedbackType);
        sBuffer.append("&rid=");
        sBuffer.append(passiveId);

        String fileString;
        // Normalises the zip name: empty or null gives "feedback.zip", "log" becomes "log.zip" and
        // "log.zip" is kept as is.
        if (TextUtils.isEmpty(filename)) {
            fileString = "feedback.zip";
        } else {
            if (filename.endsWith(".zip")) {
                fileString = filename;
            } else {
                fileString = filename + ".zip";
            }
        }

        HttpTransport ht = new HttpTransport(context, CustomerLogic.class);
        HttpPost post = new HttpPost(sBuffer.toString());
        DefaultHttpClient httpClient = null;

        String path = PathUtil.getFilePath(context, "");
        // tempFile points at the zip that doZip writes below and is deleted in finally whether or
        // not the request succeeds.
        File tempFile = new File(path + fileString);

        try {
            httpClient = ht.createHttpClient();

            // This is a JVM-wide system property, so it turns off HTTP keep-alive for the whole
            // process, not just this request.
            System.setProperty("http.keepAlive", "false");

            ht.setCommonParameter(httpClient);
            MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            // The feedbackinfo part holds uid, phone, email and the current time in milliseconds;
            // unlike descinfo it is built without an explicit charset.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", mConfig.getServerId());
            jsonObject.put("telnum", mConfig.getUserTel());
            jsonObject.put("email", mConfig.getUserEmailAdrress());
            jsonObject.put("unixtime", System.currentTimeMillis());
            mulentity.addPart("feedbackinfo",
                    new StringBody(jsonObject.toString().trim()));

            JSONObject descObject = new JSONObject();
            descObject.put("subject", subject);
            descObject.put("descmsg", feedMsg);
            mulentity.addPart("descinfo",
                    new StringBody(descObject.toString().trim(), Charset.forName("UTF-8")));

            if (attachments.size() > 0) {
                File file;
                AntZip zip = new AntZip();
                List<File> fileList = new ArrayList<File>();

                // 压缩文件
                for (int i = 0; i < attachments.size(); i++) {
                    file = new File(attachments.get(i));
                    if (file.exists()) {
                        fileList.add(file);
                    }
                }
                boolean isZip = false;
                zip.doZip(fileList, path + fileString);

                // 1024 * 1024 * 10 = 10485760 bytes, the largest zip that is uploaded as one part.
                final long compressedSize = 1024 * 1024 * 10;

                // An oversized zip is deleted and built once more; if the second one is still over
                // the limit it is deleted too and isZip is set, which switches to sending the
                // individual files.
                if (tempFile.length() > compressedSize) {
                    tempFile.delete();
                    zip.doZip(fileList, path + fileString);
                    if (tempFile.length() > compressedSize) {
                        com.gallavio.util.Log.info(TAG, "file is too larger,size is " + tempFile.length());
                        tempFile.delete();
                        isZip = true;
                    }
                }
                if (isZip) {
                    com.gallavio.util.Log.info(TAG, "file is no zip");
                    FileBody fileBody;
                    for (int i = 0; i < fileList.size(); i++) {

                        // 1.5 * 1024 * 1024 = 1572864 bytes; only files strictly smaller than this
                        // are attached, so with files of 1 MB and 2 MB only "file0" is sent while
                        // both sizes are logged.
                        final long noCompressedSize = (long) (1.5 * 1024 * 1024);
                        if (fileList.get(i).length() < noCompressedSize) {
                            fileBody = new FileBody(fileList.get(i));
                            mulentity.addPart("file" + i, fileBody);
                        }

                        com.gallavio.util.Log.info(TAG, "file " + i + " size is" + fileList.get(i).length());
                    }
                } else {
                    // Within the size limit the zip goes out as a single part named "file1".
                    FileBody filebody = new FileBody(tempFile);
                    mulentity.addPart("file1", filebody);
                }
            }
            post.setEntity(mulentity);
            HttpResponse response = httpClient.execute(post);
            ret = response.getStatusLine().getStatusCode();
            Log.i(TAG, "postNewForm  ret " + ret);

        } catch (Exception e) {
            Log.e(TAG, "postNewForm", e);
        } finally {
            // Deleting here removes the zip after success, failure or an exception while building
            // the request.
            tempFile.delete();
            httpClient.getConnectionManager().shutdown();
        }

        return ret;
    }

    public void postNewMessage(Context context, String source) {
        // The crash time is the text between the first '-' and the last four characters, e.g.
        // "crash-12345.log" gives "12345".
        int index = source.indexOf("-");
        String crashTime = source.substring(index + 1, source.length() - 4);
        String crashFileDir = PathUtil.getFilePath(context, "crash");
        String crashPath = crashFileDir + System.getProperty("file.separator") + source;

        byte[] result = null;
        int num;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(crashPath);
            ByteArrayOutputStream barrOut = new ByteArrayOutputStream();
            // The file is gzipped into memory in 1 KB reads; gzOut must be closed before
            // toByteArray so the gzip trailer is written into the buffer.
            GZIPOutputStream gzOut = new GZIPOutputStream(barrOut);
            byte[] buf = new byte[1024];
            while ((num = fin.read(buf)) != -1) {
                gzOut.write(buf, 0, num);
            }
            gzOut.close();
            barrOut.flush();
            result = barrOut.toByteArray();
            barrOut.close();
        } catch (Exception e) {
            com.gallavio.util.Log.error(TAG, "postNewMessage gzip :  ", e);
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {
                    com.gallavio.util.Log.error(TAG, "postNewMessage close :  ", e);
                }
            }
        }
        // nothing to send if the crash file could not be read
        if (result == null) {
            return;
        }

        // The keyword is the MD5 of the compressed bytes after decoding them as a UTF-8 string, so
        // it changes whenever the crash file content changes.
        String keyString = StringUitl.getMD5String(new String(result, Charset.forName("UTF-8")));

        // httpPost的初始化
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(CDataDefine.bHttps ? "https://" : "http://");
        sBuffer.append(CDataDefine.getInstance().getFeedbackAddress(context));
        // The app whose package matches PACKAGE_NAME reports to /crashcontact; every other app
        // uses /crashreport.
        if (context.getPackageName().equalsIgnoreCase(PACKAGE_NAME)) {
            sBuffer.append("/crashcontact?ver=");
        } else {
            sBuffer.append("/crashreport?ver=");
        }
        sBuffer.append(new com.zalrelor.android.pil.impl.ApkInfoImpl(context).getAppVersion());
        sBuffer.append("&method=report");
        sBuffer.append("&keyword=");
        sBuffer.append(keyString);
        sBuffer.append("&uid=");
        sBuffer.append(new Configurer(context)
                .getServerId());
        sBuffer.append("&time=");
        sBuffer.append(crashTime);

        HttpTransport ht = new HttpTransport(context, CustomerLogic.class);

        try {
            HttpPost httpPost = new HttpPost(sBuffer.toString());
            DefaultHttpClient httpClient = ht.createHttpClient();

            System.setProperty("http.keepAlive", "false");

            ht.setCommonParameter(httpClient);

            // The Content-Encoding header tells the server that the body is gzip data rather than
            // plain text.
            httpPost.setHeader("Content-Encoding", "gzip");
            httpClient.getParams().setParameter("Accept-Encoding", "gzip");

            // The entity length is the exact compressed size, so the request is sent with a fixed
            // Content-Length.
            InputStreamEntity inputStreamEntity = new InputStreamEntity(
                    new ByteArrayInputStream(result), result.length);
            inputStreamEntity.setContentType("application/octet-stream");
            httpPost.setEntity(inputStreamEntity);

            ht.tryPost(httpClient, httpPost);
            com.gallavio.util.Log.info(TAG, "file name is :" + crashPath);

            // Deletion happens only after tryPost returns without an exception; on an exception
            // the crash file stays on disk.
            File deleteFile = new File(crashPath);
            deleteFile.delete();
        } catch (Exception e) {
            com.gallavio.util.Log.error(TAG, "postNewMessage failed :  ", e);
        }
    }
}
