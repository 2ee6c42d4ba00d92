/*
 * Serialises a by-path lookup request as a JSON object string: the five common fields plus the
 * audio path.
 */
package com.zalrelor.android.audiorecover.protocal;

import org.json.JSONObject;

/**
 * 通过录音路径获取录音详情 
 */
public class ReqGetRecAudioByPath extends ReqBean {
	/**
	 * Package-private and null until RemoteApi sets it.
	 */
	String path; 
	
	@Override
	public String format() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put(AudioRecPro.PRO_SID, sid);
		jo.put(AudioRecPro.PRO_UID, uid);
		jo.put(AudioRecPro.PRO_BIZCODE, bizCode);
		jo.put(AudioRecPro.PRO_PROVER, proVer);
		jo.put(AudioRecPro.PRO_SOURCE, source);
		jo.put(AudioRecPro.PRO_PATH, path);
		
		return jo.toString();
	}

}
