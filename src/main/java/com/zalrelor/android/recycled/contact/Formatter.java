/*
 * Builds the HTTP pieces of a recycle-bin call. It makes the request URL, whose query string
 * carries user, session, app, device, source and scene values. It also makes the JSON bodies for
 * query and recovery requests, and the text envelope for the mapping upload. RemoteApi and
 * RecoverCmd create a new instance for each request, and the class keeps no state.
 */
package com.zalrelor.android.recycled.contact;

import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.sync.protocal.SlowSyncParser;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.common.utils.CDataDefine;
import com.gallavio.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

public class Formatter {
	/**
	 * 封装回收站请求URL
	 */
	public String formatUrl(String sence, SyncSource source) {
		// uid and sid come from the userinfo preferences; when a key is absent the parameter is
		// sent with an empty value, as in uid=&t=.
		UserInfoPreferences userInfo = new UserInfoPreferences(
				source.getConfig().getContext(),
				"userinfo");
		StringBuffer sb = new StringBuffer();
		// t is the current time in milliseconds, so URLs built in different milliseconds differ.
		// prov is always 2 here, and the scene parameter comes last: formatUrl("402", source) ends
		// in &scene=402.
		sb.append("http://")
				.append(CDataDefine.getInstance().getContactRecycleAddress(
						source.getConfig().getContext()))
				.append("?")
				.append("uid")
				.append("=")
				.append(userInfo.getString("serverId", ""))
				.append("&")
				.append("t")
				.append("=")
				.append(System.currentTimeMillis())
				.append("&")
				.append("biz")
				.append("=")
				.append("recycledBin")
				.append("&")
				.append("prov")
				.append("=")
				.append("2")
				.append("&")
				.append("appv")
				.append("=")
				.append(new ApkInfoImpl(source
						.getConfig().getContext()).getAppVersion())
				.append("&")
				.append("sid")
				.append("=")
				.append(userInfo.getString("sessionId", ""))
				.append("&")
				.append("src")
				.append("=")
				.append(source.getName())
				.append("&")
				.append("devid")
				.append("=")
				.append("fac-" + 
				           new DeviceInfoImpl(source
				                    .getConfig().getContext()).getDeviceId())
				.append("&").append("scene").append("=")
				.append(sence);
		return sb.toString();
	}

	/**
	 * 查询请求
	 * 
	 * @param qrb
	 * @return
	 * @throws JSONException 
	 */
	public String formatQueryReqMsg(QueryReqBean qrb) throws JSONException {
		String ret = "";
		JSONObject body = new JSONObject();
		
		  // With org.json, putting a null value removes the key, so bean fields left null are
		  // absent from the body rather than sent as null.
		  body.put(RecProtocal.TAG_RANGE,qrb.getRange());
          body.put(RecProtocal.TAG_PRIVATEMODE,qrb.getPrivateMode());
          body.put(RecProtocal.TAG_STRATEGY, qrb.getStrategy());
          body.put(RecProtocal.TAG_CONDITION, qrb.getCondition());
          ret = body.toString();
		return ret;
	}

	/**
	 * 恢复请求
	 * 
	 * @param rrb
	 * @return
	 * @throws JSONException 
	 */
	public String formatRecoveryReqMsg(RecoveryReqBean rrb) throws JSONException {
		String ret = "";
		JSONObject body = new JSONObject();
		
          // Same body shape as the query but without range, plus acceptType and except;
          // RecoverCmd.prepareData sets all five fields before calling.
          body.put(RecProtocal.TAG_PRIVATEMODE,rrb.getPrivateMode());
          body.put(RecProtocal.TAG_STRATEGY, rrb.getStrategy());
          body.put(RecProtocal.TAG_CONDITION, rrb.getCondition());
          body.put(RecProtocal.TAG_ACCEPT_TYPE, rrb.getAcceptType());
          body.put(RecProtocal.TAG_EXCEPT, rrb.getExcept());
          ret = body.toString();
		return ret;
	}
	/**
	 * 上报映射关系的请求
	 * @param mappings
	 * @return
	 * @throws JSONException
	 */
	public String formatRecoveryUploadMappingMsg(String mappings)throws JSONException {
		StringBuffer sb = new StringBuffer();

		// Null or empty mappings yield an empty string, which RecoverCmd takes as nothing to
		// upload. Otherwise "m" becomes STATUS_SPLITER_START_TAG, CRLF, m, CRLF,
		// STATUS_SPLITER_END_TAG, CRLF.
		if (mappings != null && !mappings.equals("")) {
			sb.append(SlowSyncParser.STATUS_SPLITER_START_TAG).append("\r\n");
			sb.append(mappings).append("\r\n");
			sb.append(SlowSyncParser.STATUS_SPLITER_END_TAG).append("\r\n");
		}

		return sb.toString();
	}
}
