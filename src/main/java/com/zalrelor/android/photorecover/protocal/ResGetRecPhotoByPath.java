/*
 * Parses the reply to a lookup-by-path request into at most one RecoveryPhoto. parse reads status
 * and message first and throws for any status other than "0", then reads count and the envelope
 * fields. It turns only the first element of the data array into a photo through getPhotos, which
 * finishes with complete(). photo stays null when the array is empty, and RemoteApi turns that
 * into a null result.
 */
package com.zalrelor.android.photorecover.protocal;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.download.provider.RecoveryPhoto;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResGetRecPhotoByPath extends ResBean {

	private String TAG = ResGetRecPhotoByPath.class.getSimpleName();
	
	int mCount;
	RecoveryPhoto photo;
	
	@Override
	public void parse(String body) throws Exception {
		JSONObject obj = new JSONObject(body);
		status = obj.getString(PhotoRecPro.PRO_STATUS);
		message = obj.getString(PhotoRecPro.PRO_MESSAGE);

		if (!"0".equals(status)) {
			Log.error(TAG, "server return error!, status is: " + status + " message is: " + message);
			throw new Exception("server return error!, status is: " + status + " message is: " + message);
		}

		// getString throws when count is absent; an empty string gives 0, while non-numeric text
		// makes Integer.valueOf throw.
		String count = obj.getString(PhotoRecPro.PRO_COUNT);
		mCount = (count != null && !count.equals("") ? Integer
				.valueOf(count) : 0);
		bizCode = obj.getString(PhotoRecPro.PRO_BIZCODE);
		proVer = obj.getString(PhotoRecPro.PRO_PROVER);
		source = obj.getString(PhotoRecPro.PRO_SOURCE);

		// getJSONArray throws when data is missing, so the length check is what handles an empty
		// array.
		JSONArray data = obj.getJSONArray(PhotoRecPro.PRO_DATA);
		if (data != null && data.length() > 0) {
			JSONObject jo = data.getJSONObject(0);
			photo = getPhotos(jo);
		}
	}

	/**
	 * Every key read here is required, and one missing key aborts the parse; thumbnailUrl and path
	 * are not read at all.
	 */
	private RecoveryPhoto getPhotos(JSONObject jo) throws Exception {
		if (jo == null) {
			throw new Exception("JSONObject is null");
		}
		RecoveryPhoto photo = new RecoveryPhoto();
		photo.displayName = jo.getString(PhotoRecPro.PRO_DISPLAYNAME);
		photo.mineType = jo.getString(PhotoRecPro.PRO_MINETYPE);
		photo.size = jo.getString(PhotoRecPro.PRO_SIZE);
		photo.name = jo.getString(PhotoRecPro.PRO_NAME);
		photo.orignalUrl = jo.getString(PhotoRecPro.PRO_ORIGNALURL);
		photo.createTime = jo.getString(PhotoRecPro.PRO_CREATETIME);
		photo.lastModifiedTime = jo
				.getString(PhotoRecPro.PRO_LASTMODIFIEDTIME);
		return photo.complete();
	}

}
