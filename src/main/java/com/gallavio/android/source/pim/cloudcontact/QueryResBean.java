/*
 * Parses a UTF-8 response file of marker-delimited sections: a JSON status object between the
 * APPEND_SPLITER markers, then a JSON array of contacts between the BASE markers. The status must
 * be "200", and each array element becomes a ContactsBasicBean appended to list. On any failure
 * the list and status are reset; a JSONException propagates, while any other error is only logged.
 * Callers run parse, then read getStatus and getList.
 */
package com.gallavio.android.source.pim.cloudcontact;

import android.content.Context;
import android.text.TextUtils;

import com.gallavio.util.Log;
import com.zenlalio.android.contacts.logic.ContactsLogicImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryResBean {
	private static final String TAG = "QueryResBean";
	private static String UTF_8_ENCODE = "utf-8";
	private String DATA_TYPE = "DATA_TYPE:json";
	private String APPEND_SPLITER_START_SYMBOL = "APPEND_SPLITER_START_SYMBOL";
	private String APPEND_SPLITER_END_SYMBOL = "APPEND_SPLITER_END_SYMBOL";
	private String COOL_CLOUD_DATA_GET_BASE_START_SYMBOL = "COOL_CLOUD_DATA_GET_BASE_START_SYMBOL";
	private String COOL_CLOUD_DATA_GET_BASE_END_SYMBOL = "COOL_CLOUD_DATA_GET_BASE_END_SYMBOL";
	/**
	 * Not cleared at the start of parse, so repeated successful parses accumulate entries; only
	 * the failure path clears it. setList swaps in a different list object.
	 */
	private ArrayList<ContactsBasicBean> list = new ArrayList<ContactsBasicBean>();
	private String status = "";

	public void parse(Context context, String fileName) throws JSONException {
		StringBuffer sb = new StringBuffer();
		BufferedReader bufferReader = null;
		try {
			InputStream in = new FileInputStream(new File(fileName));
			bufferReader = new BufferedReader(
					new InputStreamReader(in, UTF_8_ENCODE));
			String readLine = null;

			while ((readLine = bufferReader.readLine()) != null) {
				// The start marker and the DATA_TYPE header both clear the buffer, so only lines
				// after them form the status JSON.
				if (readLine.equalsIgnoreCase(APPEND_SPLITER_START_SYMBOL)
						|| readLine.equalsIgnoreCase(DATA_TYPE)) {
					sb.setLength(0);
					continue;
				} else if (readLine.equalsIgnoreCase(APPEND_SPLITER_END_SYMBOL)) {
					// The buffer must hold a JSON object whose "status" is exactly "200"; any
					// other value, such as "500", throws and triggers the reset below. The buffer
					// is not cleared here, but the following BASE start marker clears it.
					JSONObject jsonObjectStatus = new JSONObject(sb.toString());
					
					String sucessStatus = jsonObjectStatus .getString("status");
					
					if (!TextUtils.isEmpty(sucessStatus)&& sucessStatus.equals("200")) {//解析状态码，如果等于200表示合法
						setStatus(sucessStatus);
					}else {
						throw new JSONException("status " + sucessStatus);
					}
					
					continue;
				} else if (readLine
						.equalsIgnoreCase(COOL_CLOUD_DATA_GET_BASE_START_SYMBOL)) {
					sb.setLength(0);
					continue;
				} else if (readLine
						.equalsIgnoreCase(COOL_CLOUD_DATA_GET_BASE_END_SYMBOL)) {
					// Every element must be a JSON object with name, tel, purl, isprivate and
					// guid. A missing key throws, and the catch then clears the whole list,
					// including entries added from earlier elements or earlier parses.
					JSONArray jsonArray = new JSONArray(sb.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jon = (JSONObject) jsonArray.get(i);
						ContactsBasicBean contactsBasicBean = new ContactsBasicBean();

						String name = jon.getString("name");
						contactsBasicBean.SetContactsName(name);
						// The localizer key is derived from the name once per contact through the
						// shared ContactsLogicImpl instance.
						contactsBasicBean.SetLocalizerKey(ContactsLogicImpl
								.getInstance(context).getLocalizaString(name));
						contactsBasicBean.SetContactsTel(jon.getString("tel"));
						contactsBasicBean.SetPhotoUrl(jon.getString("purl"));
						contactsBasicBean.SetPrivateValue(jon
								.getString("isprivate"));
						contactsBasicBean.SetGuid(jon.getString("guid"));

						list.add(contactsBasicBean);
					}

					sb.setLength(0);
					continue;
				}

				sb.append(readLine).append("\r\n");
			}

			bufferReader.close();
		} catch (Exception e) {
			Log.error(TAG, "parse get cloud data error", e);
			list.clear();
			setStatus("");
			if (e instanceof JSONException) {
				throw (JSONException) e;
			}
		} finally {
			// Closes the reader when an exception skipped the close inside try; after a normal run
			// this is a second close, which BufferedReader ignores.
			if (bufferReader != null) {
				try {
					bufferReader.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public ArrayList<ContactsBasicBean> getList() {
		return list;
	}

	public void setList(ArrayList<ContactsBasicBean> list) {
		this.list = list;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
	
}
