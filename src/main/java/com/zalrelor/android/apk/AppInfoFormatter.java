/*
 * Turns an AppInfoBean into the XML text of a request: an XML declaration, an appsxml root, one
 * CDATA-wrapped element per header value, and a jsondata element holding a JSON array of the app
 * entries. Each public format method decides which header elements appear and in what order, and
 * which list builder makes the JSON; every one except formatAppInfo strips all CRLF pairs from the
 * result. The compose methods wrap one value each, and the list builders turn AppInfoAppendBean
 * entries into JSON objects, Base64-encoding some fields through encode. No state is kept between
 * calls, so one instance can format any number of requests.
 */
package com.zalrelor.android.apk;

import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoFormatter {
	/**
	 * The root tags carry CRLF so that formatAppInfo output stays line-broken; the other format
	 * methods remove these CRLFs afterwards.
	 */
	private static final String TAG_APPINFO_BEGIN = "\r\n<appsxml>\r\n";
	private static final String TAG_APPINFO_END = "</appsxml>";

	private static final String TAG_CDATA_BEGIN = "<![CDATA[";
	/**
	 * Each compose method places its value between these two markers before filling the element
	 * pattern.
	 */
	private static final String TAG_CDATA_END = "]]>";

	/**
	 * Each pattern takes the CDATA-wrapped value for %s and ends in CRLF; e.g. composeUserId("42")
	 * gives <usersid><![CDATA[42]]></usersid> followed by CRLF.
	 */
	private static final String TAG_XML_TYPE = "<xmltype>%s</xmltype>\r\n";
	private static final String TAG_USER_ID = "<usersid>%s</usersid>\r\n";
	private static final String TAG_SESSION_ID = "<sessionid>%s</sessionid>\r\n";
	private static final String TAG_ALT_TYPE = "<alttype>%s</alttype>\r\n";
	private static final String TAG_DEVICE_ID = "<deviceid>%s</deviceid>\r\n";
	private static final String TAG_DEVICE_TYPE = "<devicetype>%s</devicetype>\r\n";
	private static final String TAG_BACKUP_TIME = "<backuptime>%s</backuptime>\r\n";
	private static final String TAG_VERSION = "<version>%s</version>\r\n";
	private static final String TAG_INDEX = "<index>%s</index>\r\n";
	private static final String TAG_JSON_DATA = "<jsondata>%s</jsondata>\r\n";
	private static final String TAG_XML_CODE = "<xmlCode>%s</xmlCode>\r\n";

	private static final String TAG_XML_STRING = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

	/**
	 * Writes every header element except version and index, then the jsondata array from
	 * getAppendInfoList with raw, unencoded fields, and keeps every CRLF.
	 */
	public String formatAppInfo(AppInfoBean bean) {
		StringBuffer sb = new StringBuffer();
		sb.append(TAG_XML_STRING).append(TAG_APPINFO_BEGIN);
		sb.append(composeXmlType(bean.getAppInfoCommon().getXmlType()))
				.append(composeUserId(bean.getAppInfoCommon().getUserId()))
				.append(composeSessionId(bean.getAppInfoCommon()
						.getSessionId()))
				.append(composeAlteType(bean.getAppInfoCommon().getAltetype()))
				.append(composeDeviceId(bean.getAppInfoCommon().getDeviceId()))
				.append(composeDeviceType(bean.getAppInfoCommon()
						.getDeviceType()))
				.append(composeBackupTime(bean.getAppInfoCommon()
						.getBackupTime()))
				.append(composeXmlCode(bean.getAppInfoCommon().getXmlCode()))
				.append(composeJsonData(getAppendInfoList(bean
						.getAppInfoAppendList())));
		sb.append(TAG_APPINFO_END);
		return sb.toString();
	}
	/**
	 * Same element order as formatAppInfo, but the JSON comes from getCommonAppendInfoList, which
	 * keeps only the Base64 app and version names, and the result is flattened to one line.
	 */
	public String formatCommonAppInfo(AppInfoBean bean) {
		StringBuffer sb = new StringBuffer();
		sb.append(TAG_XML_STRING).append(TAG_APPINFO_BEGIN);
		sb.append(composeXmlType(bean.getAppInfoCommon().getXmlType()))
				.append(composeUserId(bean.getAppInfoCommon().getUserId()))
				.append(composeSessionId(bean.getAppInfoCommon()
						.getSessionId()))
				.append(composeAlteType(bean.getAppInfoCommon().getAltetype()))
				.append(composeDeviceId(bean.getAppInfoCommon().getDeviceId()))
				.append(composeDeviceType(bean.getAppInfoCommon()
						.getDeviceType()))
				.append(composeBackupTime(bean.getAppInfoCommon()
						.getBackupTime()))
				.append(composeXmlCode(bean.getAppInfoCommon().getXmlCode()))
				.append(composeJsonData(getCommonAppendInfoList(bean
						.getAppInfoAppendList())));
		sb.append(TAG_APPINFO_END);
		// replaceAll takes a regex; \r\n matches a literal CR LF pair, so it also removes any CRLF
		// inside a value. Base64.DEFAULT output ends its lines with \n only, and
		// JSONArray.toString escapes that, so encoded fields are left intact.
		return sb.toString().replaceAll("\r\n", "");
	}
	/**
	 * Adds a version element right after xmltype and takes its JSON from
	 * getCommonAppendExInfoList, which drops entries that have no version, package or size.
	 */
	public String formatCommonAppInfoEx(AppInfoBean bean) {
		StringBuffer sb = new StringBuffer();
		sb.append(TAG_XML_STRING).append(TAG_APPINFO_BEGIN);
		sb.append(composeXmlType(bean.getAppInfoCommon().getXmlType())).append(composeVersion(bean.getAppInfoCommon().getVersion()))
				.append(composeUserId(bean.getAppInfoCommon().getUserId()))
				.append(composeSessionId(bean.getAppInfoCommon()
						.getSessionId()))
				.append(composeAlteType(bean.getAppInfoCommon().getAltetype()))
				.append(composeDeviceId(bean.getAppInfoCommon().getDeviceId()))
				.append(composeDeviceType(bean.getAppInfoCommon()
						.getDeviceType()))
				.append(composeBackupTime(bean.getAppInfoCommon()
						.getBackupTime()))
				.append(composeXmlCode(bean.getAppInfoCommon().getXmlCode()))
				.append(composeJsonData(getCommonAppendExInfoList(bean
						.getAppInfoAppendList())));

		sb.append(TAG_APPINFO_END);
		return sb.toString().replaceAll("\r\n", "");
	}
	
	/**
	 * Layout for restore and delete requests: version and index follow sessionid, while backuptime
	 * and xmlCode are not written even when set. The JSON comes from getBackupAppendInfoList.
	 */
	public String formatRecoverAppInfo(AppInfoBean bean) {
		StringBuffer sb = new StringBuffer();
		sb.append(TAG_XML_STRING).append(TAG_APPINFO_BEGIN);
		sb.append(composeXmlType(bean.getAppInfoCommon().getXmlType()))
				.append(composeUserId(bean.getAppInfoCommon().getUserId()))
				.append(composeSessionId(bean.getAppInfoCommon()
						.getSessionId()))
						.append(composeVersion(bean.getAppInfoCommon().getVersion()))
						.append(composeIndex(bean.getAppInfoCommon().getIndex()))
						.append(composeAlteType(bean.getAppInfoCommon().getAltetype()))
				.append(composeDeviceId(bean.getAppInfoCommon().getDeviceId()))
				.append(composeDeviceType(bean.getAppInfoCommon()
						.getDeviceType()))
				.append(composeJsonData(getBackupAppendInfoList(bean
						.getAppInfoAppendList())));
		sb.append(TAG_APPINFO_END);
		return sb.toString().replaceAll("\r\n", "");
	}

	/**
	 * Same header order as formatCommonAppInfo, with the JSON built by getBackupAppendInfoList, so
	 * entries carry path, package name and data size rather than file id and MD5.
	 */
	public String formatBackupAppInfo(AppInfoBean bean){
		StringBuffer sb = new StringBuffer();
		sb.append(TAG_XML_STRING).append(TAG_APPINFO_BEGIN);
		sb.append(composeXmlType(bean.getAppInfoCommon().getXmlType()))
				.append(composeUserId(bean.getAppInfoCommon().getUserId()))
				.append(composeSessionId(bean.getAppInfoCommon()
						.getSessionId()))
				.append(composeAlteType(bean.getAppInfoCommon().getAltetype()))
				.append(composeDeviceId(bean.getAppInfoCommon().getDeviceId()))
				.append(composeDeviceType(bean.getAppInfoCommon()
						.getDeviceType())).append(composeBackupTime(bean.getAppInfoCommon()
								.getBackupTime()))
				.append(composeXmlCode(bean.getAppInfoCommon().getXmlCode()))
				
				.append(composeJsonData(getBackupAppendInfoList(bean
						.getAppInfoAppendList())));
		
		sb.append(TAG_APPINFO_END);
		return sb.toString().replaceAll("\r\n", "");
	}
	/**
	 * In this and every other compose method, a null value is concatenated as the text null, so
	 * the element then holds <![CDATA[null]]>.
	 */
	public String composeXmlType(String xmltype) {
		return String.format(TAG_XML_TYPE, TAG_CDATA_BEGIN + xmltype
				+ TAG_CDATA_END);
	}

	public String composeUserId(String userid) {
		return String.format(TAG_USER_ID, TAG_CDATA_BEGIN + userid
				+ TAG_CDATA_END);
	}

	public String composeSessionId(String sessionid) {
		return String.format(TAG_SESSION_ID, TAG_CDATA_BEGIN + sessionid
				+ TAG_CDATA_END);
	}

	public String composeAlteType(String alttype) {
		return String.format(TAG_ALT_TYPE, TAG_CDATA_BEGIN + alttype
				+ TAG_CDATA_END);
	}

	public String composeDeviceId(String deviceid) {
		return String.format(TAG_DEVICE_ID, TAG_CDATA_BEGIN + deviceid
				+ TAG_CDATA_END);
	}

	public String composeDeviceType(String devicetype) {
		return String.format(TAG_DEVICE_TYPE, TAG_CDATA_BEGIN + devicetype
				+ TAG_CDATA_END);
	}

	public String composeBackupTime(String backuptime) {
		return String.format(TAG_BACKUP_TIME, TAG_CDATA_BEGIN + backuptime
				+ TAG_CDATA_END);
	}

	public String composeVersion(String version) {
		return String.format(TAG_VERSION, TAG_CDATA_BEGIN + version
				+ TAG_CDATA_END);
	}
	
	public String composeIndex(String index) {
		return String.format(TAG_INDEX, TAG_CDATA_BEGIN + index
				+ TAG_CDATA_END);
	}
	
	public String composeXmlCode(String xmlCode) {
		return String.format(TAG_XML_CODE, TAG_CDATA_BEGIN + xmlCode
				+ TAG_CDATA_END);
	}
/**
 * jsonData is the array text from one of the list builders, for example [] when the list is empty.
 */
public String composeJsonData(String jsonData) {
		return String.format(TAG_JSON_DATA, TAG_CDATA_BEGIN + jsonData
				+ TAG_CDATA_END);
	}

	// 将ArrayList作为数据格式转成String
	public String getAppendInfoList(ArrayList<AppInfoAppendBean> appInfoAppendList) {
		// Writes each entry's fields unencoded. The list must be non-null, since size() is called
		// on it; a JSONException ends the loop and returns the entries added so far.
		// JSONObject.put with a null value removes the key, so a null field is simply absent from
		// that object.
		JSONArray jsArr = new JSONArray();
		try {
			for (int i = 0; i < appInfoAppendList.size(); i++) {
				JSONObject jsObj = new JSONObject();
				jsObj.put("appName", appInfoAppendList.get(i).getAppName());
				jsObj.put("versionName", appInfoAppendList.get(i)
						.getAppVersion());
				jsObj.put("id", appInfoAppendList.get(i).getFileId());
				// The successful key carries the entry's isCoolmartFlag value unchanged.
				jsObj.put("successful", appInfoAppendList.get(i)
						.getIsCoolmartFlag());
				jsObj.put("packageName", appInfoAppendList.get(i)
						.getPackageClass());
				jsObj.put("fileSize", appInfoAppendList.get(i).getApkSize());
				jsObj.put("apkMd5", appInfoAppendList.get(i).getApkMd5());
				jsArr.put(jsObj);
			}
		} catch (JSONException e) {
		}
		return jsArr.toString();
	}

	/**
	 * Each object has only appName and versionName, both Base64-encoded; an empty or null version
	 * becomes a single space rather than an encoded value. getAppName() must be non-null, because
	 * getBytes() is called on it.
	 */
	public String getCommonAppendInfoList(ArrayList<AppInfoAppendBean> appInfoAppendList) {
		JSONArray jsArr = new JSONArray();
		try {
			for (int i = 0; i < appInfoAppendList.size(); i++) {
				JSONObject jsObj = new JSONObject();
				// getBytes() uses the platform default charset, which is UTF-8 on Android.
				jsObj.put("appName",new String(encode(appInfoAppendList.get(i).getAppName().getBytes())));
				if(TextUtils.isEmpty(appInfoAppendList.get(i).getAppVersion()))
				{
					jsObj.put("versionName", " ");
				}else
				{
					jsObj.put("versionName", new String(encode(appInfoAppendList.get(i)
						.getAppVersion().getBytes())));
				}
				
				jsArr.put(jsObj);
			}
		} catch (JSONException e) {
		}
		return jsArr.toString();
	}
	/**
	 * Encodes name, version name, version code, package name and size, writing fixed placeholder
	 * text for each empty value except the name, and "0" for an empty size.
	 */
	public String getCommonAppendExInfoList(ArrayList<AppInfoAppendBean> appInfoAppendList) {
		JSONArray jsArr = new JSONArray();
		try {
			for (int i = 0; i < appInfoAppendList.size(); i++) {
				JSONObject jsObj = new JSONObject();
				jsObj.put("appName",new String(encode(appInfoAppendList.get(i).getAppName().getBytes())));
				if(TextUtils.isEmpty(appInfoAppendList.get(i).getAppVersion())){
					jsObj.put("versionName",  "appVersion is null");
				}else{
					jsObj.put("versionName", new String(encode(appInfoAppendList.get(i)
							.getAppVersion().getBytes())));
				}
				if(TextUtils.isEmpty(appInfoAppendList.get(i).getVersionCode())){
					jsObj.put("versionCode", "version is null");
				}else{
					jsObj.put("versionCode",  new String(encode(appInfoAppendList.get(i)
							.getVersionCode().getBytes())));
				}
				if(TextUtils.isEmpty(appInfoAppendList.get(i).getPackageClass())){
					jsObj.put("packageName",  "packageClass is null");	
				}else{
					jsObj.put("packageName",  new String(encode(appInfoAppendList.get(i).getPackageClass().getBytes())));	
				}
				if(TextUtils.isEmpty(appInfoAppendList.get(i).getApkSize())){
					jsObj.put("fileSize",  "0");
				}else{
				jsObj.put("fileSize",  new String(encode(appInfoAppendList.get(i).getApkSize().getBytes())));
				}
				// An entry is kept only if its version, package or size is non-empty. Example:
				// name "Foo" with all three empty gets placeholders but is skipped; with only a
				// package set, it is added with the placeholder version text and fileSize "0".
				if((!TextUtils.isEmpty(appInfoAppendList.get(i).getAppVersion()))
							||(!TextUtils.isEmpty(appInfoAppendList.get(i).getPackageClass()))
							||(!TextUtils.isEmpty(appInfoAppendList.get(i).getApkSize()))){
					jsArr.put(jsObj);
				}
			}
		} catch (JSONException e) {
		}
		return jsArr.toString();
	}
	//恢复数据 备份数据json格式数据
	public String getBackupAppendInfoList(ArrayList<AppInfoAppendBean> appInfoAppendList) {
		// Encodes only the name, version name and version code; path, package name and data size
		// stay raw, and a null path or package drops that key from the object.
		JSONArray jsArr = new JSONArray();
		try {
			for (int i = 0; i < appInfoAppendList.size(); i++) {
				JSONObject jsObj = new JSONObject();
				jsObj.put("appName",new String(encode(appInfoAppendList.get(i).getAppName().getBytes())));
				if(TextUtils.isEmpty(appInfoAppendList.get(i).getAppVersion())){
					// An empty version name becomes a space here, as in getCommonAppendInfoList,
					// while an empty version code becomes placeholder text.
					jsObj.put("versionName",  " ");
				}else{
					jsObj.put("versionName", new String(encode((appInfoAppendList.get(i)
						.getAppVersion()).getBytes())));
				}
				if(TextUtils.isEmpty(appInfoAppendList.get(i).getVersionCode())){
					jsObj.put("versionCode",  "version is null");
				}else{
					jsObj.put("versionCode", new String(encode((appInfoAppendList.get(i)
						.getVersionCode()).getBytes())));
				}
				jsObj.put("path", appInfoAppendList.get(i)
						.getFtpDownloadPath());
				jsObj.put("packageName", appInfoAppendList.get(i)
						.getPackageClass());
				jsObj.put("fileSize", appInfoAppendList.get(i).getApkSizeData());
				jsArr.put(jsObj);
			}
		} catch (JSONException e) {
		}
		return jsArr.toString();
	}
	
	/**
	 * Returns "" for null input; otherwise Base64.DEFAULT output, which wraps lines at 76
	 * characters and ends with a newline, so long values contain \n.
	 */
	public String encode(byte[] input) {
		if (input != null) {
			return Base64.encodeToString(input, 0, input.length, Base64.DEFAULT);
		}
		return "";
	}
}
