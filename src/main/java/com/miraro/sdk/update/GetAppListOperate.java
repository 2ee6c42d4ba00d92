/*
 * Fetches one page of the server's app list and merges it into the local app store. The request
 * header carries the page number taken from object, and the body lists every stored app's alias
 * and version. For each returned app it decides from install state and version checks whether an
 * update is needed, and reports the apps that need one. It then merges the result into an existing
 * record through filterAppData or inserts a new one. The callback gets true with code 0 on
 * success, or false with an UpgradeException otherwise.
 */
package com.miraro.sdk.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.miraro.model.data.UpdateGetAppListBean;
import com.miraro.model.data.UpdateItem;
import com.miraro.sdk.provider.App;
import com.miraro.sdk.provider.UpdateDao;
import com.miraro.utils.AssetsUtil;
import com.miraro.utils.L10NString;
import com.miraro.utils.SystemUtils;

import download.exceptions.NFSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class GetAppListOperate extends INetOperate {
	public static String SUB_URL = "getAppListAction?p=";
	/**
	 * Built once when the class loads, so later changes to the UPDATE_URL asset value aren't
	 * picked up.
	 */
	public static String SERVER_URL = AssetsUtil.getString("UPDATE_URL",
			"http://upgrade.dalvanex.com/AppUpdateServer/") + SUB_URL;

	public GetAppListOperate(Context context) {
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
		UpdateGetAppListBean requestBean = new UpdateGetAppListBean(mContext);
		// object must be the page number as a String, such as "0".
		String pagenum = (String) object;
		reqString = requestBean.getString("0701", "0004", "", "", pagenum);
		List<App> appList = UpdateDao.getInstance(mContext).getAllAppList("");
		// If the store returns null the body stays empty, and getResponse then returns null
		// without sending anything.
		if (appList != null) {
			List<UpdateItem> UpdateItemList = new ArrayList<UpdateItem>();
			for (App app : appList) {
				UpdateItem updateItem = new UpdateItem();
				updateItem.setAppAlias(app.getAppAlias());
				updateItem.setSwv(app.getVersion());
				UpdateItemList.add(updateItem);
			}
			repString = requestBean.getUpdateStr(UpdateItemList);
		}
		try {
			String response = getResponse(SERVER_URL, reqString, repString);
			if (requestBean.parse(response)) {
				int rtnCode = Integer.parseInt(requestBean.getRtnCode());
				if (rtnCode == 0) {
					ArrayList<App> mAppList = requestBean.getAppList();
					for (App newApp : mAppList) {
						// check install App
						if (!SystemUtils.checkInstalledByPackageName(mContext,
								newApp.getAppAlias())) {
							newApp.setNeedsUpdate(true);
							newApp.setIsNew(true);
						} else {
							App oldApp = UpdateDao.getInstance(mContext)
									.getAppByAlias(newApp.getAppAlias());
							if (oldApp != null) {
								if (SystemUtils.compareVersion(
										oldApp.getVersion(),
										newApp.getNewVersion())) {
									newApp.setNeedsUpdate(true);
								} else {
									newApp.setNeedsUpdate(false);
								}
								// get currerentVersion from system
								if ("0".equalsIgnoreCase(oldApp.getVersion())) {
									try {
										PackageInfo info = mContext
												.getPackageManager()
												.getPackageInfo(
														newApp.getAppAlias(), 1);
										newApp.setVersion(info.versionName);
									} catch (PackageManager.NameNotFoundException e) {

									}
								}
							} else {
								if (SystemUtils.checkNeedUpgrade(mContext,
										newApp.getAppAlias(),
										newApp.getNewVersion())) {
									newApp.setNeedsUpdate(true);
								}
							}
						}
						// This runs after the checks above, so when isInstall() is false both
						// flags are cleared whatever those checks decided.
						if (!newApp.isInstall()) {
							newApp.setNeedsUpdate(false);
							newApp.setIsNew(false);
						}

						// 如果应用更新，上传服务器log
						if (newApp.isNeedsUpdate()) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("PN", newApp.getAppAlias());
							map.put("DIS", newApp.getNewVersion());
							map.put("K", "201");
							map.put("V", "");
							map.put("D", "");
							INetUpgradeImpl.getInstance().reportAction(mContext,
									map, null);
						}

						// Existing records are merged rather than replaced, so fields the server
						// list doesn't supply keep their stored values.
						if (UpdateDao.getInstance(mContext).isExistApp(
								newApp.getAppAlias())) {
							UpdateDao.getInstance(mContext).updateApp(
									filterAppData(newApp));
						} else {
							UpdateDao.getInstance(mContext).insertApp(newApp);
						}
					}
					calllBack.updateAppCallback(true, new UpgradeException(0,
							null));
				} else {
					calllBack.updateAppCallback(
							false,
							new UpgradeException(
									1314,
									L10NString
											.getInstance()
											.getString(
													"update_net_operation_failed")));
				}
			} else {
				calllBack.updateAppCallback(false, new UpgradeException(1314,
						L10NString.getInstance().getString(
								"update_net_operation_failed")));
			}
		} catch (NFSException e) {
			calllBack.updateAppCallback(false, new UpgradeException(1314,
					L10NString.getInstance().getString(
							"update_net_operation_failed")));
		} catch (UpgradeException e) {
			calllBack.updateAppCallback(false, e);
		}
	}

	/**
	 * Copies the server-supplied fields onto the stored record and returns it; fields not copied
	 * here, such as version and MD5, keep their stored values. A stored record must exist, which
	 * the isExistApp check before each call ensures.
	 */
	private App filterAppData(App newApp) {
		App oldApp;
		oldApp = UpdateDao.getInstance(mContext).getAppByAlias(
				newApp.getAppAlias());
		oldApp.setAppAlias(newApp.getAppAlias());
		oldApp.setAuthor(newApp.getAuthor());
		oldApp.setDescription(newApp.getDescription());
		oldApp.setFroce(newApp.isFroce());
		oldApp.setIconUrl(newApp.getIconUrl());
		oldApp.setIsNew(newApp.isIsNew());
		oldApp.setName(newApp.getName());
		oldApp.setNeedsUpdate(newApp.isNeedsUpdate());
		oldApp.setPicUrl(newApp.getPicUrl());
		oldApp.setSize(newApp.getSize());
		oldApp.setUrl(newApp.getUrl());
		oldApp.setUpdateTime(newApp.getUpdateTime());
		oldApp.setNewVersion(newApp.getNewVersion());
		oldApp.setDownType(newApp.getDownType());
		oldApp.setWifiType(newApp.getWifiType());
		return oldApp;
	}

}
