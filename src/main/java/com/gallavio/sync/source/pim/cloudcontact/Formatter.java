/*
 * Builds the outgoing parts of the cloud contact sync exchange: request URLs that carry account,
 * device and app identity plus a scene code, and request bodies for the init, paged query and
 * mapping steps. The URL methods read serverId and sessionId from the "userinfo" preferences on
 * each call and put an empty value in when either is missing. The body methods log any
 * JSONException and rethrow it as a SyncException with FORMAT_JSON_ERROR. The mapping body uses
 * the same APPEND_SPLITER marker lines that the response readers look for.
 */
package com.gallavio.sync.source.pim.cloudcontact;

import android.content.Context;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.dao.UserInfoPreferences;
import com.zalrelor.android.sync.protocol.SyncHeader;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncSource;
import com.gallavio.syncml.spds.SyncMLAnchor;

import org.json.JSONException;
import org.json.JSONObject;

public class Formatter {
	private static final String TAG = "Formatter";

	/**
	 * These marker lines frame the JSON block of a mapping request, and each one is written on its
	 * own line.
	 */
	private static final String APPEND_SPLITER_START_SYMBOL = "APPEND_SPLITER_START_SYMBOL";
	private static final String APPEND_SPLITER_END_SYMBOL = "APPEND_SPLITER_END_SYMBOL";

	/**
	 * These marker lines frame the raw mappings text that closes the request.
	 */
	private static final String COOL_CLOUD_STATUS_START_SYMBOL = "COOL_CLOUD_STATUS_START_SYMBOL";
	private static final String COOL_CLOUD_STATUS_END_SYMBOL = "COOL_CLOUD_STATUS_END_SYMBOL";

	/**
	 * The value of t is the current time in milliseconds, so it changes with every call. The value
	 * of src is the source name, and devid is the device id with "fac-" in front of it.
	 */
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

	/**
	 * Takes the same parameters as the SyncSource overload, but src is fixed to "cloudcontact" and
	 * every value comes from the given Context. This lets it work without a sync source, as
	 * QueryContactDetail does.
	 */
	public String formatHeadUrl(String scene, Context context) {
		UserInfoPreferences userInfo = new UserInfoPreferences(
				context, "userinfo");
		StringBuffer headUrl = new StringBuffer();
		headUrl.append("http").append("://")
				.append(CDataDefine.getInstance().getCloudContactAddress(context))
				.append("?").append("uid").append("=")
				.append(userInfo.getString("serverId", ""))
				.append("&").append("t").append("=")
				.append(System.currentTimeMillis()).append("&").append("biz")
				.append("=").append("contacts").append("&").append("prov")
				.append("=").append(2).append("&").append("appv").append("=")
				.append(ApkInfoUtil.getAppVersion(context)).append("&")
				.append("sid").append("=")
				.append(userInfo.getString("sessionId", ""))
				.append("&").append("src").append("=")
				.append("cloudcontact").append("&").append("devid").append("=")
				.append("fac-")
				.append(DeviceInfoUtil.getDeviceId(context)).append("&")
				.append("scene").append("=").append(scene);
		return headUrl.toString();
	}

	public String formatInit(SyncHeader syncHeader,
			SyncSource source) throws SyncException {
		SyncMLAnchor anchor = (SyncMLAnchor) source
				.getSyncAnchor();
		long last = anchor.getLast();
		try {
			JSONObject json = new JSONObject();
			json.put("next", syncHeader.next);
			// A last of 0 counts as no earlier sync, so the key is left out. For example, next
			// "1000" with last 0 gives {"next":"1000"}, while last 900 adds "last":900.
			if (0L != last) {
				json.put("last", last);
			}
			return json.toString();
		} catch (JSONException e) {
			Log.error(TAG,
					"formatInit JSONException: VALUE is : " + syncHeader.next,
					e);
			throw new SyncException(SyncListener.FORMAT_JSON_ERROR, "formatInit JSONException: VALUE is : "
					+ syncHeader.next);
		}

	}

	public String formatQuest(BasicReqBean reqBean,
			SyncSource source) throws SyncException {
		try {
			JSONObject json = new JSONObject();
			json.put("datatype", reqBean.getDataType());
			json.put("cursor", reqBean.getCursor());
			json.put("psize", reqBean.getPsize());
			json.put("servernext",
					reqBean.getServerNext());
			json.put("clientnext", reqBean.getClientNext());
			return json.toString();
		} catch (JSONException e) {
			Log.error(TAG,
					"formatQuest JSONException: serverNext is : "
							+ reqBean.getServerNext(),
					e);
			throw new SyncException(
					SyncListener.FORMAT_JSON_ERROR,
					"formatQuest JSONException: serverNext is : "
							+ reqBean.getServerNext());
		}
	}

	/**
	 * Produces six lines: the start marker, the JSON with servernext and clientnext, the end
	 * marker, the status start marker, the mappings text as given, and the status end marker with
	 * no trailing newline.
	 */
	public String formatMappingQuest(String clientNext, String serverNext,
			String mappings) throws SyncException {
		StringBuilder quest = new StringBuilder();
		JSONObject json = new JSONObject();
		try {
			json.put("servernext", serverNext);
			json.put("clientnext", clientNext);
			quest.append(APPEND_SPLITER_START_SYMBOL).append("\n");
			quest.append(json.toString()).append("\n");
			quest.append(APPEND_SPLITER_END_SYMBOL).append("\n");
			quest.append(COOL_CLOUD_STATUS_START_SYMBOL).append("\n");
			quest.append(mappings).append("\n");
			quest.append(COOL_CLOUD_STATUS_END_SYMBOL);
			return quest.toString();
		} catch (JSONException e) {
			Log.error(TAG,
					"formatMappingQuest JSONException: serverNext is : "
							+ serverNext, e);
			throw new SyncException(
					SyncListener.FORMAT_JSON_ERROR,
					"formatMappingQuest JSONException: serverNext is : "
							+ serverNext);
		}
	}

}
