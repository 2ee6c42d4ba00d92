/*
 * Builds the outgoing text for cloud contact sync requests: a GET URL whose query string carries
 * the user, session, app version, device and scene, and request bodies for the init, query and
 * mapping steps. The two formatHeadUrl overloads build the same parameters and differ only in
 * where the Context comes from and in the src value. The init and query bodies are JSON, while the
 * mapping body wraps JSON and the mapping text in marker lines. A JSONException while building any
 * body becomes a SyncException with code 167.
 */
package com.gallavio.android.source.pim.cloudcontact;

import android.content.Context;

import com.zalrelor.android.pil.impl.ApkInfoImpl;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.sync.bean.InitRequestBean;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.common.utils.CDataDefine;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncSource;
import com.gallavio.syncml.spds.SyncMLAnchor;
import com.gallavio.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Formatter {

	private static final String TAG = "Formatter";
	/**
	 * These marker lines delimit the sections of the mapping request; QueryResBean recognises the
	 * same APPEND_SPLITER markers on the response side.
	 */
	private static final String APPEND_SPLITER_START_SYMBOL = "APPEND_SPLITER_START_SYMBOL";
	private static final String APPEND_SPLITER_END_SYMBOL = "APPEND_SPLITER_END_SYMBOL";
	private static final String COOL_CLOUD_STATUS_START_SYMBOL = "COOL_CLOUD_STATUS_START_SYMBOL";
	private static final String COOL_CLOUD_STATUS_END_SYMBOL = "COOL_CLOUD_STATUS_END_SYMBOL";

	public Formatter() {

	}

	/**
	 * Values are appended without URL encoding, so each value must already be safe to use in a
	 * query string.
	 */
	public String formatHeadUrl(String scence, SyncSource source) {

		// The "userinfo" preferences supply serverId (uid) and sessionId (sid); a missing key
		// yields an empty parameter such as "uid=&".
		UserInfoPreferences infoPreferences = new UserInfoPreferences(
				source.getConfig().getContext(), "userinfo");

		StringBuffer url = new StringBuffer();
		url.append("http://")
				.append(CDataDefine.getInstance().getCloudContactAddress(source.getConfig().getContext()))
				.append("?")
				.append("uid")
				.append("=")
				.append(infoPreferences.getString(
						"serverId", ""))
				.append("&")
				.append("t")
				.append("=")
				.append(System.currentTimeMillis())
				.append("&")
				.append("biz")
				.append("=")
				.append("contacts")
				.append("&")
				.append("prov")
				.append("=")
				.append("2")
				.append("&")
				.append("appv")
				.append("=")
				.append(new ApkInfoImpl(source.getConfig().getContext())
						.getAppVersion())
				.append("&")
				.append("sid")
				.append("=")
				.append(infoPreferences.getString(
						"sessionId", "")).append("&")
				.append("src").append("=").append(source.getName()).append("&")
				.append("devid").append("=")
				.append("fac-" + new DeviceInfoImpl(source.getConfig().getContext()).getDeviceId())
				.append("&").append("scene").append("=").append(scence);

		return url.toString();
	}

	/**
	 * Same parameters as the SyncSource overload, but for callers that have only a Context; src is
	 * fixed to "cloudcontact" instead of the source name.
	 */
	public String formatHeadUrl(String scence, Context context) {

		UserInfoPreferences infoPreferences = new UserInfoPreferences(context,
				"userinfo");

		StringBuffer url = new StringBuffer();
		url.append("http://")
				.append(CDataDefine.getInstance().getCloudContactAddress(context))
				.append("?")
				.append("uid")
				.append("=")
				.append(infoPreferences.getString(
						"serverId", ""))
				.append("&")
				.append("t")
				.append("=")
				.append(System.currentTimeMillis())
				.append("&")
				.append("biz")
				.append("=")
				.append("contacts")
				.append("&")
				.append("prov")
				.append("=")
				.append("2")
				.append("&")
				.append("appv")
				.append("=")
				.append(new ApkInfoImpl(context).getAppVersion())
				.append("&")
				.append("sid")
				.append("=")
				.append(infoPreferences.getString(
						"sessionId", "")).append("&")
				.append("src").append("=").append("cloudcontact").append("&")
				.append("devid").append("=")
				.append("fac-" + new DeviceInfoImpl(context).getDeviceId())
				.append("&").append("scene").append("=").append(scence);

		return url.toString();
	}

	public String formatInit(InitRequestBean iniRequstBean, SyncSource source)
			throws SyncException {

		// Casting to SyncMLAnchor throws ClassCastException if the source uses another anchor
		// type.
		SyncMLAnchor sync = (SyncMLAnchor) source.getSyncAnchor();
		long last = sync.getLast();
		JSONObject jo = null;
		String value = "";
		
		try {
			jo = new JSONObject();
			jo.put("next", iniRequstBean.next);

			// A last anchor of 0 omits the key, so a first sync sends only {"next":...}, while a
			// later one sends both next and last.
			if (0 != last) {
				jo.put("last", last);
			}
			value = jo.toString();
		} catch (JSONException e) {
			Log.error(TAG, "formatInit JSONException: VALUE is : " + iniRequstBean.next,
					e);
			throw new SyncException(167,
					"formatInit JSONException: VALUE is : " + iniRequstBean.next);
		}

		return value;
	}

	/**
	 * Copies five fields of BasicReqBean into a flat JSON object under the keys datatype, cursor,
	 * psize, servernext and clientnext.
	 */
	public String formatQuest(BasicReqBean basicReqBean, SyncSource source)
			throws SyncException {

		JSONObject jo = null;
		String value = "";
		
		try {
			jo = new JSONObject();
			jo.put("datatype", basicReqBean.getDataType());
			jo.put("cursor", basicReqBean.getCursor());
			jo.put("psize", basicReqBean.getPsize());

			jo.put("servernext", basicReqBean.getServerNext());
			jo.put("clientnext", basicReqBean.getClientNext());

			value = jo.toString();
		} catch (JSONException e) {
			Log.error(TAG,
					"formatQuest JSONException: serverNext is : "
							+ basicReqBean.getServerNext(), e);
			throw new SyncException(167,
					"formatQuest JSONException: serverNext is : "
							+ basicReqBean.getServerNext());
		}
		return value;
	}

	/**
	 * Output is six parts joined by \n: the start marker, {"servernext":...,"clientnext":...}, the
	 * end marker, the status start marker, the mapping text verbatim, and the status end marker.
	 * Nothing follows the last marker.
	 */
	public String formatMappingQuest(String clientNext, String serverNext,
			String mapping) throws SyncException {

		StringBuilder mapBuilder = new StringBuilder();
		JSONObject jo = new JSONObject();
		
		try {
			jo.put("servernext", serverNext);
			jo.put("clientnext", clientNext);
			mapBuilder.append(APPEND_SPLITER_START_SYMBOL).append("\n");
			mapBuilder.append(jo.toString()).append("\n");
			mapBuilder.append(APPEND_SPLITER_END_SYMBOL).append("\n");
			mapBuilder.append(COOL_CLOUD_STATUS_START_SYMBOL).append("\n");
			mapBuilder.append(mapping).append("\n");
			mapBuilder.append(COOL_CLOUD_STATUS_END_SYMBOL);

		} catch (JSONException e) {
			Log.error(TAG, "formatMappingQuest JSONException: serverNext is : "
					+ serverNext, e);
			throw new SyncException(167,
					"formatMappingQuest JSONException: serverNext is : " + serverNext);
		}

		return mapBuilder.toString();
	}
}
