/*
 * Wraps the private "userconfig" preferences with one editor kept for the object's life. saveKey
 * and clear only stage changes, and these reach storage when save commits them. loadKey sees
 * committed values only and returns null for a missing key.
 */
package com.zalrelor.android.usermgr.model;

import android.content.Context;
import android.content.SharedPreferences;

public class AndroidUserConfiger{

	  protected SharedPreferences settings;  
	  protected SharedPreferences.Editor editor;
		private Context context = null;
		public static final String KEY_USERMGR_PREFERENCES = "userconfig";
		  
	public AndroidUserConfiger(Context context) {
		super();
		this.context = context;
	    settings = this.context.getSharedPreferences(KEY_USERMGR_PREFERENCES, Context.MODE_PRIVATE);  
	    editor = settings.edit();  
	}
	
	public String loadKey(String key){
		return settings.getString(key, null);
	}
	
	public void saveKey(String key, String value){
		editor.putString(key, value);
	}
	
	public void save() {  
	    editor.commit();  
	}

	public void clear(){
		editor.clear();
	}
	

}
