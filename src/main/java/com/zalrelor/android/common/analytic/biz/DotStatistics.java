/*
 * Records analytic events as dot entries and triggers their upload, handing file work to one
 * Statistics instance built from the given context. addPV and addUV queue work on the supplied
 * executor. Each queued task first refreshes the user info on Statistics and then appends one
 * entry, so the info is always set before Statistics builds its logic object, which throws when
 * that info is missing. uploadStatisticsFile does the same refresh but runs on the calling thread,
 * not the executor.
 */
package com.zalrelor.android.common.analytic.biz;

import android.content.Context;

import com.android.account.info.storage.UserInfoStorage;
import com.zalrelor.android.common.analytic.bean.BaseUserInfo;
import com.zalrelor.android.common.analytic.bean.DotInfoBean;
import com.zalrelor.android.common.log.Log;

import java.util.concurrent.ScheduledExecutorService;

public class DotStatistics {
	private final String TAG_LOG = "DotStatistics";
	Statistics mStatistics; 
	private ScheduledExecutorService mScheduledExecutorService;
	private Context mContext = null;
	public DotStatistics(Context context,
			ScheduledExecutorService scheduledExecutorService) {
		mContext = context;
		mStatistics = new Statistics(context);
		mScheduledExecutorService = scheduledExecutorService;
	}

	/**
	 * Duration is measured when the task runs on the executor, not when addPV is called, so any
	 * queue delay is included; the entry type is "pv".
	 */
	public void addPV(final int ret, final long begin, final String operationType, final String src) {
		mScheduledExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				initBaseAnalyticInfo();
				DotInfoBean dotInfoBean = new DotInfoBean(System.currentTimeMillis(), ret, System.currentTimeMillis() - begin, "pv", operationType, src);
				mStatistics.statistics(dotInfoBean);
			}
		});
	}

	/**
	 * Same as addPV, except the entry type is "uv".
	 */
	public void addUV(final int ret, final long begin, final String operationType, final String src) {
		mScheduledExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				initBaseAnalyticInfo();
				DotInfoBean dotInfoBean = new DotInfoBean(System.currentTimeMillis(), ret, System.currentTimeMillis() - begin, "uv", operationType, src);
				mStatistics.statistics(dotInfoBean);
			}
		});
	}
	
	public void uploadStatisticsFile() {
		if ( mStatistics != null ) {
			initBaseAnalyticInfo();
			mStatistics.uploadStatisticsFiles();
		} else {
			Log.error(TAG_LOG, "uploadFile mStatistics == null");
		}
	}
	
	/**
	 * init base info for analytic
	 */
	final void initBaseAnalyticInfo() {
		// Reads the user fields from UserInfoStorage, each defaulting to an empty string, and
		// replaces the base info shared through Statistics.
		BaseUserInfo baseInfo = new BaseUserInfo();
		baseInfo.userBindEmail = UserInfoStorage.getInstance().getString(mContext, "bindEmail", "");
		baseInfo.userBindTel = UserInfoStorage.getInstance().getString(mContext, "bindTel", "");
		baseInfo.userId = UserInfoStorage.getInstance().getString(mContext, "userid", "");
		baseInfo.userNickName = UserInfoStorage.getInstance().getString(mContext, "nickname", "");
		// The login account prefers the bound phone: with bindTel empty and bindEmail set,
		// LoginAccount takes the email value.
		if (baseInfo.userBindTel != null && !baseInfo.userBindTel.equals("")) {
			baseInfo.LoginAccount = baseInfo.userBindTel;
		} else {
			baseInfo.LoginAccount = baseInfo.userBindEmail;
		}
		
		mStatistics.setBaseAnalyticInfo(baseInfo);
	}
	
}
