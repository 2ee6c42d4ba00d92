/*
 * Reads a downloaded query response line by line and turns its marker-delimited blocks into a
 * status string and a list of ContactsBasicBean items. Lines between markers collect in one
 * buffer. Each start marker, or the DATA_TYPE line, clears the buffer, and each end marker parses
 * what has collected so far. Parsed contacts are appended to the list, and parse does not empty
 * it, so parsing twice into one instance keeps the items from both files.
 */
package com.gallavio.sync.source.pim.cloudcontact;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zenlalio.android.contacts.localize.LocalizeHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryResBean {
	private static final String TAG = "QueryResBean";
	private static String UTF_8_ENCODE = "utf-8";
	/**
	 * A line equal to this, ignoring case, is handled like a start marker: it only resets the
	 * buffer.
	 */
	private String DATA_TYPE = "DATA_TYPE:json";
	private String APPEND_SPLITER_START_SYMBOL = "APPEND_SPLITER_START_SYMBOL";
	private String APPEND_SPLITER_END_SYMBOL = "APPEND_SPLITER_END_SYMBOL";

	private String COOL_CLOUD_DATA_GET_BASE_START_SYMBOL = "COOL_CLOUD_DATA_GET_BASE_START_SYMBOL";
	private String COOL_CLOUD_DATA_GET_BASE_END_SYMBOL = "COOL_CLOUD_DATA_GET_BASE_END_SYMBOL";
	private ArrayList<ContactsBasicBean> list = new ArrayList<ContactsBasicBean>();
	private String status = "";

	// The file holds marker-delimited blocks: a status JSON between the
	// APPEND_SPLITER markers and a contact array between the
	// COOL_CLOUD_DATA_GET_BASE markers.
	public void parse(Context context, String filePath) throws JSONException {

		BufferedReader bfReader = null;
		StringBuffer dataBuffer = new StringBuffer();
		try {
			FileInputStream in = new FileInputStream(new File(filePath));
			bfReader = new BufferedReader(new InputStreamReader(in,
					UTF_8_ENCODE));
			String line = "";
			while ((line = bfReader.readLine()) != null) {

				// Markers must match the whole line, ignoring case, so a marker with leading or
				// trailing spaces is kept as data.
				if (line.equalsIgnoreCase(APPEND_SPLITER_START_SYMBOL)
						|| line.equalsIgnoreCase(DATA_TYPE)) {
					dataBuffer.setLength(0);
					continue;
				}

				if (line.equalsIgnoreCase(APPEND_SPLITER_END_SYMBOL)) {

					JSONObject jsonParser = new JSONObject(
							dataBuffer.toString());
					String resCode = jsonParser.getString("status");
					// Only the exact string "200" is accepted. A block such as {"status":"500"}
					// stops the whole parse with a JSONException before any contact block after it
					// is read.
					if (TextUtils.isEmpty(resCode) || !resCode.equals("200")) {
						throw new JSONException("status " + resCode);
					}
					setStatus(resCode);
					continue;
				}

				if (line.equalsIgnoreCase(COOL_CLOUD_DATA_GET_BASE_START_SYMBOL)) {
					dataBuffer.setLength(0);
					continue;
				}

				if (line.equalsIgnoreCase(COOL_CLOUD_DATA_GET_BASE_END_SYMBOL)) {
					JSONArray data = new JSONArray(dataBuffer.toString());
					for (int i = 0; i < data.length(); i++) {
						// Each item must have the keys name, tel, purl, isprivate and guid. A
						// missing key stops the parse, but items already added stay in the list.
						JSONObject obj = (JSONObject) data.get(i);
						ContactsBasicBean bean = new ContactsBasicBean();
						String itemName = obj.getString("name");
						bean.SetContactsName(itemName);
						// The localizer key is worked out from the name through LocalizeHelper,
						// using the given context.
						bean.SetLocalizerKey(LocalizeHelper.getInstance(context)
								.getLocalizerKey(itemName));
						bean.SetContactsTel(obj.getString("tel"));
						bean.SetPhotoUrl(obj.getString("purl"));
						bean.SetPrivateValue(obj.getString("isprivate"));
						bean.SetGuid(obj.getString("guid"));
						list.add(bean);
					}
					dataBuffer.setLength(0);
					continue;
				}

				// Lines are joined with "\r\n" so that a JSON block spread over several lines
				// parses as one text.
				dataBuffer.append(line).append("\r\n");
			}
			bfReader.close();
		} catch (Exception e) {
			Log.error(TAG, "parse get cloud data error", e);
			throw new JSONException("parse get cloud data error: " + e);
		} finally {
			if (bfReader != null) {
				try {
					bfReader.close();
				} catch (IOException e) {
					Log.error(TAG, "close reader error", e);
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
