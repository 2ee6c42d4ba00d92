/*
 * Builds the JSON body for a lookup-by-path request: the shared envelope fields plus path,
 * serialized by format() as one JSONObject string.
 */
package com.zalrelor.android.photorecover.protocal;

import org.json.JSONObject;

public class ReqGetRecPhotoByPath extends ReqBean {

	String path;

	@Override
	public String format() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put(PhotoRecPro.PRO_SID, sid);
		jo.put(PhotoRecPro.PRO_UID, uid);
		jo.put(PhotoRecPro.PRO_BIZCODE, bizCode);
		jo.put(PhotoRecPro.PRO_PROVER, proVer);
		jo.put(PhotoRecPro.PRO_SOURCE, source);
		jo.put(PhotoRecPro.PRO_PATH, path);
		return jo.toString();
	}
}
