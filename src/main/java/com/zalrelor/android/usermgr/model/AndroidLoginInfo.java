/*
 * Reads and writes the signed-in user's session, server id, user name, version flag and several
 * boolean, string and time flags in a UserInfoPreferences store named "userinfo". getInstance
 * makes a new object on every call, so objects share data only through that store.
 * saveLoginInfoData copies the current UserMgr user map into the store, and reset empties both the
 * store and the KEY_USERMGR_PREFERENCES1 preferences.
 */
package com.zalrelor.android.usermgr.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.selrelia.android.usermgr.jar.UserMgr;

import java.io.File;
import java.util.HashMap;

public class AndroidLoginInfo {
	private Context context = null;
	private static String USER_NAME = "USER_NAME";
	private static String SESSION_ID = "SESSION_ID";
	private static String SERVER_ID = "SERVER_ID";
	private static String IS_NEWVERSION = "IS_NEWVERSION";
	public static final String KEY_USERMGR_PREFERENCES1 = "coolwin_loginInfo";
	private static String IS_OFF_LINE_ACTION = "IS_OFF_LINE_ACTION";
	private static String IS_CLICK_APP_PERMIT = "IS_CLICK_APP_PERMIT";
	private static String IS_CLICK_COOLMART_BACKUP = "IS_CLICK_COOLMART_BACKUP";
	private static String UPLOAD_NOTE_CONTENT_TIME = "UPLOAD_NOTE_CONTENT_TIME";
	
	private UserInfoPreferences userPre;
	public AndroidLoginInfo(Context context) {
		super();
		this.context = context;
		userPre = new UserInfoPreferences(context,"userinfo");
	}
	
	public static AndroidLoginInfo getInstance(Context context){
		return new AndroidLoginInfo(context);
	}
	
	public static void disPos(){
		
	}
	
	/**
	 * Prefers the session written by saveLoginInfoData; when that is empty it falls back to
	 * "user_login_session" in the "usermgr_Infos" preferences. Any exception is swallowed, giving
	 * whatever was read so far, or null if the first read failed.
	 */
	@SuppressWarnings("deprecation")
	public String getSessionId(){
		String tmp = null;
		try{
			tmp = userPre.getString("sessionId", "");
			if(TextUtils.isEmpty(tmp)){
				SharedPreferences settings = context.getSharedPreferences("usermgr_Infos", Context.MODE_MULTI_PROCESS);
				tmp = settings.getString("user_login_session", "");
			}
		}catch(Exception e ){
			
		}
		return tmp;
	}
	
	public String getServerId(){
		return userPre.getString("serverId", "");
	}
	
	public String getUserName(){
		return userPre.getString("userName", "");
	}
	
	public String getIsNewVersion(){
		return userPre.getString("isNewVersion", "0");
	}
	
	public String getIsOffLineActionFlag(){
		return userPre.getString(IS_OFF_LINE_ACTION, "0");
	}
	
	public void saveOffLineActionFlag(String flag){
		userPre.putString(IS_OFF_LINE_ACTION, flag);
	}
	
	public boolean getIsClickCoolmartFlag(){
		return userPre.getBoolean(IS_CLICK_COOLMART_BACKUP, false);
	}
	
	public void saveCoolmartBackupFlag(boolean flag){
		userPre.putBoolean(IS_CLICK_COOLMART_BACKUP, flag);
	}

	public boolean getIsClickPermitFlag(){
		return userPre.getBoolean(IS_CLICK_APP_PERMIT, false);
	}
	
	public void saveClickPermitFlag(boolean flag){
		userPre.putBoolean(IS_CLICK_APP_PERMIT, flag);
	}
	
	public long getLastUploadTime(){
			return userPre.getLong(UPLOAD_NOTE_CONTENT_TIME, 0);
	}
    public void saveUploadTime(){
    	// getLastUploadTime returns 0 until this has run once.
    	userPre.putLong(UPLOAD_NOTE_CONTENT_TIME,System.currentTimeMillis());
    }
	public void saveLoginInfoData(){
		HashMap<String,String> userInfo = UserMgr.getUserMgr(context).getUserInfo();
		// Does nothing when UserMgr has no user info; keys are renamed from userid, serverid,
		// session and isnewversion to the names the getters read, and an absent key is passed on
		// as null.
		if(userInfo!=null){
			HashMap<String,String> useHashMap = new HashMap<String,String>();
			useHashMap.put("userName",userInfo.get("userid"));
			useHashMap.put("serverId",userInfo.get("serverid"));
			useHashMap.put("sessionId",userInfo.get("session"));
			useHashMap.put("isNewVersion",userInfo.get("isnewversion"));
			userPre.putAll(useHashMap);
		}
	}
	
	/**
	 * 重置用户
	 */
	@SuppressWarnings("deprecation")
	public void reset(){
		// Commits the clear synchronously before clearing the userinfo store; the "usermgr_Infos"
		// fallback read by getSessionId is left as is, so a session can still be found there
		// afterwards.
		SharedPreferences settings = context.getSharedPreferences(KEY_USERMGR_PREFERENCES1,Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
		userPre.clear();
		Log.e("AndroidLoginInfo", "reset>>>>>>>>");
	}
	
	public boolean isFileExits(){
		// Depends only on this fixed absolute path, not on this app's own context.
		File file = new File("/data/data/com.android.coolwind/shared_prefs/coolwin_loginInfo.xml");
		return file.exists();
	}
	
}
