package com.zalrelor.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the app: record times ("yyyy-MM-dd HH:mm:ss") and day stamps ("yyyyMMdd") that
 * name the daily statistics files.
 */
public class DateUtil {

	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DAY_FORMAT = "yyyyMMdd";

	/** The current time as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentFormat() {
		return getCurrentFormat(System.currentTimeMillis());
	}

	/** The given time (ms) as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentFormat(long time) {
		return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date(time));
	}

	/** The current time as "yyyyMMddHHmmss", for names that must not hold blanks or colons. */
	public static String getCurrentFormatEX() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
	}

	/** Today as "yyyyMMdd". */
	public static String getTodayFormat() {
		return new SimpleDateFormat(DAY_FORMAT, Locale.getDefault()).format(new Date());
	}

	/** The given date as "yyyy-MM-dd HH:mm:ss". */
	public static String formatDate(Date date) {
		return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(date);
	}

	public static String formatDate(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/** Midnight (local time, ms) at the start of the given day; month counts from 1. */
	public static long getThedayStartTime(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, 0, 0, 0);
		return c.getTimeInMillis();
	}

	/** Whether the time (ms) falls on today's date (local time). */
	public static boolean isTodayTime(long time) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
	}
}
