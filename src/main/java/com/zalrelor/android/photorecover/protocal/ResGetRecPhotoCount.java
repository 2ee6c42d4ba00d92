/*
 * Parses the reply to the photo count request. parse throws an Exception carrying status and
 * message when status is not "0", then reads count, bizCode, proVer and source, each required
 * because getString throws on a missing key. RemoteApi returns mCount.
 */
package com.zalrelor.android.photorecover.protocal;

import com.zalrelor.android.common.log.Log;

import org.json.JSONObject;

public class ResGetRecPhotoCount extends ResBean {

	private String TAG = ResGetRecPhotoCount.class.getSimpleName();
	
	int mCount;
	@Override
	public void parse(String body) throws Exception {
		JSONObject obj = new JSONObject(body);
		status = obj.getString(PhotoRecPro.PRO_STATUS);
		message = obj.getString(PhotoRecPro.PRO_MESSAGE);

		if (!"0".equals(status)) {
			Log.error(TAG, "server return error!, status is: " + status + " message is: " + message);
			throw new Exception("server return error!, status is: " + status + " message is: " + message);
		}

		// An empty string becomes 0, so "" gives 0 and "12" gives 12.
		String count = obj.getString(PhotoRecPro.PRO_COUNT);
		mCount = (count != null && !count.equals("") ? Integer
				.valueOf(count) : 0);
		bizCode = obj.getString(PhotoRecPro.PRO_BIZCODE);
		proVer = obj.getString(PhotoRecPro.PRO_PROVER);
		source = obj.getString(PhotoRecPro.PRO_SOURCE);
	}

}
