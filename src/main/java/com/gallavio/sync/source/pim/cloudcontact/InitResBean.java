/*
 * Parses the JSON answer to the init request into public fields. It also carries the client-side
 * next value, which the caller sets on its own because it does not come from the response.
 */
package com.gallavio.sync.source.pim.cloudcontact;

import com.zalrelor.android.common.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class InitResBean {
	private static final String TAG = "InitResBean";

	public String syncType = "";
	public String last;
	public String next;
	public String status = "";
	public String jessionId = "";
	public String resUrl;
	
	private String clientNext = "";

	/**
	 * Every key must be present, because getString throws otherwise. Any failure is logged and
	 * rethrown as a JSONException, and fields set before the failing key keep their new values.
	 */
	public void parse(String initResData) throws JSONException {

		try {
			JSONObject jsonObj = new JSONObject(initResData);
			syncType = jsonObj.getString("synctype");
			last = jsonObj.getString("last");
			next = jsonObj.getString("next");
			status = jsonObj.getString("status");
			jessionId = jsonObj.getString("jsessionid");
		} catch (Exception e) {
			Log.error(TAG, "parse init res msg error", e);
			throw new JSONException("parse init res msg error: " + e);
		}

	}

	public void setClientNext(String clientNext) {
		this.clientNext = clientNext;

	}

	public String getClientNext() {

		return clientNext;
	}

}
