/*
 * Turns resource names into ids at runtime through Resources.getIdentifier, using a Context
 * captured once from SyncApplication when the class loads. If that Context was null at load time,
 * packageName stays null, every lookup returns 0, and getStringByName returns null.
 * getStringByName is built on getStringIdByName.
 */
package com.zenlalio.android.contacts.util;

import android.content.Context;

import com.zalrelor.android.client.SyncApplication;

public final class ResUtil {
	
	public static final String RES_TYPE_STRING = "string";
	
	private static Context context = null;
	
	private static String packageName;
	
	static {
		init();
	}
	
	/**
	 * Runs only once, from the static initializer, so a Context that becomes available later is
	 * never picked up.
	 */
	private static void init(){
		context = SyncApplication.getContext();
		if(context != null){
			packageName = context.getPackageName();
		}
	}
	
	public static int getResIdByFullName(String fullName){
		int returnValue = 0;
		// Only names of the form "R.type.name" are resolved; for example, "R.drawable.icon" gives
		// type drawable and name icon, and any other form returns 0.
		if(StringUtil.isEmpty(fullName) || !fullName.startsWith("R."))
			return returnValue;
		String [] values = fullName.split("\\.");
		if(values.length>=3){
			String type = values[1];
			// The last segment is taken as the name, so "R.a.b.c" looks up name c of type a.
			String name = values[values.length-1];
			try{
				if(context != null && packageName != null){
					returnValue = context.getResources().getIdentifier(name, type,packageName );
				}
			}catch(Exception ex){
				LogUtil.d("can't find resource :" +fullName);
				LogUtil.printError(ex);
			}
		}
		return returnValue;
	}

	public static int getStringIdByName(String name){
		int returnValue = 0;
		if(StringUtil.isEmpty(name))
			return returnValue;
		else{
			// strip the "R.string." prefix
			if(name.startsWith("R.string")){
				// Skips 9 characters, the length of "R.string.", so "R.string.ok" becomes "ok";
				// names without that prefix are looked up as given.
				name = name.substring(RES_TYPE_STRING.length()+3);
			}
		}

		try{
			if(context != null && packageName != null){
				returnValue = context.getResources().getIdentifier(name, RES_TYPE_STRING,packageName );
			}
		}catch(Exception ex){
			LogUtil.d("can't find resource :" +name);
			LogUtil.printError(ex);
		}
		return returnValue;
	}
	
	public static String getStringByName(String name) {
		int resId=getStringIdByName(name);
		// getIdentifier returns 0 for an unknown name, so a non-positive id means the string is
		// missing.
		if(resId<=0){
			return null;
		}
		return context.getString(resId);
	}
}
