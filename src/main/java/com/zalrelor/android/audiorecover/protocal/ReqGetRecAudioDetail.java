/*
 * Serialises the paged detail request: the common fields plus the start index, the last path from
 * the previous page, and the thumbnail width and height.
 */
package com.zalrelor.android.audiorecover.protocal;

import org.json.JSONObject;

/**
 * 获取当前用户录音文件的详细信息 
 */
public class ReqGetRecAudioDetail extends ReqBean {
	/**
	 * Paging and size values are held as strings and sent as JSON string values, not numbers.
	 */
	public String startIndex = "";
	public String width = "";
	public String height = "";
	public String lastedPath = "";
	
	@Override
	public String format() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put(AudioRecPro.PRO_SID, sid);
		jo.put(AudioRecPro.PRO_UID, uid);
		jo.put(AudioRecPro.PRO_BIZCODE, bizCode);
		jo.put(AudioRecPro.PRO_PROVER, proVer);
		jo.put(AudioRecPro.PRO_SOURCE, source);
		jo.put(AudioRecPro.PRO_STARTINDEX, startIndex);
		jo.put(AudioRecPro.PRO_LASTEDPATH, lastedPath);
		jo.put(AudioRecPro.PRO_WIDTH, width);
		jo.put(AudioRecPro.PRO_HEIGHT, height);
		
		return jo.toString();
	}

}
