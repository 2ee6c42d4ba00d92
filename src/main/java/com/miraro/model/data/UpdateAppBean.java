/*
 * Builds the encoded request for checking one app's update. It puts the SystemUtils header first,
 * adds appAlias and swv parameters from the given UpdateItem, and passes the whole string through
 * StringUtils.enCode.
 */
package com.miraro.model.data;

import android.content.Context;

import com.miraro.utils.StringUtils;
import com.miraro.utils.SystemUtils;

public class UpdateAppBean {

	private Context mContext;

	UpdateAppBean() {
	}

	public UpdateAppBean(Context context) {
		mContext = context;
	}
	
	public String getString(String pacType, String procCode, String userID, String password, UpdateItem mCurrentAppItem) {
		StringBuilder request = new StringBuilder();

		request.append(SystemUtils.getHeaderStr(mContext, pacType, procCode, userID, password));
		request.append(getUpdateStr(mCurrentAppItem));
		
		return StringUtils.enCode(request.toString());
	}
	
	private String getUpdateStr(UpdateItem mCurrentAppItem){
		String elementStr = "";
		// A null item adds nothing, so only the header is encoded.
		if (mCurrentAppItem != null) {
			elementStr = "&appAlias=" + mCurrentAppItem.getAppAlias() + "&swv="
					+ mCurrentAppItem.getSwv();
		}
		return elementStr;
	}

}
