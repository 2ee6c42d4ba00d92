/*
 * Builds the two encoded parts of a batch update request. One is the shared header alone. The
 * other is an XML list with one item element per app, carrying its alias, version, installed
 * version and a signature digest from SystemUtils.
 */
package com.miraro.model.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.miraro.sdk.provider.UpdateDao;
import com.miraro.utils.StringUtils;
import com.miraro.utils.SystemUtils;

import java.util.List;

public class UpdateAppsBean {

	private Context mContext;

	UpdateAppsBean() {
	}

	public UpdateAppsBean(Context context) {
		mContext = context;
	}
	
	public String getHeaderStr(String pacType, String procCode, String userID, String password) {
		return StringUtils.enCode(SystemUtils.getHeaderStr(mContext, pacType, procCode, userID, password));
	}
	
	public String getUpdateStr(List<UpdateItem> appList){

		// A null or empty list gives null rather than an empty list element.
		if (appList == null || appList.isEmpty()){
			return null;
		}

		StringBuffer request = new StringBuffer();
		String swv = "";
		request.append("<selrelia>");
		for (UpdateItem appInfo : appList) {
			String now = "";
			request.append("<item ");
			request.append("appAlias=\"" + appInfo.getAppAlias() + "\"");
			
			swv = appInfo.getSwv();
			// With no stored version, swv starts at "0" and becomes the installed versionName,
			// which is also sent as now and saved through UpdateDao. If the package is not found,
			// swv keeps "0" and now stays empty.
			if (TextUtils.isEmpty(swv)){
				try {
					swv = "0";
					PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(appInfo.getAppAlias(),PackageManager.GET_ACTIVITIES );
					swv = packageInfo.versionName;
					now = packageInfo.versionName;
					UpdateDao.getInstance(mContext).updateVersion(appInfo.getAppAlias(), swv);
				} catch (PackageManager.NameNotFoundException e) {
				}
			}

			request.append(" swv=\"" + swv + "\"");
			request.append(" now=\"" + now + "\"");
			request.append(" signMd5=\"" + SystemUtils.getSignMD5(mContext, appInfo.getAppAlias()) + "\"");
			request.append(">");
			request.append("</item>");
		}
		request.append("</selrelia>");
		return StringUtils.enCode(request.toString());
	}
}
