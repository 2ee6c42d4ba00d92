/*
 * Serialises the by-path lookup request as a JSON object holding the common fields plus path.
 */
package com.zalrelor.android.sync.photorecover.protocal;

import org.json.JSONObject;

public class ReqGetRecPhotoByPath extends ReqBean{

	/**
	 * Package-private; RemoteApi sets it and rejects empty values before format runs.
	 */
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
