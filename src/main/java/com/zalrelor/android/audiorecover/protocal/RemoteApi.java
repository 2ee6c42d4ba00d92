/*
 * Client for the three audio operations of the sync service: a paged detail listing, a count, and
 * a lookup of one record by path. Each public method reads the session id and server id from the
 * userinfo preferences and fills a request bean. It serialises the bean with format(), posts it
 * through a new HttpTransport from getHttpClient, and hands the reply text to the matching
 * response bean's parse. Any failure in transport or parsing, including a non-zero server status,
 * reaches the caller as an exception; nothing is retried or cached.
 */
package com.zalrelor.android.audiorecover.protocal;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.audiorecover.bean.Audio;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.dao.UserInfoPreferences;
import com.zalrelor.android.network.http.HttpTransport;

import java.util.HashMap;

public class RemoteApi {
	private static final String TAG = "RemoteApi";
	
	private static final String url = "http://sync.cloud.example/gallavio/SyncAppService/audiostore";

	/**
	 * Context used for the preferences lookup and for each HttpTransport.
	 */
	private Context mContext;

	public RemoteApi(Context context){
		mContext = context;
	}
	
	/**
	 * 获取当前录音的文件详情
	 * @param startIndex 起始index值
	 * @param width 小图宽度
	 * @param height 小图高度
	 * @param lastedPath 上次获取的最后一个路径
	 * @return
	 * @throws Exception
	 */
	public ResGetRecAudioDetail getRecAudioDetails(String startIndex, String width, String height, String lastedPath) throws Exception {
		// TextUtils.isEmpty is true for null as well, so a null or empty paging argument fails
		// before any network call; lastedPath is not checked and is sent as given.
		if (TextUtils.isEmpty(startIndex) || TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
			throw new IllegalArgumentException();
		}
		
		Log.info(TAG,"getRecAudioDetails, params [ startIndex is: " + startIndex + " width is: " + width + " height is: " + height);
		UserInfoPreferences ai = new UserInfoPreferences(mContext, "userinfo");
		//准备要请求的json格式数据
		ReqGetRecAudioDetail req = new ReqGetRecAudioDetail();
		req.bizCode = AudioRecPro.PRO_020001;
		req.proVer = AudioRecPro.PRO_VERSION;
		// When the preferences are missing, sid and uid default to empty strings and the request
		// is still sent.
		req.sid = ai.getString("sessionId", "");
		req.uid = ai.getString("serverId", "");
		req.source = AudioRecPro.PRO_AUDIO;
		req.width = width;
		req.height = height;
		req.startIndex = startIndex;
		req.lastedPath = lastedPath;
		
		
		String reqInfo = req.format();
		//获取客户端请求服务器
		HttpTransport client = getHttpClient();
		
		Log.info(TAG, "getRecAudioDetails url is: " + url);
		// Arguments are the JSON body, the fixed endpoint, a host value that CDataDefine looks up
		// for the current sync host type with a fallback, and the sync key.
		String resInfo = client.post(reqInfo, 
									url, 
									CDataDefine.getInstance().getHostValueFromKey("sync", CDataDefine.getInstance().getSynchostTypeIndex(), "sync.cloud.example"),
									"sync");
		
		Log.info(TAG, "getRecAudioDetails resInfo is: " + resInfo);
		
		ResGetRecAudioDetail resGetRecAudioDetail = new ResGetRecAudioDetail();
		//解析返回结果，保存到对象中
		resGetRecAudioDetail.parse(resInfo);
		return resGetRecAudioDetail;
	}
	
	/**
	 * 根据文件路径获取文件详情
	 * @param path 文件路径
	 * @return
	 * @throws Exception
	 */
	public Audio getRecoveryAudioByPath(String path) throws Exception {
		// A null or empty path throws IllegalArgumentException before any request.
		if (TextUtils.isEmpty(path)) {
			throw new IllegalArgumentException();
		}
		
		Log.info(TAG,"getRecoveryAudioByPath, params [ path is: " + path);
		
		UserInfoPreferences ai = new UserInfoPreferences(mContext, "userinfo");
		//准备要请求的json格式数据
		ReqGetRecAudioByPath req = new ReqGetRecAudioByPath();
		req.bizCode = AudioRecPro.PRO_020003;
		req.proVer = AudioRecPro.PRO_VERSION;
		req.sid = ai.getString("sessionId", "");
		req.uid = ai.getString("serverId", "");
		req.source = AudioRecPro.PRO_AUDIO;
		req.path = path;
		
		String reqInfo = req.format();
		//获取客户端请求服务器
		HttpTransport client = getHttpClient();
		
		Log.info(TAG, "getRecoveryAudioByPath url is: " + url);
		String resInfo = client.post(reqInfo, 
									url, 
									CDataDefine.getInstance().getHostValueFromKey("sync", CDataDefine.getInstance().getSynchostTypeIndex(), "sync.cloud.example"),
									"sync");
		
		Log.info(TAG, "getRecoveryAudioByPath resInfo is: " + resInfo);
		
		ResGetRecAudioByPath resGetRecAudioDetail = new ResGetRecAudioByPath();
		//解析返回结果，保存到对象中
		resGetRecAudioDetail.parse(resInfo);
		// Null here means the reply's data array was empty, so no record matched.
		if (resGetRecAudioDetail.audio == null) {
			return null;
		}
		// The by-path parser does not read a path from the reply, so the requested path is filled
		// in here.
		resGetRecAudioDetail.audio.path = path;
		return resGetRecAudioDetail.audio;
	}
	
	/**
	 * 获取当前录音文件的数量
	 * @return
	 * @throws Exception
	 */
	public int getRecoveryAudioCount() throws Exception {
		Log.info(TAG,"getRecoveryAudioCount");
		UserInfoPreferences ai = new UserInfoPreferences(mContext, "userinfo");

		//准备要请求的json格式数据
		ReqGetRecAudioCount req = new ReqGetRecAudioCount();
		req.bizCode = AudioRecPro.PRO_020002;
		req.proVer = AudioRecPro.PRO_VERSION;
		req.sid = ai.getString("sessionId", "");
		req.uid = ai.getString("serverId", "");
		req.source = AudioRecPro.PRO_AUDIO;
		
		String reqInfo = req.format();
		//获取客户端请求服务器
		HttpTransport client = getHttpClient();
		
		Log.info(TAG, "getRecoveryAudioCount url is: " + url);
		String resInfo = client.post(reqInfo, 
									url, 
									CDataDefine.getInstance().getHostValueFromKey("sync", CDataDefine.getInstance().getSynchostTypeIndex(), "sync.cloud.example"),
									"sync");
		
		Log.info(TAG, "getRecoveryAudioCount resInfo is: " + resInfo);
		
		ResGetRecAudioCount resGetRecAudioCount = new ResGetRecAudioCount();
		//解析返回结果，保存到对象中
		resGetRecAudioCount.parse(resInfo);
		// mCount is package-private in ResGetRecAudioCount; a blank count in the reply yields 0.
		return resGetRecAudioCount.mCount;
	}
	
	/**
	 * Builds a new transport for each call, tagged with this class and carrying a fixed serviceid
	 * header.
	 */
	private HttpTransport getHttpClient() {
		HttpTransport client = new HttpTransport(mContext, RemoteApi.class);
		HashMap<String,String> headers = new HashMap<String,String>();
		headers.put("serviceid", "0206");
		client.addHeaders(headers);
		return client;
	}

}
