package com.dalvanex.cfs;

import com.dalvanex.cfs.exception.CfsParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The file service's answer to an upload: {"path", "md5", "size", "downurl"}.
 */
public class CfsUploadResult {

	private final String path;
	private final String md5;
	private final long size;
	private final String downurl;

	public CfsUploadResult(String response) throws CfsParseException {
		try {
			JSONObject json = new JSONObject(response);
			path = json.optString("path");
			md5 = json.optString("md5");
			size = json.optLong("size");
			downurl = json.optString("downurl");
		} catch (JSONException e) {
			throw new CfsParseException("bad upload response: " + response, e);
		}
	}

	public String getPath() {
		return path;
	}

	public String getMd5() {
		return md5;
	}

	public long getSize() {
		return size;
	}

	public String getDownurl() {
		return downurl;
	}
}
