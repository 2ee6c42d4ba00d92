/*
 * Serialises the paged detail request: the common fields plus start index, last path and the
 * requested width and height, all sent as strings.
 */
package com.zalrelor.android.sync.photorecover.protocal;

import org.json.JSONObject;

public class ReqGetRecPhotoDetail extends ReqBean{

	public String startIndex = "";
	public String width = "";
	public String height = "";
	/**
	 * Defaults to an empty string. RemoteApi overwrites it, possibly with null, and org.json's put
	 * then omits the key.
	 */
	public String lastedPath = "";
	
	@Override
	public String format() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put(PhotoRecPro.PRO_SID, sid);
		jo.put(PhotoRecPro.PRO_UID, uid);
		jo.put(PhotoRecPro.PRO_BIZCODE, bizCode);
		jo.put(PhotoRecPro.PRO_PROVER, proVer);
		jo.put(PhotoRecPro.PRO_SOURCE, source);
		
		jo.put(PhotoRecPro.PRO_STARTINDEX, startIndex);
		jo.put(PhotoRecPro.PRO_LASTEDPATH, lastedPath);
		jo.put(PhotoRecPro.PRO_WIDTH, width);
		jo.put(PhotoRecPro.PRO_HEIGHT, height);
		return jo.toString();
	}

}
