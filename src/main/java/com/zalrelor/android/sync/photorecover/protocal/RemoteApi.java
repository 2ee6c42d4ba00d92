/*
 * Client for the photo-recovery service: each public method fills a request bean, serialises it to
 * JSON, posts it to one fixed endpoint and parses the reply into a new response bean. All three
 * calls take the session and server ids from the "userinfo" preferences, defaulting to empty
 * strings. Each call also uses a fresh HttpTransport carrying the serviceid header. A reply whose
 * status is not "0" makes the response bean's parse throw, and that exception passes straight out
 * to the caller, as transport and JSON errors do.
 */
package com.zalrelor.android.sync.photorecover.protocal;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.photorecover.bean.Photo;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.common.utils.CDataDefine;
import com.gallavio.util.Log;

import java.util.HashMap;

public class RemoteApi {

	/**
	 * Used both to read the user preferences and to build each HttpTransport.
	 */
	private Context mContext;
	private String TAG = "RemoteApi";
	
	/**
	 * Every request goes to this single endpoint; the business code in the JSON body selects the
	 * operation.
	 */
	private String url = "https://sync.example/gallavio/NewSyncApp/SyncAppService/picrestore";
	
	public RemoteApi(Context context) {
		mContext = context;
	}
	
	
	/**
	 * Fetches one page of recoverable photos with business code 010001. An empty or null
	 * startindex, width or height throws IllegalArgumentException, while lastedPath is sent
	 * unchecked and may be empty or null. The page's photos are in mPhotos of the returned bean,
	 * and its nextIndex is "-1" when the reply lacks that field.
	 */
	public ResGetRecPhotoDetail getRecPhotoDetails(String startindex, String width, String height, String lastedPath) 
			throws Exception {
		if (TextUtils.isEmpty(startindex) || TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
			throw new IllegalArgumentException();
		}
		Log.info(TAG, "getRecPhotoDetails, params [ startIndex is: " + startindex + " width is: " + width + " height is: " + height);
		UserInfoPreferences mUserInfo = new UserInfoPreferences(mContext,
				"userinfo");
		
	    ReqGetRecPhotoDetail reqGetRecPhotoDetail = new ReqGetRecPhotoDetail();
	    
	    reqGetRecPhotoDetail.bizCode = PhotoRecPro.PRO_010001;
	    reqGetRecPhotoDetail.proVer = PhotoRecPro.PRO_VERSION;
	    // Session and server ids default to empty strings when they are not stored, so a missing
	    // login does not stop the request from being sent.
	    reqGetRecPhotoDetail.sid = mUserInfo.getString("sessionId", "");
	    reqGetRecPhotoDetail.uid = mUserInfo.getString("serverId", "");
	    reqGetRecPhotoDetail.source = PhotoRecPro.PRO_PHOTO;
	    
	    reqGetRecPhotoDetail.width = width;
	    reqGetRecPhotoDetail.height = height;
	    reqGetRecPhotoDetail.startIndex = startindex;
	    reqGetRecPhotoDetail.lastedPath = lastedPath;
	   
	    String reqInfo = reqGetRecPhotoDetail.format();
	    HttpTransport httpTransport = getHttpClient();
	    
	    Log.info(TAG, "getRecPhotoDetails url is: " + url);
	    String resInfo = httpTransport.post(reqInfo, url, CDataDefine.getInstance().getHostValueFromKey("sync", CDataDefine
					.getInstance().getSynchostTypeIndex(), "sync.example"), "sync");
	    
	    Log.info(TAG, "getRecPhotoDetails resInfo is: " + resInfo);
	    ResGetRecPhotoDetail resp = new ResGetRecPhotoDetail();
	    resp.parse(resInfo);
	    
	    return resp;
	}
	
	/**
	 * Looks up one recoverable photo by its path with business code 010003. An empty or null path
	 * throws IllegalArgumentException, and null is returned when the reply's data array is empty.
	 */
	public Photo getRecoveryPhotoByPath(String path) throws Exception {
		
		if(TextUtils.isEmpty(path)){
			throw new IllegalArgumentException();
		}
		Log.info(TAG, "getRecoveryPhotoByPath, params [ path is: " + path);
		UserInfoPreferences mUserInfo = new UserInfoPreferences(mContext,
				"userinfo");
		
		ReqGetRecPhotoByPath reqGetRecPhotoDetailByPath = new ReqGetRecPhotoByPath();
		
		reqGetRecPhotoDetailByPath.bizCode = PhotoRecPro.PRO_010003;
		reqGetRecPhotoDetailByPath.proVer = PhotoRecPro.PRO_VERSION;
		reqGetRecPhotoDetailByPath.sid = mUserInfo.getString("sessionId", "");
		reqGetRecPhotoDetailByPath.uid = mUserInfo.getString("serverId", "");
		reqGetRecPhotoDetailByPath.source = PhotoRecPro.PRO_PHOTO;
		
		reqGetRecPhotoDetailByPath.path = path;
		
		String reqInfo = reqGetRecPhotoDetailByPath.format();
		HttpTransport httpTransport = getHttpClient();
		
		Log.info(TAG, "getRecoveryPhotoByPath url is: " + url);
		String resInfo = httpTransport.post(reqInfo, url, CDataDefine.getInstance().getHostValueFromKey("sync", CDataDefine
				.getInstance().getSynchostTypeIndex(), "sync.example"), "sync");
		
		Log.info(TAG, "getRecoveryPhotoByPath resInfo is: " + resInfo);
		ResGetRecPhotoByPath resGetRecPhotoByPath = new ResGetRecPhotoByPath();
		resGetRecPhotoByPath.parse(resInfo);
		if (resGetRecPhotoByPath.photo == null) {
			return null;
		}
		
		// The by-path reply parser does not read a path field, so the requested path is copied
		// onto the returned photo.
		resGetRecPhotoByPath.photo.path = path;
		
		return resGetRecPhotoByPath.photo;
	}
	
    
    /**
     * Returns the number of recoverable photos using business code 010002, or 0 when the reply's
     * count field is an empty string; only the stored session ids are sent.
     */
    public int getRecoveryPhotoCount() throws Exception {
    	
    	Log.info(TAG, "getRecoveryPhotoCount");
    	
    	UserInfoPreferences mUserInfo = new UserInfoPreferences(mContext, "userinfo");
    	ReqGetRecPhotoCount getRecoveryCount = new ReqGetRecPhotoCount();
    	getRecoveryCount.bizCode = PhotoRecPro.PRO_010002;
    	getRecoveryCount.proVer = PhotoRecPro.PRO_VERSION;
    	getRecoveryCount.sid = mUserInfo.getString("sessionId", "");
    	getRecoveryCount.uid = mUserInfo.getString("serverId", "");
    	getRecoveryCount.source = PhotoRecPro.PRO_PHOTO;
    	
    	String reqInfo = getRecoveryCount.format();
    	HttpTransport httpTransport = getHttpClient();
    	
    	Log.info(TAG, "getRecoveryPhotoCount url is: " + url);
		String resInfo = httpTransport.post(reqInfo, url, CDataDefine.getInstance().getHostValueFromKey("sync", CDataDefine
				.getInstance().getSynchostTypeIndex(), "sync.example"), "sync");
		
		Log.info(TAG, "getRecoveryPhotoCount resInfo is: " + resInfo);
		ResGetRecPhotoCount resGetPhotoCount = new ResGetRecPhotoCount();
		resGetPhotoCount.parse(resInfo); 
		
		return resGetPhotoCount.mCount;
    }
    
    /**
     * Builds a new transport for each call, with the serviceid header set to 0205.
     */
    private HttpTransport getHttpClient(){
    	HttpTransport httpTransport = new HttpTransport(mContext, RemoteApi.class);
    	HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("serviceid", "0205");
        httpTransport.addHeaders(headers);
    	return httpTransport;
    }

}
