/*
 * Stores a boolean flag per key in a HashMap. A key that was never set reads as true, and dispose
 * clears every key, so each one reads true again.
 */
package com.zalrelor.android.client.sync;

import java.util.HashMap;
import java.util.Map;

public class Token {
	
	private Map<String, Boolean> tokenMap;
	
	public Token() {
		if (tokenMap == null) {
			tokenMap = new HashMap<String, Boolean>();
		}
		
	}
	
	public boolean getToken(String key) {
		Boolean value = tokenMap.get(key);
		if (value == null) {
			return true;
		}
		return value;
	}
	
	public void setToken(String key, boolean value) {
		tokenMap.put(key, value);
	}
	
	public void dispose() {
		if (tokenMap != null) {
			tokenMap.clear();
		}
	}

}
