/*
 * Parses the JSON answer to the init request into public fields: sync type, last, next, status and
 * session id. clientNext is not read from JSON; callers store it and read it back through its own
 * setter and getter.
 */
package com.gallavio.android.source.pim.cloudcontact;

import com.gallavio.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class InitResBean {
	private static final String TAG = "InitResBean";

	public String last;
	public String next;
	public String resUrl;
	public String syncType = "";
	public String status = "";
	public String jessionId = "";
	private String clientNext = "";

	public void parse(String JSONStr) throws JSONException {

		try {
			JSONObject jobject = new JSONObject(JSONStr);

			// All five keys are required, because getString throws when a key is missing. Fields
			// assigned before the failing key keep their new values, so a failed parse can leave
			// the bean partly updated.
			this.syncType = jobject.getString("synctype");
			this.last = jobject.getString("last");
			this.next = jobject.getString("next");
			this.status = jobject.getString("status");
			this.jessionId = jobject.getString("jsessionid");
		} catch (Exception e) {
			Log.error(TAG, "parse init res msg error", e);
			// The original exception is added to the message text only and is not attached as the
			// cause, unlike in DetailResBean.
			throw new JSONException("parse init res msg error: " + e);
		}

	}

	public void setClientNext(String next) {
		clientNext = next;
	}

	public String getClientNext() {
		return clientNext;
	}
}
