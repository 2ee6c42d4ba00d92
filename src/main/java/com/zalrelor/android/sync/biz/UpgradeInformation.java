/*
 * Moves account, configuration and mapping data from older storage into the newer preference
 * stores. exportAllInfo runs three steps in order. First it fills the "userinfo" store from the
 * user manager or from one of two older preference files. Next it copies fnblPref and the
 * AllowSetting flags into "userconfig". Last it copies each table of gallavio.db into its own
 * MappingsPreferences store. The fnblPref file is deleted after copying, and the database is
 * deleted unless exportMappings set exportFailed on a table.
 */
package com.zalrelor.android.sync.biz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalrelor.android.sync.provider.preferences.MappingsPreferences;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.gallavio.util.Log;
import com.selrelia.android.usermgr.jar.UserMgr;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据迁移管理
 *
 */
public class UpgradeInformation {

	private String Tag = "UpgradeInformation";
	/**
	 * Set by exportMappings when a table query fails for any reason other than a missing table,
	 * reset at the start of each upgradeMappingConfigure call, and read there to decide whether
	 * gallavio.db may be deleted.
	 */
	private boolean exportFailed = false;
	UserInfoPreferences userInfoPreferences = null;
	
	/**
	 * Keys read from the copied fnblPref map: a nonzero contact timestamp marks both slow-sync
	 * statuses as OK, and a nonzero group timestamp marks only the group status.
	 */
	private static final String CONTACT_TIMESTAMP_KEY           = "SYNC_SOURCE_TIMESTAMP-1";
	private static final String CONTACT_GROUP_TIMESTAMP_KEY     = "SYNC_SOURCE_TIMESTAMP-8";
	private static final String SLOW_CONTACT_GROUP_STATUS_KEY   = "SLOW_SYNC_SOURCE_STATUS-8";
	private static final String SLOW_CONTACT_STATUS_KEY         = "SLOW_SYNC_SOURCE_STATUS-1";
	
	
	/**
	 * The "userinfo" store is both the already-upgraded check and the target of upgradeUserInfo.
	 */
	public UpgradeInformation(Context context){
		userInfoPreferences = new UserInfoPreferences(context,"userinfo");
	}
	
	/**
	 * The three steps are independent of each other's results; each decides for itself whether
	 * there is anything left to move.
	 */
	public void exportAllInfo(Context context){

		long start = System.currentTimeMillis();
		upgradeUserInfo(context);
		upgradeUserConfigure(context);
		upgradeMappingConfigure(context);
		
		Log.info(Tag, "exportAllInfo cost time is" + (System.currentTimeMillis() - start));
		
	}
	
	// 1.用户信息--用用户系统的账户信息，用户名，服务器上的id，session，是否登录成功
	
	//sessionId 新的账户系统
	//serverId  新的账户系统
	//userName  账户信息
	//isNewVersion 账户信息
	
	
	/**
	 * 从usermgr_Infos中获取用户信息
	 */
	void upgradeUserInfo(Context context){
		long startUp = System.currentTimeMillis();
		// A non-empty sessionId means the user data was already moved, so nothing is read or
		// written and only the elapsed time is logged.
		String sessionid = userInfoPreferences.getString("sessionId", "");
		Map<String, String> useHashMap = null;
		if(!TextUtils.isEmpty(sessionid) ){
			// 不需要升级了
		}else{
			// 重新获取
			HashMap<String, String> userInfo = UserMgr.getUserMgr(context).getUserInfo();
			// Sources are tried in order: the user manager, then usermgr_Infos (needs both server
			// id and session), then fnblPref (needs both USERNAME and PASSWORD). If none
			// qualifies, the map stays empty when it reaches putAll.
			useHashMap = new HashMap<String, String>();
			if(userInfo != null){
				// HashMap.get returns null for a missing key, so these entries can hold null
				// values.
				useHashMap.put("userName", userInfo.get("userid"));
				useHashMap.put("serverId", userInfo.get("serverid"));
				useHashMap.put("sessionId", userInfo.get("session"));	
				// A missing isnewversion entry defaults to "0", the same default usermgr_Infos
				// uses for is_new_user.
				if(userInfo.get("isnewversion") != null){
					useHashMap.put("isNewVersion", userInfo.get("isnewversion"));
				}else{
					useHashMap.put("isNewVersion", "0");
				}
			}else{
			
				SharedPreferences settings = context.getSharedPreferences("usermgr_Infos", Context.MODE_MULTI_PROCESS);
				String uid = settings.getString("user_server_id", "");
				String uname = settings.getString("user_name", "");
				String session = settings.getString("user_login_session","");
				String isNewVersion = settings.getString("is_new_user", "0");
	
				Log.info(Tag, "useinfo is null,read from "+"usermgr_Infos");
				
				if(!TextUtils.isEmpty(uid)&&!TextUtils.isEmpty(session)){
					useHashMap.put("userName", uname);
					useHashMap.put("serverId", uid);
					useHashMap.put("sessionId", session);
					useHashMap.put("isNewVersion", isNewVersion);
				}else{
					SharedPreferences setting = context.getSharedPreferences("fnblPref", Context.MODE_MULTI_PROCESS);
					String userid = setting.getString("USERNAME", "");
					String password = setting.getString("PASSWORD", "");
					Log.info(Tag, "useinfo is null,read from fnblPref");
					if(!TextUtils.isEmpty(userid)&&!TextUtils.isEmpty(password)){
						// This fallback has no user name: USERNAME "u1" with PASSWORD "p" is
						// stored as serverId=u1 and sessionId=p, with isNewVersion fixed at "0".
						useHashMap.put("serverId", userid);
						useHashMap.put("sessionId", password);
						useHashMap.put("isNewVersion", "0");	//新老账户
					}
				}
							
			}
	
			userInfoPreferences.putAll(useHashMap);
			// The logged serverId is null when no source qualified.
			Log.info(Tag, "upgradeUserInfo userid  is" + useHashMap.get("serverId"));
		}
		
		Log.info(Tag, "upgradeUserInfo cost time is" + (System.currentTimeMillis() - startUp));
	}
	
	
	
	/*
	//用户配置信息文件 userconfig.xml  <-- from fnblPref.xml
	SOURCE_URI-1=1
	SOURCE_URI-2=2
	SOURCE_URI-8=8
	SYNC_SOURCE-1=1
	SYNC_SOURCE-2=1
	SYNC_SOURCE-8=1
	Sync_Device_ID=$Default$
	disableSlowSync=-1
	localEnableStatus=false
	isRccStatusUploadSucess=false
	*/
	void upgradeUserConfigure(Context context){
		long startUp = System.currentTimeMillis();
		// The check uses the same fixed path that is deleted at the end of this branch, so once it
		// has run, later calls skip the whole step.
		if(isFileExits(context,"fnblPref.xml")){
			Log.info(Tag,"need upgradeUserConfigure");
			// The target store is cleared before copying, so only fnblPref entries and the keys
			// written below remain.
			UserConfigurePreferences userConfigure = new UserConfigurePreferences(context,"userconfig");
	
			//reset, empty userconfig.xml  .clear userConfigure
			userConfigure.clear();
			
			SharedPreferences sharedPreferences = context.getSharedPreferences("fnblPref", Context.MODE_MULTI_PROCESS);
			Map<String, ?> configerMap = sharedPreferences.getAll();	
			// Every fnblPref entry is copied as-is before the status keys are added on top of it.
			userConfigure.putAll(configerMap);
	
			if (configerMap != null) {
				try {
					// A timestamp that is not a String or not numeric throws inside the try. The
					// rest of the status updates are then skipped, but the entries already copied
					// stay.
					if ((!TextUtils.isEmpty((String) configerMap.get(CONTACT_TIMESTAMP_KEY)))) {
						long contactsTimestamp = Long.parseLong((String) configerMap.get(CONTACT_TIMESTAMP_KEY));
						if (0 != contactsTimestamp) {
							// For example, SYNC_SOURCE_TIMESTAMP-1 = "1400" sets both slow
							// statuses to SYNC_RESULT_OK, while "0" leaves them as copied.
							userConfigure.putLong(SLOW_CONTACT_STATUS_KEY, SyncViewConst.SYNC_RESULT_OK);
							userConfigure.putLong(SLOW_CONTACT_GROUP_STATUS_KEY, SyncViewConst.SYNC_RESULT_OK);
						}
					}
	
					if ((!TextUtils.isEmpty((String) configerMap.get(CONTACT_GROUP_TIMESTAMP_KEY)))) {
						long groupTimestamp = Long.parseLong((String) configerMap.get(CONTACT_GROUP_TIMESTAMP_KEY));
						if (0 != groupTimestamp) {
							userConfigure.putLong(SLOW_CONTACT_GROUP_STATUS_KEY, SyncViewConst.SYNC_RESULT_OK);
						}
					}
				} catch (Exception e) {
					Log.error(Tag, "load userconfigure info error", e);
				}
			}
	
			// isRccStatusUploadSucess有 AllowSetting.xml
			try{
				// Only the exact string "true" sets a flag; any other value or a missing key
				// stores false.
				SharedPreferences allowsetting = context.getSharedPreferences("AllowSetting", Context.MODE_MULTI_PROCESS);								
				String enableFlag = allowsetting.getString("allow", "false");
				String allowFlag = allowsetting.getString("allowFlag", "false");
				if(enableFlag.equals("true")){
					userConfigure.putBoolean("localEnableStatus", true);
				}else{
					userConfigure.putBoolean("localEnableStatus", false);
				}				
				if(allowFlag.equals("true")){
					userConfigure.putBoolean("isRccStatusUploadSucess", true);
				}else{
					userConfigure.putBoolean("isRccStatusUploadSucess", false);
				}
				
			}catch(Exception e){
				Log.error(Tag, "load AllowSetting info error", e);
			}
			
			//eg. /data/data/com.android.coolwind/shared_prefs/fnblPref.xml
			try {
				// The file is deleted even when the timestamp parsing failed; File.delete reports
				// failure by returning false, not by throwing.
				File file = new File("/data/data/com.android.coolwind/shared_prefs/fnblPref.xml"); 
				file.delete();
			} catch (Exception e) {
				Log.error(Tag, "deletefile ",e);
			}
			
			// The broadcast is sent only when the upgrade ran, after the new store is fully
			// written.
			Intent intent = new Intent("com.zalrelor.android.sync.CONFIGURATION_CHANGED");
			context.sendBroadcast(intent);
			
			Log.info(Tag, "upgradeUserConfigure cost time is" + (System.currentTimeMillis() - startUp));
		}
	}
	
	/*
	cgroup contacts calendar crecord sms note photo cardcontact
	
	mappings/cardcontacts.xml  mappings/contacts.xml  mappings/cgroup.xml <-- from SQL gallavio.db
	*/
	void upgradeMappingConfigure(Context context){
		long startUp = System.currentTimeMillis();
		// The flag is reset so that a failure from an earlier call cannot block deletion in this
		// one.
		exportFailed = false;
		if(isDBExits(context,"gallavio.db")){
			Log.info(Tag,"need upgradeMapping");
			// String.replace swaps every "files" in the files directory path, e.g.
			// /data/data/pkg/files becomes /data/data/pkg/databases/.
			String dbPath = context.getFilesDir().getAbsolutePath().replace("files", "databases") + File.separator;
			SQLiteDatabase dbStore = SQLiteDatabase.openOrCreateDatabase(dbPath + "gallavio.db", null);
			// Each table is exported on its own, so one failing table does not stop the others;
			// only exportFailed records it.
			exportMappings(context, dbStore, "cgroup");
			exportMappings(context, dbStore, "contacts");
			exportMappings(context, dbStore, "calendar");
			exportMappings(context, dbStore, "crecord");
			exportMappings(context, dbStore, "sms");
			exportMappings(context, dbStore, "note");
			exportMappings(context, dbStore, "photo");
			exportMappings(context, dbStore, "cardcontact");
			
			try{
				dbStore.close();
			}catch(Exception e){
				Log.info(Tag, e.getMessage());
			}
		}
			
		//eg. /data/data/com.android.coolwind/databases/gallavio.db
		try {
			// Runs whether or not the database existed, unless a table failed to export.
			if (!exportFailed) {
				context.deleteDatabase("gallavio.db");
			}
		} catch (Exception e) {
			Log.error(Tag, "deleteDatabase", e);
		} 
		
		Log.info(Tag, "upgradeMappingConfigure cost time is" + (System.currentTimeMillis() - startUp));
	}
	
	//读取表中的数据
	public Map<String, ?> exportMappings(Context context, SQLiteDatabase dbStore, String tableName) {
		// LinkedHashMap keeps the rows in the query's key order when they are written out.
		LinkedHashMap<String, String> keyValues = new LinkedHashMap<String, String>();
		Cursor cursor = null;
		try {
			// Sorting on _key cast to a number orders keys 1, 2, 10 rather than the text order 1,
			// 10, 2.
			cursor = dbStore.query(tableName, new String[] {
					"_key", "_value" }, null, null, null, null,"cast ( _key as long ) ASC ", null);

			if (null != cursor && cursor.moveToFirst()) {
				do {
					String key   = cursor.getString(cursor.getColumnIndex("_key"));
					String value = cursor.getString(cursor.getColumnIndex("_value"));

					// A duplicate _key overwrites the earlier row's value.
					keyValues.put(key, value);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.error(Tag, "getAll  error:", e);
			// A missing table is treated as empty, so it does not block deleting the database.
			if (e.getMessage() == null || !e.getMessage().contains("no such table")) {
				exportFailed = true;
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		
		// The store is written even after a failed query, with whatever rows were read before the
		// failure, possibly none.
		MappingsPreferences mp = new MappingsPreferences(context, tableName);
		mp.putAll(keyValues);
				
		return keyValues;
	}
	
	
	
	public boolean isDBExits(Context context,String filename)
	{
		// Resolved through the context's database directory, unlike isFileExits, which uses a
		// fixed path.
		File file = context.getDatabasePath(filename);
		return file.exists();
	}
	
	public boolean isFileExits(Context context ,String filename){	
		File file = new File("/data/data/com.android.coolwind/shared_prefs/"+filename);
		return file.exists();
	}

	
}
