/*
 * Keeps one boolean flag per source name in a map, where a name never set reads as true; setToken
 * overwrites a flag and dispose clears all of them back to that default.
 */
package com.zalrelor.android.sync.biz;

import java.util.HashMap;
import java.util.Map;

public class Token {
	
	private Map<String,Boolean> tokenMap;
	
	public Token(){
		if(tokenMap == null){
			tokenMap = new HashMap<String, Boolean>();
		}
	}

	public boolean getToken(String syncSourceName){
		Boolean ret = tokenMap.get(syncSourceName);
		if(ret == null){
			return true;
		}
		
		return ret.booleanValue();
	}

	public void setToken(String syncSourceName, boolean state){
		tokenMap.put(syncSourceName, Boolean.valueOf(state));
	}
	
	public void dispose(){
		if(tokenMap != null){
			tokenMap.clear();
		}
	}
}
