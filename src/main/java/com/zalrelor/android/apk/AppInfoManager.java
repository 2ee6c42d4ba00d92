/*
 * Builds the request strings for app backup, restore and delete. Each request method first gets a
 * header bean from one of the three setAppInfoCommonData variants, which read the session id and
 * server id from the userinfo preferences and stamp the device id, model and current time. It then
 * copies selected fields of each given entry into fresh AppInfoAppendBean objects, wraps header
 * and list in an AppInfoBean, and hands that to the matching AppInfoFormatter method. The only
 * state held is the context given at construction.
 */
package com.zalrelor.android.apk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.dao.UserInfoPreferences;

import java.util.ArrayList;
import java.util.List;

public class AppInfoManager {
	private static final String TAG_LOG = "AppInfoManager";

	/**
	 * BACKUP_COMMON_TYPE is passed as the xmlCode of the getBackupResProtocl request.
	 */
	public static final String BACKUP_COMMON_TYPE = "0";
	public static final String BACKUP_APP_TEYP = "1";
	// 应用备份、更新应用列表
	public static final String METHOD_UPDATEALL = "203";
	// 应用备份、增量备份
	public static final String METHOD_ADDONE = "201";
	// 应用备份、删除单个应用
	public static final String METHOD_DELONE = "202";
	// 应用备份、查询应用列表
	public static final String METHOD_SEARCHALL = "204";
	// 应用还原、
	public static final String METHOD_REBACKAPKREQUEST = "205";
	// 应用还原、
	public static final String METHOD_ADKDELETEAPKREQUEST = "207";
	
	/**
	 * Sent as the xmltype of every header built here, while the METHOD_ codes go into alttype.
	 */
	private final String  APP_BACKUP_RECOVER_XML="text/app-backup-recover-xml";

	private Context mContext;

	/**
	 * Shared instance; getInstance creates it on the first call from the application context, so
	 * later calls ignore their context argument. The public constructor still allows separate
	 * instances.
	 */
	private static AppInfoManager appInfoManager = null;

	public static AppInfoManager getInstance(Context context) {
		if (appInfoManager == null) {
			appInfoManager = new AppInfoManager(
					context.getApplicationContext());
		}
		return appInfoManager;
	}

	public AppInfoManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Header with version "2.0", used by getBackupResProtocl. userId is filled from the stored
	 * serverId, and both ids fall back to "" when absent; backupTime is System.currentTimeMillis()
	 * as a decimal string.
	 */
	public AppInfoCommonBean setAppInfoCommonData(String altType,
			 String xmlCode) {
		UserInfoPreferences preference=new UserInfoPreferences(mContext,
				"userinfo");
		String sessionId=preference.getString("sessionId", "");
		String serverId = preference.getString("serverId", "");
		
		// Only whether a session id exists is logged, not its value.
		Log.info(TAG_LOG, "sessionId present:"+ !TextUtils.isEmpty(sessionId));
		Log.info(TAG_LOG, "serverId:" + serverId);
		
		AppInfoCommonBean appInfoCommon = new AppInfoCommonBean();
		appInfoCommon.setAltetype(altType);
		appInfoCommon
				.setBackupTime(new StringBuilder(String.valueOf(System.currentTimeMillis())).toString());
		appInfoCommon.setDeviceId(DeviceInfoUtil.getDeviceId(mContext)); 
		appInfoCommon.setDeviceType(android.os.Build.MODEL);
		appInfoCommon.setSessionId(sessionId);
		appInfoCommon.setUserId(serverId);
		appInfoCommon.setVersion("2.0");
		appInfoCommon.setXmlType(APP_BACKUP_RECOVER_XML);
		appInfoCommon.setXmlCode(xmlCode);
		return appInfoCommon;
	}
	/**
	 * Same as setAppInfoCommonData but never sets version, so it stays "" in the bean;
	 * formatBackupAppInfo, which its caller uses, writes no version element anyway.
	 */
	public AppInfoCommonBean setAppInfoCommonDataEx(String altType,
			 String xmlCode) {
		UserInfoPreferences preference=new UserInfoPreferences(mContext,
				"userinfo");
		String sessionId=preference.getString("sessionId", "");
		String serverId = preference.getString("serverId", "");
		
		Log.info(TAG_LOG, "sessionId present:"+ !TextUtils.isEmpty(sessionId));
		Log.info(TAG_LOG, "serverId:" + serverId);
		
		AppInfoCommonBean appInfoCommon = new AppInfoCommonBean();
		appInfoCommon.setAltetype(altType);
		appInfoCommon
				.setBackupTime(new StringBuilder(String.valueOf(System.currentTimeMillis())).toString());
		appInfoCommon.setDeviceId(DeviceInfoUtil.getDeviceId(mContext)); 
		appInfoCommon.setDeviceType(android.os.Build.MODEL);
		appInfoCommon.setSessionId(sessionId);
		appInfoCommon.setUserId(serverId);
		appInfoCommon.setXmlType(APP_BACKUP_RECOVER_XML);
		appInfoCommon.setXmlCode(xmlCode);
		return appInfoCommon;
	}
	/**
	 * Adds the index and a version chosen from it; index must be non-null, because endsWith is
	 * called on it.
	 */
	public AppInfoCommonBean setAppInfoCommonDataExEx(String altType,
			 String xmlCode,String index) {
		UserInfoPreferences preference=new UserInfoPreferences(mContext,
				"userinfo");
		String sessionId=preference.getString("sessionId", "");
		String serverId = preference.getString("serverId", "");
		
		Log.info(TAG_LOG, "sessionId present:"+ !TextUtils.isEmpty(sessionId));
		Log.info(TAG_LOG, "serverId:" + serverId);
		String version;
		// An index ending in 2 selects "1.0" and anything else "2.0": "12" gives 1.0, while "3" or
		// "" gives 2.0.
		if(index.endsWith("2")){
			 version="1.0";
		}else{
			version="2.0";
		}
		AppInfoCommonBean appInfoCommon = new AppInfoCommonBean();
		appInfoCommon.setAltetype(altType);
		appInfoCommon
				.setBackupTime(new StringBuilder(String.valueOf(System.currentTimeMillis())).toString());
		appInfoCommon.setDeviceId(DeviceInfoUtil.getDeviceId(mContext)); 
		appInfoCommon.setDeviceType(android.os.Build.MODEL);
		appInfoCommon.setSessionId(sessionId);
		appInfoCommon.setUserId(serverId);
		appInfoCommon.setVersion(version);
		appInfoCommon.setIndex(index);
		
		Log.info(TAG_LOG, "index:"+ index+appInfoCommon.toString());
		appInfoCommon.setXmlType(APP_BACKUP_RECOVER_XML);
		appInfoCommon.setXmlCode(xmlCode);
		return appInfoCommon;
	}
	
	/**
	 * Method 201 with xmlCode "0", formatted by formatCommonAppInfoEx. Only name, version name,
	 * package and version code are copied, so the other fields of each new bean keep their
	 * defaults; restoreList must be non-null.
	 */
	public String getBackupResProtocl(List<AppInfoAppendBean> restoreList) {

		AppInfoCommonBean appInfoCommon = setAppInfoCommonData(
				METHOD_ADDONE, BACKUP_COMMON_TYPE);
		
		ArrayList<AppInfoAppendBean> appendBeanList = new ArrayList<AppInfoAppendBean>();
		for (int i = 0; i < restoreList.size(); i++) {
			AppInfoAppendBean appInfoAppendBean = new AppInfoAppendBean();
			appInfoAppendBean.setAppName(restoreList.get(i).getAppName());
			appInfoAppendBean.setAppVersion(restoreList.get(i).getAppVersion());
			appInfoAppendBean.setPackageClass(restoreList.get(i).getPackageClass());
			appInfoAppendBean.setVersionCode(restoreList.get(i).getVersionCode());
			appendBeanList.add(appInfoAppendBean);
		}
		AppInfoBean appInfoBean = new AppInfoBean();
		appInfoBean.setAppInfoCommon(appInfoCommon);
		appInfoBean.setAppInfoAppendList(appendBeanList);

		AppInfoFormatter formatter = new AppInfoFormatter();
		return formatter.formatCommonAppInfoEx(appInfoBean);
	}
	
	/**
	 * Method 203 with xmlCode "1", formatted by formatBackupAppInfo. A null backupList yields an
	 * empty list and a jsondata of [].
	 */
	public String getAppBackupProtocl(List<AppInfoAppendBean> backupList) {

		AppInfoCommonBean appInfoCommon = setAppInfoCommonDataEx(
				METHOD_UPDATEALL, "1");
		
		ArrayList<AppInfoAppendBean> appendBeanList = new ArrayList<AppInfoAppendBean>();
		
		if (backupList!=null) {
			for (int i = 0; i < backupList.size(); i++) {
				// An entry is sent only if it is checked and its isCoolmartFlag is "0" or
				// "upload"; a checked entry needs a non-null flag, because equals is called on it.
				// File id, apkSize and MD5 are copied, but formatBackupAppInfo does not write
				// them.
				if (backupList.get(i).getApkIsChecked()) {
					if(backupList.get(i).getIsCoolmartFlag().
							equals("0")
							|| backupList.get(i).getIsCoolmartFlag().
							equals("upload")) {
						AppInfoAppendBean appInfoAppendBean = new AppInfoAppendBean();
						appInfoAppendBean.setAppName(backupList.get(i).getAppName());
						appInfoAppendBean.setAppVersion(backupList.get(i).getAppVersion());
						appInfoAppendBean.setFileId(backupList.get(i).getFileId());
						appInfoAppendBean.setPackageClass(backupList.get(i).getPackageClass());
						appInfoAppendBean.setApkSize(backupList.get(i).getApkSize());
						appInfoAppendBean.setApkSizeData(backupList.get(i).getApkSizeData());
						appInfoAppendBean.setApkMd5(backupList.get(i).getApkMd5());
						appInfoAppendBean.setFtpDownloadPath(backupList.get(i).getFtpDownloadPath());
						appInfoAppendBean.setVersionCode(backupList.get(i).getVersionCode());
						appendBeanList.add(appInfoAppendBean);
					}
				}
			}
		}
		AppInfoBean appInfoBean = new AppInfoBean();
		appInfoBean.setAppInfoCommon(appInfoCommon);
		appInfoBean.setAppInfoAppendList(appendBeanList);

		AppInfoFormatter formatter = new AppInfoFormatter();
		return formatter.formatBackupAppInfo(appInfoBean);
	}

	public String getRecoverDataProtocl() {

		setAppInfoCommonData(
				METHOD_REBACKAPKREQUEST, "1");
		new AppInfoFormatter();
      return null;
	}
	
	/**
	 * Method 205 with xmlCode "1" and the given index, formatted by formatRecoverAppInfo, which
	 * leaves out backuptime and xmlCode. Each entry carries name, version name, package and
	 * version code; restoreList must be non-null.
	 */
	public String getRecoverDataProtoclEx(List<AppInfoAppendBean> restoreList,String index) {

		AppInfoCommonBean appInfoCommon = setAppInfoCommonDataExEx(
				METHOD_REBACKAPKREQUEST, "1",index);
		
		ArrayList<AppInfoAppendBean> appendBeanList = new ArrayList<AppInfoAppendBean>();
		
        for (int i = 0; i < restoreList.size(); i++) {		
			AppInfoAppendBean appInfoAppendBean = new AppInfoAppendBean();
			appInfoAppendBean.setAppName(restoreList.get(i).getAppName());
			appInfoAppendBean.setAppVersion(restoreList.get(i).getAppVersion());
			appInfoAppendBean.setPackageClass(restoreList.get(i).getPackageClass());
			appInfoAppendBean.setVersionCode(restoreList.get(i).getVersionCode());
			
			appendBeanList.add(appInfoAppendBean);
		}
		AppInfoBean appInfoBean = new AppInfoBean();
		appInfoBean.setAppInfoCommon(appInfoCommon);
		appInfoBean.setAppInfoAppendList(appendBeanList);

		AppInfoFormatter formatter = new AppInfoFormatter();
      return formatter.formatRecoverAppInfo(appInfoBean);
	}
	/**
	 * Same as getRecoverDataProtoclEx except that the method code is 207.
	 */
	public String getRecoverDataDelProtocl(List<AppInfoAppendBean> restoreList,String index) {

		AppInfoCommonBean appInfoCommon = setAppInfoCommonDataExEx(
				METHOD_ADKDELETEAPKREQUEST, "1",index);
		
		ArrayList<AppInfoAppendBean> appendBeanList = new ArrayList<AppInfoAppendBean>();
		
        for (int i = 0; i < restoreList.size(); i++) {		
			AppInfoAppendBean appInfoAppendBean = new AppInfoAppendBean();
			appInfoAppendBean.setAppName(restoreList.get(i).getAppName());
			appInfoAppendBean.setAppVersion(restoreList.get(i).getAppVersion());
			appInfoAppendBean.setPackageClass(restoreList.get(i).getPackageClass());
			appInfoAppendBean.setVersionCode(restoreList.get(i).getVersionCode());
			
			appendBeanList.add(appInfoAppendBean);
		}
		AppInfoBean appInfoBean = new AppInfoBean();
		appInfoBean.setAppInfoCommon(appInfoCommon);
		appInfoBean.setAppInfoAppendList(appendBeanList);

		AppInfoFormatter formatter = new AppInfoFormatter();
      return formatter.formatRecoverAppInfo(appInfoBean);
	}
	
}
