/*
 * Builds the JSON body for the photo count request, which carries only the envelope fields sid,
 * uid, bizCode, proVer and source.
 */
package com.zalrelor.android.photorecover.protocal;

import org.json.JSONObject;

public class ReqGetRecPhotoCount extends ReqBean {

	@Override
	public String format() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put(PhotoRecPro.PRO_SID, sid);
		jo.put(PhotoRecPro.PRO_UID, uid);
		jo.put(PhotoRecPro.PRO_BIZCODE, bizCode);
		jo.put(PhotoRecPro.PRO_PROVER, proVer);
		jo.put(PhotoRecPro.PRO_SOURCE, source);
		return jo.toString();
	}
}
