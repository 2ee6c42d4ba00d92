/*
 * Serialises the count request, which carries only the five common fields from ReqBean, as a JSON
 * object string.
 */
package com.zalrelor.android.audiorecover.protocal;

import org.json.JSONObject;

/**
 * 获取当前用户录音文件的数目 
 */
public class ReqGetRecAudioCount extends ReqBean {
	
	@Override
	public String format() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put(AudioRecPro.PRO_SID, sid);
		jo.put(AudioRecPro.PRO_UID, uid);
		jo.put(AudioRecPro.PRO_BIZCODE, bizCode);
		jo.put(AudioRecPro.PRO_PROVER, proVer);
		jo.put(AudioRecPro.PRO_SOURCE, source);
		
		return jo.toString();
	}

}
