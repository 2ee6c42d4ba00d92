/*
 * Keeps one shared list of Result listeners behind the static getIns instance, and
 * userDateChangedProgress calls userDateChangedCallback on each non-null listener that is
 * registered when the call starts.
 */
package com.zalrelor.android.cooperation.controller;

import java.util.ArrayList;
import java.util.List;

public class ProxyListener {

	private final ArrayList<Result> mListeners = new ArrayList<Result>();
	
	private static final ProxyListener mIns = new ProxyListener();
	
	public static ProxyListener getIns() {
		return mIns;
	}
	
	private ProxyListener() {
	}
	
	public void addResultCallback(Result listener) {
		// Duplicates are not rejected, so a listener added twice is notified twice, and one
		// removeResultCallback call removes only one of its entries.
		mListeners.add(listener);
	}
	
	public void removeResultCallback(Result listener) {
		mListeners.remove(listener);
	}
	
	public boolean isActiveResultCallback(Result listener){
		return mListeners.contains(listener);
	}
	
	public void userDateChangedProgress(){
		// Iterate over a copy so callbacks may add or remove listeners safely
		@SuppressWarnings("unchecked")
		List<Result> temps = (List<Result>) mListeners.clone();
		for(Result item : temps){
			if(item != null){
				item.userDateChangedCallback();
			}
		}
	}
}
