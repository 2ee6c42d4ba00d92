/*
 * Parses the count reply: it rejects any status other than "0", then stores the count and the
 * common fields the reply echoes.
 */
package com.zalrelor.android.audiorecover.protocal;

import com.zalrelor.android.common.log.Log;

import org.json.JSONObject;

/**
 * 获取当前登录用户拥有的文件的总数
 */
public class ResGetRecAudioCount extends ResBean {

	private String TAG = "ResGetRecAudioCount";
	int mCount;
	
	@Override
	public void parse(String json) throws Exception {
		// Malformed JSON throws from the JSONObject constructor.
		JSONObject jo = new JSONObject(json);
		status = jo.getString(AudioRecPro.PRO_STATUS);
		message = jo.getString(AudioRecPro.PRO_MESSAGE);
		if (! "0".equals(status)) {
			Log.error(TAG, "server return error!, status is: " + status + " message is: " + message);
			throw new Exception("server return error!, status is: " + status + " message is: " + message);
		}
		String c = jo.getString(AudioRecPro.PRO_COUNT);
		// A count of "25" gives 25 and an empty string gives 0; non-numeric text makes
		// Integer.valueOf throw NumberFormatException.
		mCount = ((c == null) || c.equals("")) ? 0 : Integer.valueOf(c);
		bizCode = jo.getString(AudioRecPro.PRO_BIZCODE);
		proVer = jo.getString(AudioRecPro.PRO_PROVER);
		source = jo.getString(AudioRecPro.PRO_SOURCE);		
	}
	
}
