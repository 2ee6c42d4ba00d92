package com.zalrelor.android.configurer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.selrelia.android.usermgr.jar.UserMgr;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Reads and writes user fields in the "userinfo" preferences and reads settings from the bundled
 * androidpn properties file. Each accessor opens the preferences again, so no value is held
 * between calls.
 */
public class Configurer {
	
	private Context context;
	
	public Configurer(Context context){
		
		this.context = context;
	}
	
	public String getSessionId(){		
		
		return new UserInfoPreferences(context,"userinfo").getString("sessionId", "");
	}
	
	public void setSessionId(String sessionId){
		
		new UserInfoPreferences(context,"userinfo").putString("sessionId", sessionId);
	}
	
	
	
	public String getServerId(){
		
		String serverId ="";
		String packageName = context.getPackageName();
		
		// Only this package asks the content provider first. Every other package reads the
		// "serverId" value it stored itself.
		if(packageName.equalsIgnoreCase("com.zalrelor.android.cloudcontacts") ){
			
			Uri uri = Uri.parse("content://com.android.zalrelor.data.read/serverid");
		      
			// The provider returns the server id through getType. A null or empty answer falls
			// back to the user manager's stored info.
			serverId = context.getContentResolver().getType(uri);
			
			if(TextUtils.isEmpty(serverId)){
				
				HashMap<String, String> userInfo = UserMgr.getUserMgr(context)
						.getUserInfoFromPrefrence();
				
				if(userInfo != null){
					// This is null when the map has no "serverid" entry.
					serverId = userInfo.get("serverid");
				}
				else {
					serverId = "";
				}				
			}		 
		}
		else {
			
			serverId = new UserInfoPreferences(context,"userinfo").getString("serverId", "");
		}
		
		return serverId;
	}
	
	public void setServerId(String serverId){
		
		new UserInfoPreferences(context,"userinfo").putString("serverId", serverId);
	}
	
	public String getUserName(){
	
		return new UserInfoPreferences(context,"userinfo").getString("userName", "");
	}
	
	public void setUserName(String userName){
		
		new UserInfoPreferences(context,"userinfo").putString("userName", userName);
	}
	
	public String getIsNewVersion(){	
		
		return new UserInfoPreferences(context,"userinfo").getString("isNewVersion", "");
	}
	
	public void setIsNewVersion(String isNewVersion){
		
		new UserInfoPreferences(context,"userinfo").putString("isNewVersion", isNewVersion);
	}
	
	
	/**
	 * load androidpn properties file to InputStream
	 * @return androidpn properties
	 */
	private Properties loadProperties() {
		
		Properties props = new Properties();	
		
		InputStream inputStream;
		
		try {
			// Any failure while reading is caught below and leaves props empty, so each getter
			// then returns its default.
			inputStream = Configurer.class.getResourceAsStream("/assets/androidpn.properties");
			
			props.load(inputStream);
			
			inputStream.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return props;
	}
	
	/**
	 * read the property value from androidpn properties by key
	 * @param props properties
	 * @param key key
	 * @param valueDefault default value 
	 * @return value of the property
	 */
	private String getValueFromKey(Properties props,String key, String valueDefault) {
		
		return props.getProperty(key, valueDefault);
	}
	
	/**
	 * read the push server port from androidpn properties
	 * @return the push server port
	 */
	public String getPushPort(){
		
		Properties props = loadProperties();
		
		return getValueFromKey(props, "PushPort", "5222");
	}
	
	/**
	 * read the cooperation product type from androidpn properties
	 * @return product type, 2 by default
	 */
	public int getUserMgrConfiger(){
		
		Properties props = loadProperties();
		
		// A missing key gives 2. A non-numeric value makes Integer.valueOf throw
		// NumberFormatException, which this method does not catch.
		return Integer.valueOf(getValueFromKey(props, "Configer", "2"));
	}
	
	/**
	 * read the download type from androidpn properties
	 * @return the download type, "0" by default
	 */
	public String getDownLoadType(){
		
		Properties props = loadProperties();
		
		return getValueFromKey(props, "DownLoadType", "0");
	}
	
	
	/**
	 * read the sync type from androidpn properties
	 * @return the sync type, 0 by default
	 */
	public int getSyncType(){
		
		Properties props = loadProperties();
		
		return Integer.valueOf(getValueFromKey(props, "SyncType", "0"));
	}
	
	
	public String getUserEmailAdrress(){
		
		String bindEmail = "";
		
		HashMap<String, String> userinfo = UserMgr.getUserMgr(context).getUserInfo();
		
		if(userinfo != null){
			// This is null when the map has no "bindEmail" key. The empty string is returned only
			// when the user manager returns no map.
			bindEmail = userinfo.get("bindEmail");
		}
		return bindEmail;
	}
	
	public String getUserTel(){
		
		String telNumber = "";
		
		HashMap<String, String> userinfo = UserMgr.getUserMgr(context).getUserInfo();
		
		if(userinfo != null){
			telNumber = userinfo.get("bindTel");
		}
		
		return telNumber;
	}
	

}
