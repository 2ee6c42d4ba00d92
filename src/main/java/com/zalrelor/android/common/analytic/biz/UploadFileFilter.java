/*
 * Filters names in the statistics directory down to files from days other than the one current
 * when the filter was built. The constructor flag chooses between non-empty .dot files and .zip
 * files.
 */
package com.zalrelor.android.common.analytic.biz;

import com.zalrelor.android.common.utils.DateUtil;

import java.io.File;
import java.io.FilenameFilter;

public class UploadFileFilter implements FilenameFilter {
	/**
	 * Captured once, so a filter used across midnight still compares against the earlier day.
	 */
	private String mTodayTime = DateUtil.getTodayFormat();
	private boolean mIsFilterDot = false;
	public UploadFileFilter(boolean filterDot) {
		mIsFilterDot = filterDot;
	}
	@Override
	public boolean accept(File dir, String filename) {
		boolean result = false;
		if(mIsFilterDot) {
			if (filename != null && dir != null) {
				if ((!filename.contains(mTodayTime)) && filename.contains("cc-analytics-mobile-") && filename.endsWith(".dot")
						&& new File(dir, filename).length() > 0) {
					result = true;
				}
			}
		} else {
			if (filename != null) {
				if ((!filename.contains(mTodayTime)) && filename.contains("cc-analytics-mobile-") && filename.endsWith(".zip")) {
					result = true;
				}
			}
		}
		return result;
	}
}
