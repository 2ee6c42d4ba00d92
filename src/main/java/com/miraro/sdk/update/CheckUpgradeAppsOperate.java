/*
 * Sends a list of UpdateItems to the update server's check action and writes the answers back to
 * stored App records. Each answer with a result of "1" that SystemUtils also judges newer than the
 * installed package is reported through INetUpgradeImpl, copied onto the stored record, and marked
 * as needing an update. Any other result clears that mark. The callback gets true once all items
 * are processed, or false with no exception when the request fails.
 */
package com.miraro.sdk.update;

import android.content.Context;
import android.text.TextUtils;

import com.miraro.model.data.UpdateAppsBean;
import com.miraro.model.data.UpdateAppsParser;
import com.miraro.model.data.UpdateItem;
import com.miraro.sdk.provider.App;
import com.miraro.sdk.provider.UpdateDao;
import com.miraro.utils.AssetsUtil;
import com.miraro.utils.L10NString;
import com.miraro.utils.SystemUtils;

import download.exceptions.NFSException;

import java.util.HashMap;
import java.util.List;

public final class CheckUpgradeAppsOperate extends INetOperate {
	public static String SUB_URL = "checkUpdateAction?p=";

	public CheckUpgradeAppsOperate(Context context) {
		mContext = context;
		initNetFramework();
	}

	@Override
	public void operate(Object object, UpgradeCallback calllBack) {
		if (object == null) {
			calllBack.updateAppCallback(false, new UpgradeException(1314,
					L10NString.getInstance().getString(
							"update_no_effective_param")));
		}
		String reqString = "";
		String repString = "";
		UpdateAppsBean requestBean = new UpdateAppsBean(mContext);
		reqString = requestBean.getHeaderStr("0701", "0003", "", "");
		// object must be a List of UpdateItem; at run time the cast checks only that it is a List.
		repString = requestBean.getUpdateStr((List<UpdateItem>) object);

		try {
			// The base address comes from the UPDATE_URL asset setting, or the built-in default if
			// it is absent, with the check action's path appended.
			String serverName = AssetsUtil.getString("UPDATE_URL",
                    "http://upgrade.dalvanex.com/AppUpdateServer/")+ SUB_URL;
			String response = getResponse(serverName, reqString, repString);
			UpdateAppsParser parser =new UpdateAppsParser(response);
			
			List<UpdateItem> UpdateItemList = parser.getUpdateItemList();
			for (UpdateItem updateItem : UpdateItemList) {
				if (updateItem.getmCheckUpdateResult().equals("1")) {
					// A result of "1" alone isn't enough: checkNeedUpgrade must also accept the
					// target version, otherwise the stored record is left untouched.
					if (SystemUtils.checkNeedUpgrade(mContext, updateItem.getmAppAlias(), updateItem.getmDstVersion())) {
						App app = UpdateDao.getInstance(mContext).getAppByAlias(updateItem.getmAppAlias());
						if (app != null) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("PN", app.getAppAlias());
							map.put("DIS", app.getNewVersion());
							map.put("K", "201");
							map.put("V", "");
							map.put("D", "");
							INetUpgradeImpl.getInstance().reportAction(mContext, map, null);
							app.setNeedsUpdate(true);
							app.setDescription(updateItem.getmDescription());
							app.setUrl(updateItem.getmDownloadUrl());
							app.setSize(Long.parseLong(updateItem.getmSize()));
							app.setIsNew("1".equals(updateItem.getmIsnew()));
							// The stored source version is overwritten only when the server sends
							// one.
							if (!TextUtils.isEmpty(updateItem.getmSrcVersion()))
								app.setVersion(updateItem.getmSrcVersion());
							app.setNewVersion(updateItem.getmDstVersion());
							app.setMD5(updateItem.getmMD5());
							app.setUpdateTime(updateItem.getmUpdateTime());
							app.setDownType(updateItem.isDownType());
							app.setWifiType(updateItem.isWifiType());
							UpdateDao.getInstance(mContext).updateApp(app);
						}
					}
				} else {
					App app = UpdateDao.getInstance(mContext).getAppByAlias(updateItem.getmAppAlias());
					if (app != null) {
						app.setNeedsUpdate(false);
						UpdateDao.getInstance(mContext).updateApp(app);
					}
				}
			}
			calllBack.updateAppCallback(true, null);
		} catch (NFSException e) {
			calllBack.updateAppCallback(false, null);
		} catch (UpgradeException e) {
			calllBack.updateAppCallback(false, null);
		}
	}
}
