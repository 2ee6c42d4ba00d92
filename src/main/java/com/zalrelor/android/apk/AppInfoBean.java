/*
 * Pairs one AppInfoCommonBean with a list of AppInfoAppendBean entries through plain setters and
 * getters; the list is null until it is set.
 */
package com.zalrelor.android.apk;

import java.util.ArrayList;

public class AppInfoBean {
	private AppInfoCommonBean appInfoCommon;
	
	private ArrayList<AppInfoAppendBean> appInfoAppendList = null;
	
	public void setAppInfoCommon(AppInfoCommonBean mAppInfoCommon) {
		appInfoCommon = mAppInfoCommon;
	}
	
	public AppInfoCommonBean getAppInfoCommon(){
		return appInfoCommon;
	}

	public ArrayList<AppInfoAppendBean> getAppInfoAppendList() {
		return appInfoAppendList;
	}

	public void setAppInfoAppendList(ArrayList<AppInfoAppendBean> appInfoAppendList) {
		this.appInfoAppendList = appInfoAppendList;
	}
	
	
	
   
}
