/*
 * Parses the by-path reply. It checks the status and reads the common fields and count. Only the
 * first entry of the data array becomes an Audio, left in the package-private audio field for
 * RemoteApi.
 */
package com.zalrelor.android.audiorecover.protocal;

import com.zalrelor.android.audiorecover.bean.Audio;
import com.zalrelor.android.common.log.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据录音路径获取一条录音详细信息
 */
public class ResGetRecAudioByPath extends ResBean {

	private String TAG = "ResGetRecAudioByPath";
	int mCount;
	Audio audio;
	
	@Override
	public void parse(String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		status = jo.getString(AudioRecPro.PRO_STATUS);
		message = jo.getString(AudioRecPro.PRO_MESSAGE);
		// Only status "0" counts as success; any other value, such as "1", throws with the server
		// message, and a missing status or message key makes getString throw first.
		if (! "0".equals(status)) {
			Log.error(TAG, "server return error!, status is: " + status + " message is: " + message);
			throw new Exception("server return error!, status is: " + status + " message is: " + message);
		}
		String c = jo.getString(AudioRecPro.PRO_COUNT);
		mCount = ((c == null) || c.equals("")) ? 0 : Integer.valueOf(c);
		bizCode = jo.getString(AudioRecPro.PRO_BIZCODE);
		proVer = jo.getString(AudioRecPro.PRO_PROVER);
		source = jo.getString(AudioRecPro.PRO_SOURCE);

		JSONArray ja = jo.getJSONArray(AudioRecPro.PRO_DATA);
		if (!(ja == null)) {
			// An empty array leaves audio null; entries after the first are ignored.
			if (ja.length() > 0) {
				JSONObject obj = ja.getJSONObject(0);
				audio = getAudios(obj);
			}
		}
	}
	
	private Audio getAudios(JSONObject jo) throws Exception {
		if (null == jo) {
			throw new Exception("JSONObject is null");
		}
		Audio audio = new Audio();

		// Each of these keys is required, so a missing one makes getString throw and aborts the
		// parse; path and thumbnailUrl are not read.
		audio.displayName = jo.getString(AudioRecPro.PRO_DISPLAYNAME);
		audio.mineType = jo.getString(AudioRecPro.PRO_MINETYPE);
		audio.size = jo.getString(AudioRecPro.PRO_SIZE);
		audio.name = jo.getString(AudioRecPro.PRO_NAME);
		audio.orignalUrl = jo.getString(AudioRecPro.PRO_ORIGNALURL);
		audio.createTime = jo.getString(AudioRecPro.PRO_CREATETIME);
		audio.lastModifiedTime = jo.getString(AudioRecPro.PRO_LASTMODIFIEDTIME);

		return audio;
	}
	
}
