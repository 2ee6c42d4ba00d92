/*
 * Checks the stored apps for updates on behalf of one app and hands the work on to
 * CheckUpgradeAppsOperate through OperateContext, passing on the caller's callback. When the
 * stored list is empty it first asks the server for page "0" of the app list, and on success shows
 * an update notification if any app needs updating.
 */
package com.miraro.sdk.update;

import android.content.Context;
import android.content.pm.PackageManager;

import com.miraro.model.data.UpdateItem;
import com.miraro.sdk.provider.App;
import com.miraro.sdk.provider.UpdateDao;
import com.miraro.utils.NotifyUtil;

import java.util.ArrayList;
import java.util.List;

public final class AutoCheckUpgradeAppsOperate extends INetOperate {

	List<App> appList;
	/**
	 * Set only inside the app-list callback and never reset, so it reads true at the check below
	 * only if that callback ran first; once true, every later operate call on this instance
	 * reports false straight away.
	 */
	boolean flag = false;

	public AutoCheckUpgradeAppsOperate(Context context) {
		mContext = context;
		initNetFramework();
	}

	@Override
	public void operate(Object object, UpgradeCallback calllBack) {
		List<UpdateItem> updateItemList = new ArrayList<UpdateItem>();
		String packageName = ((App) object).getAppAlias();
		appList = UpdateDao.getInstance(mContext).getAllAppList(packageName);
		if (appList.isEmpty()) {
			INetUpgradeImpl.getInstance().getAppList(mContext, "0",
					new UpgradeCallback() {
						@Override
						public void updateAppCallback(boolean flag,
								UpgradeException e) {
							if (flag) {
								int count = UpdateDao.getInstance(mContext)
										.getNeedUpdateCount();
								if (count > 0) {
									AutoCheckUpgradeAppsOperate.this.flag=true;
									NotifyUtil.showUpdateNotification(mContext, count);
								}
							}
						}
					});
		}
		if(flag){
			calllBack.updateAppCallback(false, null);
		}else{
			if (!appList.isEmpty()) {
				for (App app : appList) {
					UpdateItem updateItem = new UpdateItem();
					updateItem.setAppAlias(app.getAppAlias());
					updateItem.setSwv(app.getVersion());
					// For the requesting app the installed versionName replaces the stored
					// version; if that package isn't installed the stored version stays.
					if (app.getAppAlias().equalsIgnoreCase(packageName)) {
						try {
							updateItem.setSwv(mContext.getPackageManager()
									.getPackageInfo(app.getAppAlias(), 1).versionName);
						} catch (PackageManager.NameNotFoundException e) {

						}
					}
					updateItemList.add(updateItem);
				}
				OperateContext mOperateContext = new OperateContext(
						new CheckUpgradeAppsOperate(mContext));
				mOperateContext.open(updateItemList, calllBack);
			} else {
				calllBack.updateAppCallback(false, null);
			}
		}
	}
}
