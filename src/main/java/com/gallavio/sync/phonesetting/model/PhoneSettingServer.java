/*
 * Talks to the phone-settings sync service over HTTP with XML bodies built by XmlFormatter.
 * postDataAfterUpload registers an uploaded backup and reports the outcome by posting a
 * PhoneSettingEvent with operationType 2. getRecoverDeviceList asks for the stored backups and
 * returns them as parsed by SetItemParser. Both build the URL with getValidAddress, add the
 * serviceid header with addHeaders and look up the host through CDataDefine. Both accept a reply
 * only when its xmlType is "text/setitems-xml", compared ignoring case, and its status is "200".
 */
package com.gallavio.sync.phonesetting.model;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.common.utils.XmlParser;
import com.zalrelor.android.network.http.HttpTransport;
import com.gallavio.sync.phonesetting.bean.PhoneSettingEvent;
import com.gallavio.sync.phonesetting.bean.SetItem;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统设置Server
 */
public class PhoneSettingServer {

    /**
     * 常量TAG.
     */
    private static final String TAG = "PhoneSettingServer";

    /***
     * 【功能】：系统设置信息向服务端上传.
     * @param context 上下文变量
     * @param items 系统实体类
     */
    public void postDataAfterUpload(Context context, SetItem items) {
        // Called by CsFileOperation once the archive upload has returned, so the event posted here
        // is the final upload result.
        Log.info(TAG, "postDataAfterUpload......");
        final PhoneSettingEvent event = new PhoneSettingEvent();
        // When offline, a failure event is posted and the method returns without a request.
        if (!NetworkInfoUtil.isAvalible(context)) {
        	event.result = 0;
        	event.type = 1;
        	event.operationType = 2;
        	EventBus.getDefault().post(event);
            Log.error(TAG, "postDataAfterUpload !NetworkUtils.isAvalible(context)");
            return;
        }
        // A new transport is created for each call.
        HttpTransport httpTransport = new HttpTransport(context,
                PhoneSettingServer.class);
        // Stays "" until the post returns; if the post throws, the method returns before parsing.
        String repString = "";
        try {
            // xml封装
            XmlFormatter xmlFormatter = new XmlFormatter();
            String uploadUrl = getValidAddress(context);
            addHeaders(httpTransport);

            String sendcontent = xmlFormatter.formatInsertOrUpdate(items,
                    context);
            // The host is looked up under the "sync" key for the current host type index;
            // getRecoverDeviceList makes the same call.
            String host = CDataDefine
                    .getInstance()
                    .getHostValueFromKey(
                            "sync",
                            CDataDefine.getInstance().getSynchostTypeIndex(),
                            "sync.service.example");
            repString = httpTransport.post(sendcontent, uploadUrl, host,
                    "sync");
            Log.info(TAG, "postDataAfterUpload sendcontent is: " + sendcontent
                    + " response is: " + repString + " url " + uploadUrl);
        } catch (Exception e) {
        	// A failure event is posted and the response parsing below is skipped.
        	event.result = 0;
        	event.type = 1;
        	event.operationType = 2;
        	EventBus.getDefault().post(event);
            Log.error(TAG, "postDataAfterUpload", e);
            return;
        }
        XmlParser az = new XmlParser();
        final List<String> tags = new ArrayList<String>();
        tags.add("status");
        tags.add("xmlType");
        Map<String, String> xmlMap = new HashMap<String, String>();
        // Only the "status" and "xmlType" tags are read from the reply.
        xmlMap = az.parse(repString, tags);
        // Result 1 needs both a matching xmlType and status exactly "200"; every other outcome
        // posts result 0 with type 1 and operationType 2.
        if (xmlMap != null && xmlMap.get("xmlType").equalsIgnoreCase("text/setitems-xml")) {
            if (xmlMap.get("status").equals("200")) {
            	event.result = 1;
            	event.type = 1;
            	event.operationType = 2;
            	EventBus.getDefault().post(event);
            } else {
            	event.result = 0;
            	event.type = 1;
            	event.operationType = 2;
            	EventBus.getDefault().post(event);
                Log.error(TAG, "postDataAfterUpload RESULT_FAILED");
            }
        } else {
        	event.result = 0;
        	event.type = 1;
        	event.operationType = 2;
        	EventBus.getDefault().post(event);
            Log.error(TAG, "postDataAfterUpload RESULT_FAILED");
        }
    }

    /***
     * 【功能】：获取可用备份设备列表
     * @param context 上下文变量
     * @return 备份列表
     */
    public List<SetItem> getRecoverDeviceList(Context context) {
        Log.info(TAG, "getRecoverDeviceList......");
        // Returns null, not an empty list, when offline, when the request throws, when the reply
        // is empty, or when xmlType or status do not match, so callers must check for null.
        if (!NetworkInfoUtil.isAvalible(context)) {
        	return null;
        }
        String repString;

        List<SetItem> beans = null;
        HttpTransport httpTransport = new HttpTransport(context,
                PhoneSettingServer.class);
        try {
            // xml封装
            XmlFormatter xmlFormatter = new XmlFormatter();
            // 获取地址链接
            String getcontacturl = getValidAddress(context);
            addHeaders(httpTransport);
            String sendcontent = xmlFormatter.formatSelect(context);
            Log.info(TAG, "getRecoverDeviceList sendcontent is: " + sendcontent
                    + " response is: " + " url " + getcontacturl);
            repString = httpTransport.post(
                    sendcontent,
                    getcontacturl,
                    CDataDefine
                            .getInstance()
                            .getHostValueFromKey(
                                    "sync",
                                    CDataDefine.getInstance()
                                            .getSynchostTypeIndex(),
                                    "sync.service.example"
                                    ), "sync");

        } catch (IOException ex) {
            // IOException and other exceptions are handled the same way: logged, then null is
            // returned.
            Log.error(TAG, "getRecoverDeviceList ", ex);
            return null;
        } catch (Exception e) {
        	Log.error(TAG, "getRecoverDeviceList ", e);
        	return null;
        }
        // beans is still null at this point.
        if (TextUtils.isEmpty(repString)) {
            Log.error(TAG, "getRecoverDeviceList TextUtils.isEmpty(repString)");
            return beans;
        }
        XmlParser az = new XmlParser();
        final List<String> tags = new ArrayList<String>();
        tags.add("status");
        tags.add("xmlType");
        Map<String, String> xmlMap = new HashMap<String, String>();
        xmlMap = az.parse(repString, tags);
        if (xmlMap != null && xmlMap.get("xmlType").equalsIgnoreCase("text/setitems-xml")) {
            if (xmlMap.get("status").equals("200")) {
                // The reply is turned back into bytes in the platform default charset and parsed
                // into one SetItem per closing "br" element.
                final SetItemParser setItemParser = new SetItemParser(repString.getBytes());
                beans = setItemParser.praseXML2ListBeans();
            } else {
                Log.error(TAG, "getRecoverDeviceList ERROR");
            }
        } else {
            Log.error(TAG, "getRecoverDeviceList ERROR");
        }
        return beans;
    }

    /***
     * 【功能】：获取可用的地址URL.
     * @param context 上下文变量
     * @return 拼装好的URL地址
     */
    private String getValidAddress(Context context) {
        String uploadUrl = null;
        if (CDataDefine.bHttps)
            uploadUrl = "https://"+ CDataDefine.getInstance().getPhoneSettingAddress(context);
        else
            uploadUrl = "http://" + CDataDefine.getInstance().getPhoneSettingAddress(context);
        return uploadUrl;
    }


    /**
     * 【功能】：添加头部信息即serviceid.
     * @param httpTransport http传输传输
     */
    private void addHeaders(HttpTransport httpTransport) {
        final HashMap<String, String> headers = new HashMap<String, String>();
        // Every request from this class carries serviceid "0201"; the map has one entry, so the
        // size check always passes.
        headers.put("serviceid", "0201");
        if (headers.size() > 0)
            httpTransport.addHeaders(headers);
    }

}
