/*
 * Builds the two halves of each recycle-bin request: a URL whose query string carries the common
 * parameters, and a POST body carrying the rest. formatUrl takes a scene code and the sync source.
 * The query and recovery methods turn request beans into JSON text. The mapping method wraps the
 * client mapping between the response parser's open and close tags.
 */
package com.zalrelor.android.recyclebin.contact;

import com.android.a.a.a.c;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.sync.protocol.ResponseParser;
import com.gallavio.sync.SyncSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 请求消息包含两部分：1、第一部分通过url传递基本参数；2、第二部分通过post传递第一部分没有包含的参数
 */
public class Formatter {
	
	public Formatter() {
	}
	
	/**
	 * 构造请求url，包含uid、时间戳、业务、版本、会话、数据源、设备及场景参数
	 * 
	 * @param handlerId
	 * @param source
	 * @return
	 */
	public  String formatUrl(String handlerId,SyncSource source){
		// Parameter order is fixed. t is the current time in milliseconds, so two URLs built for
		// the same scene still differ; the scene is 402 for queries, and 502 then 503 during
		// recovery.
		StringBuffer sb = new StringBuffer();
		sb.append("http://").append(CDataDefine.getInstance().getContactRecycleAddress(source.getConfig().getContext()))
		.append("?").append("uid")
		.append("=").append(c.a().a(source.getConfig().getContext(), "serverId", ""))
		.append("&").append("t").append("=").append(System.currentTimeMillis())
		.append("&").append("biz").append("=").append("recycledBin")
		.append("&").append("prov").append("=").append("2")
		.append("&").append("appv").append("=").append(ApkInfoUtil.getAppVersion(source.getConfig().getContext()))
		.append("&").append("sid").append("=").append(c.a().a(source.getConfig().getContext(), "sessionId", ""))
		.append("&").append("src").append("=").append(source.getName())
		.append("&").append("devid").append("=").append("fac-"+DeviceInfoUtil.getDeviceId(source.getConfig().getContext()))
		.append("&").append("scene").append("=").append(handlerId);
		return sb.toString();
	}
	
	/**
	 * 查询请求
	 * @param bean
	 * @return
	 * @throws JSONException 
	 */
	public String formatQueryReqMsg(QueryReqBean bean) throws JSONException{
		// org.json removes a key whose value is null, so a bean field left unset is missing from
		// the body rather than sent as null.
		JSONObject json = new JSONObject();
		json.put("range", bean.getRange());
		json.put("privateMode", bean.getPrivateMode());
		json.put("strategy", bean.getStrategy());
		json.put("condition", bean.getCondition());
		json.put("luid", bean.getLuid());
		return json.toString();
	}

	/**
	 * 恢复请求
	 * @param bean
	 * @throws JSONException 
	 */
	public String formatRecoveryReqMsg(RecoveryReqBean bean) throws JSONException{
		JSONObject json = new JSONObject();
		json.put("privateMode", bean.getPrivateMode());
		json.put("strategy", bean.getStrategy());
		json.put("condition", bean.getCondition());
		json.put("acceptType", bean.getAcceptType());
		json.put("except", bean.getExcept());
		return json.toString();
	}
	
	/**
	 * 客户端上传guid mapping信息
	 * @param mapping
	 * @return
	 * @throws JSONException 
	 */
	public String formatRecoveryUploadMappingMsg(String mapping) throws JSONException{
		StringBuffer sb = new StringBuffer();
		// A null or empty mapping yields an empty string, which RecoverCmd treats as nothing to
		// upload, so it skips the 503 request.
		if(mapping!=null && !mapping.equals("")){
			sb.append(ResponseParser.openTag).append("\r\n");
			sb.append(mapping).append("\r\n");
			sb.append(ResponseParser.closeTag).append("\r\n");
		}
		return sb.toString();
	}
	
}
