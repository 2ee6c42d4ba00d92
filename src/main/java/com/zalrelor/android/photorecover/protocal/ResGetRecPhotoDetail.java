/*
 * Parses the reply to a photo details request into a page of RecoveryPhoto objects plus paging
 * data. parse reads status and message first and throws for any status other than "0". It then
 * reads count, the envelope fields and nextIndex, and turns each element of the data array into a
 * photo through getPhotos, which calls complete() on it. RemoteApi returns the whole object, so
 * callers read mPhotos, mCount and nextIndex from it.
 */
package com.zalrelor.android.photorecover.protocal;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.download.provider.RecoveryPhoto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResGetRecPhotoDetail extends ResBean{

	private String TAG = ResGetRecPhotoDetail.class.getSimpleName();
	
	/**
	 * Created on the first parse and only ever appended to, so parsing two bodies into one object
	 * would merge both pages.
	 */
	public List<RecoveryPhoto> mPhotos;

	public int mCount;

	public String nextIndex;

	public ResGetRecPhotoDetail() {
		super();
	}

	@Override
	public void parse(String body) throws Exception {
		JSONObject obj = new JSONObject(body);

		status = obj.getString(PhotoRecPro.PRO_STATUS);
		message = obj.getString(PhotoRecPro.PRO_MESSAGE);

		if (!"0".equals(status)) {
			Log.error(TAG, "server return error!, status is: " + status + " message is: " + message);
			throw new Exception("server return error!, status is: " + status + " message is: " + message);
		}

		// An empty count gives 0 and "25" gives 25, while text that is not a number makes
		// Integer.valueOf throw.
		String count = obj.getString(PhotoRecPro.PRO_COUNT);
		mCount = (count != null && !count.equals("") ? Integer
				.valueOf(count) : 0);
		bizCode = obj.getString(PhotoRecPro.PRO_BIZCODE);
		proVer = obj.getString(PhotoRecPro.PRO_PROVER);
		source = obj.getString(PhotoRecPro.PRO_SOURCE);

		// nextIndex is the only optional top-level key: when it is missing, the value becomes "-1"
		// and the parse goes on.
		try {
			nextIndex = obj.getString(PhotoRecPro.PRO_NEXTINDEX);
		} catch (Exception e) {
			Log.error(TAG, "parse jo.getString nextIndex error");
			nextIndex = "-1";
		}

		// getJSONArray throws when data is missing, so an absent array fails the parse while an
		// empty one yields an empty mPhotos list.
		JSONArray items = obj.getJSONArray(PhotoRecPro.PRO_DATA);
		if (items != null) {
			final int length = items.length();
			if (mPhotos == null) {
				mPhotos = new ArrayList<RecoveryPhoto>();
			}
			for (int i = 0; i < length; i++) {
				JSONObject jo = items.getJSONObject(i);
				RecoveryPhoto photo = getPhotos(jo);
				mPhotos.add(photo);
			}
		}
	}

	/**
	 * displayName and mineType fall back to empty strings when missing; size, name, thumbnailUrl,
	 * orignalUrl, createTime, path and lastModifiedTime are required, and any one missing aborts
	 * the whole parse.
	 */
	private RecoveryPhoto getPhotos(JSONObject jo) throws Exception {
		if (jo == null) {
			throw new Exception("JSONObject is null");
		}
		RecoveryPhoto photo = new RecoveryPhoto();

		try {
			photo.displayName = jo.getString(PhotoRecPro.PRO_DISPLAYNAME);
		} catch (Exception e) {
			photo.displayName = "";
		}

		try {
			photo.mineType = jo.getString(PhotoRecPro.PRO_MINETYPE);
		} catch (Exception e) {
			photo.mineType = "";
		}

		photo.size = jo.getString(PhotoRecPro.PRO_SIZE);
		photo.name = jo.getString(PhotoRecPro.PRO_NAME);
		photo.thumbnailUrl = jo.getString(PhotoRecPro.PRO_THUMBNAILURL);
		photo.orignalUrl = jo.getString(PhotoRecPro.PRO_ORIGNALURL);
		photo.createTime = jo.getString(PhotoRecPro.PRO_CREATETIME);
		photo.path = jo.getString(PhotoRecPro.PRO_PATH);
		photo.lastModifiedTime = jo
				.getString(PhotoRecPro.PRO_LASTMODIFIEDTIME);
		return photo.complete();
	}

}
