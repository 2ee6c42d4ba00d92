/*
 * Builds the JSON body for one page of recovery photo details: the envelope fields plus
 * startIndex, lastedPath, width and height, all sent as strings.
 */
package com.zalrelor.android.photorecover.protocal;

import org.json.JSONObject;

public class ReqGetRecPhotoDetail extends ReqBean {

	public String startIndex = "";

	public String width = "";

	public String height = "";

	/**
	 * RemoteApi may overwrite this default with null, and JSONObject.put with a null value leaves
	 * the key out of the body.
	 */
	public String lastedPath = "";

	public ReqGetRecPhotoDetail() {
		super();
	}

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
