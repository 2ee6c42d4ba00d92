/*
 * Parses the reply to the single by-path lookup: it checks the status, reads the count and common
 * fields, and turns only the first entry of the data array into a Photo. The photo stays null when
 * data is empty, which RemoteApi reports as no result.
 */
package com.zalrelor.android.sync.photorecover.protocal;

import com.zalrelor.android.sync.photorecover.bean.Photo;
import com.gallavio.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResGetRecPhotoByPath extends ResBean{

	private String TAG = "ResGetRecPhotoByPath";
	
	int mCount;
	Photo photo;
	
	@Override
	public void parse(String json) throws Exception {
		
		JSONObject jo = new JSONObject(json);
		status = jo.getString(PhotoRecPro.PRO_STATUS);
		message = jo.getString(PhotoRecPro.PRO_MESSAGE);
		
		// Any status other than "0" ends parsing with an exception carrying the status and
		// message; the fields after this point are then left unset.
		if (!"0".equals(status)){
			Log.error(TAG, "server return error!, status is: " + status + " message is: " + message);
			throw new Exception("server return error!, status is: " + status + " message is: " + message);
		}
		
		String countStr = jo.getString(PhotoRecPro.PRO_COUNT);
		// An empty count becomes 0, "7" becomes 7, and a non-numeric count makes Integer.valueOf
		// throw.
		if (countStr != null && !countStr.equals("")){
			mCount = Integer.valueOf(countStr);
		}else {
			mCount = 0;
		}
		
		bizCode = jo.getString(PhotoRecPro.PRO_BIZCODE);
		proVer = jo.getString(PhotoRecPro.PRO_PROVER);
		source = jo.getString(PhotoRecPro.PRO_SOURCE);
		
		JSONArray ja = jo.getJSONArray(PhotoRecPro.PRO_DATA);
		if(ja != null && ja.length() > 0){
			JSONObject jsonOb = ja.getJSONObject(0);
			photo = getPhotos(jsonOb);
		}
		
	}
	
	/**
	 * Unlike the detail parser, this reads neither path nor thumbnailUrl, and it throws when any
	 * field it does read is absent.
	 */
	private Photo getPhotos(JSONObject jo) throws Exception {
		if (jo == null) {
			throw new Exception("JSONObject is null");
		}

		Photo p = new Photo();

		p.displayName = jo.getString(PhotoRecPro.PRO_DISPLAYNAME);
		p.mineType = jo.getString(PhotoRecPro.PRO_MINETYPE);
		p.size = jo.getString(PhotoRecPro.PRO_SIZE);
		p.name = jo.getString(PhotoRecPro.PRO_NAME);
		p.orignalUrl = jo.getString(PhotoRecPro.PRO_ORIGNALURL);

		p.createTime = jo.getString(PhotoRecPro.PRO_CREATETIME);
		p.lastModifiedTime = jo.getString(PhotoRecPro.PRO_LASTMODIFIEDTIME);

		return p;
	}

}
