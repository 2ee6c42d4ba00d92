/*
 * Parses one page of the detail reply. After the status check it reads the count, the common
 * fields and an optional nextIndex. Every entry of the data array becomes an Audio appended to
 * mAudios. Unlike the by-path parser, displayName and mineType may be absent, and path is read
 * from each entry.
 */
package com.zalrelor.android.audiorecover.protocal;

import com.zalrelor.android.audiorecover.bean.Audio;
import com.zalrelor.android.common.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取当前用户的录音文件详细信息
 */
public class ResGetRecAudioDetail extends ResBean {

	private String TAG = "ResGetRecAudioDetail";
	public int mCount;
	/**
	 * Set to "-1" when reading nextIndex fails.
	 */
	public String nextIndex;
	public List<Audio> mAudios;
	
	@Override
	public void parse(String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		status = jo.getString(AudioRecPro.PRO_STATUS);
		message = jo.getString(AudioRecPro.PRO_MESSAGE);
		if (! "0".equals(status)) {
			Log.error(TAG, "server return error!, status is: " + status + " message is: " + message);
			throw new Exception("server return error!, status is: " + status + " message is: " + message);
		}
		String c = jo.getString(AudioRecPro.PRO_COUNT);
		mCount = ((c == null) || c.equals("")) ? 0 : Integer.valueOf(c);
		bizCode = jo.getString(AudioRecPro.PRO_BIZCODE);
		proVer = jo.getString(AudioRecPro.PRO_PROVER);
		source = jo.getString(AudioRecPro.PRO_SOURCE);
		
		// nextIndex may be missing; fall back to "-1"
		try {
			nextIndex = jo.getString(AudioRecPro.PRO_NEXTINDEX);
		}catch(Exception e) {
			Log.error(TAG, "parse jo.getString nextIndex error");
			nextIndex = "-1";
		}
		
		JSONArray ja = jo.getJSONArray(AudioRecPro.PRO_DATA);
		if (!(ja == null)) {
			int length = ja.length();
			// The list is created only when null, so calling parse again on the same instance
			// appends to the earlier entries.
			if (mAudios == null) {
				mAudios = new ArrayList<Audio>();
			}
			for (int i = 0; i < length; i++) {
				JSONObject obj = ja.getJSONObject(i);
				// One bad entry throws and stops the whole parse; entries already added stay in
				// mAudios.
				mAudios.add(getAudios(obj));
			}
		}
	}
	
	/**
	 * 获取json中音频信息的详细信息
	 * @param jo 音频详细信息
	 * @return audioBean
	 * @throws Exception
	 */
	private Audio getAudios(JSONObject jo) throws Exception {
		if (null == jo) {
			throw new Exception("JSONObject is null");
		}
		Audio audio = new Audio();

		try {
			audio.displayName = jo.getString(AudioRecPro.PRO_DISPLAYNAME);
		}catch(Exception e) {
			audio.displayName = "";
		}
		
		try {
			audio.mineType = jo.getString(AudioRecPro.PRO_MINETYPE);
		}catch(Exception e) {
			audio.mineType = "";
		}
		// From here on every key is required and a missing one throws; thumbnailUrl is always set
		// to empty rather than read.
		audio.size = jo.getString(AudioRecPro.PRO_SIZE);
		audio.name = jo.getString(AudioRecPro.PRO_NAME);
		audio.thumbnailUrl = "";
		audio.orignalUrl = jo.getString(AudioRecPro.PRO_ORIGNALURL);
		audio.createTime = jo.getString(AudioRecPro.PRO_CREATETIME);
		audio.path = jo.getString(AudioRecPro.PRO_PATH);
		audio.lastModifiedTime = jo.getString(AudioRecPro.PRO_LASTMODIFIEDTIME);

		return audio;
	}
	
}
