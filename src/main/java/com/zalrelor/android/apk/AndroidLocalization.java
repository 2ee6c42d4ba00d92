package com.zalrelor.android.apk;

import android.content.Context;
import android.text.format.DateFormat;

import com.zalrelor.android.common.utils.ResUtil;

import java.util.Date;

/**
 * The Localization of the app backup screens and of the sync engine (com.gallavio.android.AndroidLocalization): display text is the string resource named by the key, icons the drawable named so.
 */
public class AndroidLocalization implements Localization {

	private static AndroidLocalization sInstance;
	private final Context mContext;

	protected AndroidLocalization(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized AndroidLocalization getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AndroidLocalization(context);
		}
		return sInstance;
	}

	@Override
	public String getTime(long time) {
		return DateFormat.getTimeFormat(mContext).format(new Date(time));
	}

	@Override
	public String getDate(long date) {
		return DateFormat.getDateFormat(mContext).format(new Date(date));
	}

	/** The text of the string resource named key. */
	@Override
	public String getLanguage(String key) {
		return ResUtil.getStringByName(mContext, key);
	}

	@Override
	public int getDrawable(String mIconName) {
		return mContext.getResources().getIdentifier(mIconName, "drawable", mContext.getPackageName());
	}
}
