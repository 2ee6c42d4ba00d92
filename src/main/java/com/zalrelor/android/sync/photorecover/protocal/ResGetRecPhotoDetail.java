/*
 * Parses one page of the detail listing: it checks the status, then reads the count, the common
 * fields, the next index and a Photo for each data entry in order. Any missing required key in the
 * reply or in an entry throws, so one malformed entry fails the whole page.
 */
package com.zalrelor.android.sync.photorecover.protocal;

import com.zalrelor.android.sync.photorecover.bean.Photo;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResGetRecPhotoDetail extends ResBean{

	/**
	 * Created on the first parse and appended to, so parsing twice into the same bean would
	 * accumulate both pages; RemoteApi uses a new bean for each call.
	 */
	public List<Photo> mPhotos;
	
	public String nextIndex;
	public int mCount;
	
	private String TAG = "ResGetRecPhotoDetail";
	
	@Override
	public void parse(String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		status = jo.getString(PhotoRecPro.PRO_STATUS);
		message = jo.getString(PhotoRecPro.PRO_MESSAGE);
		
		if (!"0".equals(status)){
			Log.error(TAG, "server return error!, status is: " + status + " message is: " + message);
			throw new Exception("server return error!, status is: " + status + " message is: " + message);
		}
		
		String countStr = jo.getString(PhotoRecPro.PRO_COUNT);
		if (countStr != null && !countStr.equals("")){
			mCount = Integer.valueOf(countStr);
		}else {
			mCount = 0;
		}
		
		bizCode = jo.getString(PhotoRecPro.PRO_BIZCODE);
		proVer = jo.getString(PhotoRecPro.PRO_PROVER);
		source = jo.getString(PhotoRecPro.PRO_SOURCE);
		// nextIndex is optional: when reading it fails, it becomes "-1" instead of aborting the
		// parse.
		try{
			nextIndex = jo.getString(PhotoRecPro.PRO_NEXTINDEX);
		}catch (Exception e) {
			Log.error(TAG, "parse jo.getString nextIndex error");
			nextIndex = "-1";
		}
		JSONArray ja = jo.getJSONArray(PhotoRecPro.PRO_DATA);
		// An empty data array leaves mPhotos as an empty list rather than null.
		if(ja != null){
			int counts = ja.length();
			if (mPhotos == null) {
				mPhotos = new ArrayList<Photo>();
			}
			for (int i = 0; i < counts; ++i) {
				JSONObject jsonOb = ja.getJSONObject(i);
				mPhotos.add(getPhotos(jsonOb));
			}
		}
	}
	
	/**
	 * Maps one data entry to a Photo, copying every field as a string, including thumbnailUrl and
	 * path.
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
		p.thumbnailUrl = jo.getString(PhotoRecPro.PRO_THUMBNAILURL);
		p.orignalUrl = jo.getString(PhotoRecPro.PRO_ORIGNALURL);
		
		p.createTime = jo.getString(PhotoRecPro.PRO_CREATETIME);
		p.path = jo.getString(PhotoRecPro.PRO_PATH);
		p.lastModifiedTime = jo.getString(PhotoRecPro.PRO_LASTMODIFIEDTIME);
		
		return p;
	}
	
}
