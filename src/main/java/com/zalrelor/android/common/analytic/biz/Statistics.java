/*
 * Front end for analytic dot files: holds the current user info and builds a fresh StatisticsLogic
 * on each call, either to append an entry or to post stored files. setBaseAnalyticInfo must run
 * before statistics or uploadStatisticsFiles, because the StatisticsLogic constructor throws
 * IllegalArgumentException when that info is null. enable only stores an on/off flag in
 * preferences.
 */
package com.zalrelor.android.common.analytic.biz;

import android.content.Context;

import com.zalrelor.android.common.analytic.bean.BaseUserInfo;
import com.zalrelor.android.common.analytic.bean.DotInfoBean;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.DateUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.common.utils.PathUtil;
import com.zalrelor.android.dao.prefences.DefaultPreferences;

import java.io.File;
import java.util.List;

public class Statistics {
	private final String TAG = "Statistics";
	private BaseUserInfo mBaseAnalyticInfo;
	private Context ccsContext = null;

	public Statistics(Context context) {
		ccsContext = context;
	}

	public void setBaseAnalyticInfo(BaseUserInfo baseAnalyticInfo) {
		this.mBaseAnalyticInfo = baseAnalyticInfo;
	}

	/**
	 * set useStatistics on or off
	 * 
	 * @param enable
	 */
	public void enable(boolean enable) {
		if ( ccsContext == null )
			return;
		// The flag is stored as one of two strings under statistics_lock_setting, not as a
		// boolean.
		String status = "statistics_lock_setting_open";
		if (!enable)
			status = "statistics_lock_setting_close";
		DefaultPreferences ccsPreferences = null;
		try {
			ccsPreferences = new DefaultPreferences(ccsContext);
		} catch (IllegalArgumentException e) {
			Log.error(TAG, "enable:", e);
			return;
		}
		ccsPreferences.putString("statistics_lock_setting", status );
		return;
	}

	/**
	 * Appends the given dot info to today's statistics file.
	 * 
	 * @param dotInfoBean
	 *            the dot info to record; ignored when null
	 */
	public void statistics(DotInfoBean dotInfoBean) {
		if (dotInfoBean == null || ccsContext == null) {
			return;
		}
		StatisticsLogic statisticsLogic = new StatisticsLogic(mBaseAnalyticInfo);
		if (statisticsLogic != null)
			statisticsLogic.statistics(ccsContext, dotInfoBean);
	}

	/**
	 * Deletes outdated statistics files and posts the others, on WiFi at once,
	 * otherwise at most once a day.
	 */
	public void uploadStatisticsFiles() {
		if (ccsContext == null) {
			return;
		}
		StatisticsLogic statisticsLogic = new StatisticsLogic(mBaseAnalyticInfo);
		if (statisticsLogic != null) {
			DefaultPreferences defPreferences = new DefaultPreferences(ccsContext);
			String path = PathUtil.getFilePath(ccsContext, "statistics");
			// Collects the files whose names start with cc-analytics-mobile- under the statistics
			// directory.
			List<String> dotFiles = PathUtil.listPath(path, "^cc-analytics-mobile-.+");
			long timestamp = DateUtil.getThedayStartTime(2014, 3, 1);
			for(String fileName:dotFiles) {
				File f = new File(fileName);
				// Files last modified before the cutoff timestamp are removed without being
				// posted.
				if(f.lastModified()<timestamp){
					f.delete();
					continue;
				}
				// On Wi-Fi, every remaining file is posted regardless of the last post time.
				boolean isWifi = NetworkInfoUtil.isWiFiConnected(ccsContext);
				if(isWifi){
					statisticsLogic.postDotForm(ccsContext, fileName);
					continue;
				}
				// Off Wi-Fi, a file is posted only when more than 86,400,000 ms have passed since
				// last_postdot_time. postDotForm updates that time after a post, so later files in
				// the same loop are then skipped.
				long lastPostDotTS = defPreferences.getLong("last_postdot_time", 0);
				if(System.currentTimeMillis() - lastPostDotTS>24*60*60*1000) //一天
					statisticsLogic.postDotForm(ccsContext, fileName);
			}
		}
	}
}
