/*
 * Base class for the update-server operations. Each subclass sets mContext and then calls
 * initNetFramework in its constructor; the order matters because the framework instance is fetched
 * with mContext. Subclasses use getResponse to post synchronously, with the URL-encoded header
 * appended to the server address and subData sent as the body.
 */
package com.miraro.sdk.update;

import android.content.Context;
import android.text.TextUtils;

import com.miraro.utils.L10NString;
import com.miraro.utils.StringUtils;

import download.beans.RequestBean;
import download.beans.ResponseBodyBean;
import download.exceptions.NFSException;
import download.logic.NetFramework;

public abstract class INetOperate {
	private NetFramework mLogic = null;
	protected Context mContext = null;

	public static String mServerUrl = "http://www.dalvanex.com/AppUpdateServer/checkUpdateAction?p=";

	protected void initNetFramework() {
		mLogic = NetFramework.getInstance(mContext);
	}

	public abstract void operate(Object object, UpgradeCallback callBack);

	/**
	 * Returns null if any argument is empty or no response arrives, and the message body when the
	 * error code is 0; any other error code is thrown as an UpgradeException carrying that code.
	 */
	protected String getResponse(String serverUrl, String header, String subData)
			throws NFSException, UpgradeException {
		ResponseBodyBean respBody = null;
		if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(header)
				|| TextUtils.isEmpty(subData))
			return null;
		String url = serverUrl + StringUtils.urlEncode(header, "utf-8");

		RequestBean requestBean = new RequestBean();
		requestBean.setType("Post");
		requestBean.setURI(url);
		requestBean.setSync(true);
		requestBean.setFileEncodeing("utf-8");
		requestBean.setNeedBodyData(true);
		requestBean.setSendDta(subData.getBytes());

		respBody = mLogic.requestData(requestBean, null);
		if (respBody != null) {
			int errorCode = (int) respBody.getErrCode();
			if (errorCode == 0) {
				return respBody.getMsgBody();
			} else {
				// fail
				throw new UpgradeException(
						errorCode,
						L10NString.getInstance().getString(
								"update_net_operation_failed"));
			}
		}
		return null;

	}
}
