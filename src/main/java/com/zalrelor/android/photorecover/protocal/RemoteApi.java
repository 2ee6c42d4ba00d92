/*
 * Client for the photo recovery service. Each public method fills a request bean with the stored
 * session id and server id, formats it to JSON, posts it to one fixed servlet path on the sync
 * host, and parses the reply into a response bean. The three operations share the same URL and
 * differ only by bizCode and their extra fields. A new HttpTransport with the serviceid header is
 * built per call, and a failed parse or a status other than "0" reaches the caller as an
 * exception.
 */
package com.zalrelor.android.photorecover.protocal;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.dao.UserInfoPreferences;
import com.zalrelor.android.download.provider.RecoveryPhoto;
import com.zalrelor.android.network.http.HttpTransport;

import java.util.HashMap;

public class RemoteApi {
	private String TAG = RemoteApi.class.getSimpleName();
	/**
	 * All three operations post to this one path, and the bizCode in the body tells them apart.
	 */
	private String severletAddr = "/gallavio/NewSyncApp/SyncAppService/picrestore";

	private Context mContext;

	public RemoteApi(Context context) {
		mContext = context;
	}

	/**
	 * Fetches one page of recovery photo details. startIndex, width and height must be non-empty
	 * or IllegalArgumentException is thrown before any network work, while lastedPath is passed on
	 * unchecked and may be null.
	 */
	public ResGetRecPhotoDetail getRecPhotoDetails(String startIndex,
			String width, String height, String lastedPath) throws Exception {

		if (TextUtils.isEmpty(startIndex) || TextUtils.isEmpty(width)
				|| TextUtils.isEmpty(height)) {
			throw new IllegalArgumentException();
		}

		Log.info(TAG,
				"getRecPhotoDetails, params [ startIndex is: " + startIndex
						+ " width is: " + width + " height is: " + height);

		// Credentials come from the "userinfo" preferences; if sessionId or serverId is absent,
		// the request goes out with an empty string instead of failing here.
		UserInfoPreferences infos = new UserInfoPreferences(mContext,
				"userinfo");
		ReqGetRecPhotoDetail req = new ReqGetRecPhotoDetail();
		req.bizCode = PhotoRecPro.PRO_010001;
		req.proVer = PhotoRecPro.PRO_VERSION;
		req.sid = infos.getString("sessionId", "");
		req.uid = infos.getString("serverId", "");
		req.source = PhotoRecPro.PRO_PHOTO;
		req.width = width;
		req.height = height;
		req.startIndex = startIndex;
		req.lastedPath = lastedPath;
		String reqInfo = req.format();
		HttpTransport http = getHttpClient();
		String url = CDataDefine.getInstance().getSyncHostAddress(mContext)
				+ severletAddr;

		// the request body carries the session id, so only the url is logged
		Log.info(TAG, "getRecPhotoDetails url is: " + url);
		// post takes the JSON body, the full URL, and a host value that CDataDefine looks up for
		// the "sync" key at the current sync host type index.
		String resInfo = http.post(reqInfo, url, CDataDefine.getInstance()
				.getHostValueFromKey("sync",
						CDataDefine.getInstance().getSynchostTypeIndex(),
						"sync.cloudhost.example"), "sync");
		Log.info(TAG, "getRecPhotoDetails resInfo is: " + resInfo);
		ResGetRecPhotoDetail res = new ResGetRecPhotoDetail();
		// parse throws when the status is not "0" or a required key is missing, so a returned
		// object carries status "0".
		res.parse(resInfo);
		return res;
	}

	/**
	 * Looks up a single photo by path; an empty path throws IllegalArgumentException.
	 */
	public RecoveryPhoto getRecoveryPhotoByPath(String path) throws Exception {
		if (TextUtils.isEmpty(path)) {
			throw new IllegalArgumentException();
		}

		Log.info(TAG, "getRecoveryPhotoByPath, params [ path is: " + path);

		UserInfoPreferences infos = new UserInfoPreferences(mContext,
				"userinfo");
		ReqGetRecPhotoByPath req = new ReqGetRecPhotoByPath();
		req.bizCode = PhotoRecPro.PRO_010003;
		req.proVer = PhotoRecPro.PRO_VERSION;
		req.sid = infos.getString("sessionId", "");
		req.uid = infos.getString("serverId", "");
		req.source = PhotoRecPro.PRO_PHOTO;
		req.path = path;

		String reqInfo = req.format();
		HttpTransport http = getHttpClient();
		String url = CDataDefine.getInstance().getSyncHostAddress(mContext)
				+ severletAddr;
		// the request body carries the session id, so only the url is logged
		Log.info(TAG, "getRecoveryPhotoByPath url is: " + url);
		String resInfo = http.post(reqInfo, url, CDataDefine.getInstance()
				.getHostValueFromKey("sync",
						CDataDefine.getInstance().getSynchostTypeIndex(),
						"sync.cloudhost.example"), "sync");
		Log.info(TAG, "getRecoveryPhotoByPath resInfo is: " + resInfo);
		ResGetRecPhotoByPath res = new ResGetRecPhotoByPath();

		res.parse(resInfo);
		// An empty data array leaves photo null, which is reported to the caller as null rather
		// than as an error.
		if (res.photo == null) {
			return null;
		}
		// The by-path parser never reads a path key, so the requested path is copied onto the
		// result.
		res.photo.path = path;
		return res.photo;
	}

	/**
	 * Asks only for the total count, so the body carries just the envelope fields.
	 */
	public int getRecoveryPhotoCount() throws Exception {
		Log.info(TAG, "getRecoveryPhotoCount");
		UserInfoPreferences infos = new UserInfoPreferences(mContext,
				"userinfo");
		ReqGetRecPhotoCount req = new ReqGetRecPhotoCount();
		req.bizCode = PhotoRecPro.PRO_010002;

		req.proVer = PhotoRecPro.PRO_VERSION;
		req.sid = infos.getString("sessionId", "");
		req.uid = infos.getString("serverId", "");
		req.source = PhotoRecPro.PRO_PHOTO;

		String reqInfo = req.format();
		HttpTransport http = getHttpClient();
		String url = CDataDefine.getInstance().getSyncHostAddress(mContext)
				+ severletAddr;

		// the request body carries the session id, so only the url is logged
		Log.info(TAG, "getRecoveryPhotoCount url is: " + url);
		String resInfo = http.post(reqInfo, url, CDataDefine.getInstance()
				.getHostValueFromKey("sync",
						CDataDefine.getInstance().getSynchostTypeIndex(),
						"sync.cloudhost.example"), "sync");
		Log.info(TAG, "getRecoveryPhotoCount resInfo is: " + resInfo);
		ResGetRecPhotoCount res = new ResGetRecPhotoCount();
		res.parse(resInfo);
		// An empty count string in the reply comes back as 0.
		return res.mCount;
	}

	/**
	 * Builds a fresh transport for each request and adds the serviceid header to it.
	 */
	private HttpTransport getHttpClient() {
		HttpTransport http = new HttpTransport(mContext, RemoteApi.class);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("serviceid", "0205");
		http.addHeaders(headers);
		return http;
	}
}
