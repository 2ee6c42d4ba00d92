/*
 * Talks to the phone-setting service with XML over HTTP. postDataAfterUpload registers an uploaded
 * file as a SetItem and reports the outcome through the callback with first argument 2.
 * getRecoverDeviceList fetches the stored items and parses them with SetItemParser. Both build the
 * URL and the service header the same way, post through HttpTransport with the sync host value,
 * and accept a reply only when its xmlType is "text/setitems-xml" and its status is "200".
 */
package com.zalrelor.android.phonesetting.model;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.phonesetting.bean.SetItem;
import com.zalrelor.android.phonesetting.controller.PhoneSettingCallback;
import com.zalrelor.android.pil.NetworkInfo;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.XmlParser;
import com.gallavio.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneSettingServer {
	private static final String TAG = "PhoneSettingServer";

	/**
	 * Ends every path with exactly one callback when psc is non-null: 1 if the reply passes the
	 * xmlType and status check, 0 for no network, an exception during the post, or a rejected
	 * reply.
	 */
	public void postDataAfterUpload(Context context, SetItem mSetItem,
			PhoneSettingCallback psc) {
		Log.info(TAG, "postDataAfterUpload......");
		NetworkInfo ninfo = new NetworkInfoImpl(context);
		if (!ninfo.isAvalible()) {
			if (psc != null) {
				psc.onResult(2, 0);
			}
			Log.error(TAG, "postDataAfterUpload !NetworkUtils.isAvalible(context)");
			return;
		}

		String sendcontent = "";
		String response = "";
		String url = "";
		HttpTransport h = new HttpTransport(context, PhoneSettingServer.class);
		try {
			XmlFormatter xmlFormatter = new XmlFormatter();
			url = getValidAddress(context);
			addHeaders(h);
			// The request body is produced by XmlFormatter from the item and the context.
			sendcontent = xmlFormatter.formatInsertOrUpdate(mSetItem, context);
			response = h.post(
					sendcontent,
					url,
					CDataDefine.getInstance().getHostValueFromKey("sync",
							CDataDefine.getInstance().getSynchostTypeIndex(),
							"sync.example"), "sync");
			Log.info(TAG,
					"postDataAfterUpload sendcontent is: " + sendcontent
							+ " response is: " + response + " url " + url);
		} catch (Exception e) {
			if (psc != null) {
				psc.onResult(2, 0);
			}
			Log.error(TAG, "postDataAfterUpload", e);
			return;
		}
		ArrayList<String> wantedTags = new ArrayList<String>();
		wantedTags.add("status");
		wantedTags.add("xmlType");
		Map<String, String> result = new HashMap<String, String>();
		XmlParser xmlParser = new XmlParser();
		// Only the two named tags are pulled out of the reply, to decide success before anything
		// else is read.
		result = xmlParser.parse(response, wantedTags);
		if (result != null
				&& result.get("xmlType").equalsIgnoreCase("text/setitems-xml")
				&& result.get("status").equals("200")) {
			if (psc != null) {
				psc.onResult(2, 1);
			}
		} else {
			if (psc != null) {
				psc.onResult(2, 0);
			}
			Log.error(TAG, "postDataAfterUpload RESULT_FAILED");
		}
	}

	/**
	 * Returns null for no network, any exception during the post, an empty reply or a rejected
	 * reply. Otherwise it returns the list parsed from the full reply bytes, one SetItem per
	 * record.
	 */
	public List<SetItem> getRecoverDeviceList(Context context) {
		Log.info(TAG, "getRecoverDeviceList......");
		NetworkInfo ninfo = new NetworkInfoImpl(context);
		if (!ninfo.isAvalible()) {
			return null;
		}
		String response = "";
		String url = "";
		String sendcontent = "";
		HttpTransport h = new HttpTransport(context, PhoneSettingServer.class);
		List<SetItem> deviceList = null;
		try {
			XmlFormatter xmlFormatter = new XmlFormatter();
			url = getValidAddress(context);
			addHeaders(h);
			sendcontent = xmlFormatter.formatSelect(context);
			Log.info(TAG,
					"getRecoverDeviceList sendcontent is: " + sendcontent
							+ " response is: " + response + " url " + url);
			response = h.post(
					sendcontent,
					url,
					CDataDefine.getInstance().getHostValueFromKey("sync",
							CDataDefine.getInstance().getSynchostTypeIndex(),
							"sync.example"), "sync");
		} catch (IOException e) {
			Log.error(TAG, "getRecoverDeviceList ", e);
			return deviceList;
		} catch (Exception e) {
			Log.error(TAG, "getRecoverDeviceList ", e);
			return deviceList;
		}
		if (TextUtils.isEmpty(response)) {
			Log.error(TAG, "getRecoverDeviceList TextUtils.isEmpty(repString)");
			return deviceList;
		}
		ArrayList<String> wantedTags = new ArrayList<String>();
		wantedTags.add("status");
		wantedTags.add("xmlType");
		Map<String, String> result = new HashMap<String, String>();
		XmlParser xmlParser = new XmlParser();
		result = xmlParser.parse(response, wantedTags);
		if (result != null
				&& result.get("xmlType").equalsIgnoreCase("text/setitems-xml")
				&& result.get("status").equals("200")) {
			// The whole reply is parsed again here, this time to build the records.
			SetItemParser setparser = new SetItemParser(response.getBytes());
			deviceList = setparser.praseXML2ListBeans();
		} else {
			Log.error(TAG, "getRecoverDeviceList ERROR");
			return deviceList;
		}

		return deviceList;
	}

	/**
	 * Picks https or http from the global CDataDefine.bHttps flag; the host and path come from
	 * getPhoneSettingAddress.
	 */
	private String getValidAddress(Context context) {
		String url = "";
		if (CDataDefine.bHttps) {
			url = "https://"
					+ CDataDefine.getInstance()
							.getPhoneSettingAddress(context);
		} else {
			url = "http://" + CDataDefine.getInstance().getPhoneSettingAddress(context);

		}
		return url;
	}

	/**
	 * Every request carries the serviceid header with the value 0201.
	 */
	private void addHeaders(HttpTransport h) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("serviceid", "0201");
		if (headers.size() > 0) {
			h.addHeaders(headers);
		}
	}
}
