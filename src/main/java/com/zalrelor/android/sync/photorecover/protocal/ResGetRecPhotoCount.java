/*
 * Parses the reply to the count request into mCount after confirming status "0"; other statuses
 * throw with the server's message.
 */
package com.zalrelor.android.sync.photorecover.protocal;

import com.gallavio.util.Log;

import org.json.JSONObject;

public class ResGetRecPhotoCount extends ResBean {
	
	private String TAG = "ResGetRecPhotoCount";
	
	int mCount;

	@Override
	public void parse(String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		status = jo.getString(PhotoRecPro.PRO_STATUS);
		message = jo.getString(PhotoRecPro.PRO_MESSAGE);
		
		if (!"0".equals(status)){
			Log.error(TAG, "server return error!, status is: " + status + " message is: " + message);
			throw new Exception("server return error!, status is: " + status + " message is: " + message);
		}
		
		// With org.json, getString throws when count is absent, so only an explicit empty string
		// falls back to 0. For example, "12" gives 12, and "abc" makes Integer.valueOf throw.
		String countStr = jo.getString(PhotoRecPro.PRO_COUNT);
		if (countStr != null && !countStr.equals("")){
			mCount = Integer.valueOf(countStr);
		}else {
			mCount = 0;
		}
		
		bizCode = jo.getString(PhotoRecPro.PRO_BIZCODE);
		proVer = jo.getString(PhotoRecPro.PRO_PROVER);
		source = jo.getString(PhotoRecPro.PRO_SOURCE);
	}
	
}
