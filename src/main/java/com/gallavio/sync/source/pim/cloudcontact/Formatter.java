package com.gallavio.sync.source.pim.cloudcontact;

import android.content.Context;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.dao.UserInfoPreferences;
import com.zalrelor.android.sync.protocol.SyncHeader;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncSource;
import com.gallavio.syncml.spds.SyncMLAnchor;

import org.json.JSONException;
import org.json.JSONObject;

public class Formatter {
	private static final String TAG = "Formatter";

	private static final String APPEND_SPLITER_START_SYMBOL = "APPEND_SPLITER_START_SYMBOL";
	private static final String APPEND_SPLITER_END_SYMBOL = "APPEND_SPLITER_END_SYMBOL";

	private static final String COOL_CLOUD_STATUS_START_SYMBOL = "COOL_CLOUD_STATUS_START_SYMBOL";
	private static final String COOL_CLOUD_STATUS_END_SYMBOL = "COOL_CLOUD_STATUS_END_SYMBOL";

	public String formatHeadUrl(String scene, SyncSource source) {
		UserInfoPreferences userInfo = new UserInfoPreferences(source
				.getConfig().getContext(), "userinfo");
		StringBuffer headUrl = new StringBuffer();
		headUrl.append("http")
				.append("://")
				.append(CDataDefine.getInstance().getCloudContactAddress(
						source.getConfig().getContext())).append("?")
				.append("uid").append("=")
				.append(userInfo.getString("serverId", ""))
				.append("&").append("t").append("=")
				.append(System.currentTimeMillis()).append("&")
				.append("biz").append("=")
				.append("contacts").append("&")
				.append("prov").append("=").append(2).append("&")
				.append("appv").append("=")
				.append(ApkInfoUtil.getAppVersion(source.getConfig().getContext()))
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
				.append("fac-")
				.append(DeviceInfoUtil.getDeviceId(source.getConfig()
						.getContext())).append("&")
				.append("scene").append("=").append(scene);
		return headUrl.toString();
	}

	public String formatHeadUrl(String scene, Context paramContext) {
		UserInfoPreferences localUserInfoPreferences = new UserInfoPreferences(
				paramContext, "userinfo");
		StringBuffer localStringBuffer = new StringBuffer();
		localStringBuffer.append("http").append("://")
				.append(CDataDefine.getInstance().getCloudContactAddress(paramContext))
				.append("?").append("uid").append("=")
				.append(localUserInfoPreferences.getString("serverId", ""))
				.append("&").append("t").append("=")
				.append(System.currentTimeMillis()).append("&").append("biz")
				.append("=").append("contacts").append("&").append("prov")
				.append("=").append(2).append("&").append("appv").append("=")
				.append(ApkInfoUtil.getAppVersion(paramContext)).append("&")
				.append("sid").append("=")
				.append(localUserInfoPreferences.getString("sessionId", ""))
				.append("&").append("src").append("=")
				.append("cloudcontact").append("&").append("devid").append("=")
				.append("fac-")
				.append(DeviceInfoUtil.getDeviceId(paramContext)).append("&")
				.append("scene").append("=").append(scene);
		return localStringBuffer.toString();
	}

	public String formatInit(SyncHeader paramSyncHeader,
			SyncSource paramSyncSource) throws SyncException {
		SyncMLAnchor localSyncMLAnchor = (SyncMLAnchor) paramSyncSource
				.getSyncAnchor();
		long l = localSyncMLAnchor.getLast();
		try {
			JSONObject localJSONObject = new JSONObject();
			localJSONObject.put("next", paramSyncHeader.next);
			if (0L != l) {
				localJSONObject.put("last", l);
			}
			String str = localJSONObject.toString();
			return str;
		} catch (JSONException localJSONException) {
			Log.error("Formatter",
					"formatInit JSONException: VALUE is : " + paramSyncHeader.next,
					localJSONException);
			throw new SyncException(167, "formatInit JSONException: VALUE is : "
					+ paramSyncHeader.next);
		}

	}

	public String formatQuest(BasicReqBean paramBasicReqBean,
			SyncSource paramSyncSource) throws SyncException {
		try {
			JSONObject localJSONObject = new JSONObject();
			localJSONObject.put("datatype", paramBasicReqBean.getDataType());
			localJSONObject.put("cursor", paramBasicReqBean.getCursor());
			localJSONObject.put("psize", paramBasicReqBean.getPsize());
			localJSONObject.put("servernext",
					paramBasicReqBean.getServerNext());
			localJSONObject
					.put("clientnext", paramBasicReqBean.getClientNext());
			String str = localJSONObject.toString();
			return str;
		} catch (JSONException localJSONException) {
			Log.error("Formatter",
					"formatQuest JSONException: serverNext is : "
							+ paramBasicReqBean.getServerNext(),
					localJSONException);
			throw new SyncException(
					167,
					"formatQuest JSONException: serverNext is : "
							+ paramBasicReqBean.getServerNext());
		}
	}

	public String formatMappingQuest(String paramString1, String paramString2,
			String paramString3) throws SyncException {
		StringBuilder localStringBuilder1 = new StringBuilder();
		JSONObject localJSONObject = new JSONObject();
		try {
			localJSONObject.put("servernext", paramString2);
			localJSONObject.put("clientnext", paramString1);
			localStringBuilder1.append("APPEND_SPLITER_START_SYMBOL").append("\n");
			String str2 = localJSONObject.toString();
			localStringBuilder1.append(str2).append("\n");
			String str3 = "APPEND_SPLITER_END_SYMBOL";
			localStringBuilder1.append(str3).append("\n");
			String str4 = "COOL_CLOUD_STATUS_START_SYMBOL";
			localStringBuilder1.append(str4).append("\n");
			String str5 = "\n";
			localStringBuilder1.append(paramString3).append(str5);
			String str6 = "COOL_CLOUD_STATUS_END_SYMBOL";
			localStringBuilder1.append(str6);
			return localStringBuilder1.toString();
		} catch (JSONException localJSONException) {
			Log.error("Formatter",
					"formatMappingQuest JSONException: serverNext is : "
							+ paramString2, localJSONException);
			throw new SyncException(
					167,
					"formatMappingQuest JSONException: serverNext is : "
							+ paramString2);
		}
	}

}
