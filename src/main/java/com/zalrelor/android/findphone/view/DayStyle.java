/*
 * Converts calendar grid column indexes into Calendar day-of-week numbers and looks up localized
 * day names. The singleton's constructor fills a static name table indexed 1 (Sunday) to 7
 * (Saturday), so getWeekDayName returns null until getInstance has run once.
 */
package com.zalrelor.android.findphone.view;

import android.content.Context;

import com.android.coolwind.R;

import java.util.Calendar;

public class DayStyle {

	private static DayStyle instance = null;
	/**
	 * Only slots 1 to 7 are filled; slots 0, 8 and 9 stay null.
	 */
	private static String [] vecStrWeekDayNames =new String[10];
	
    private Context mContext;
	
	private DayStyle(Context context) {
	    mContext = context;
	    
		vecStrWeekDayNames[1] = mContext.getString(R.string.sunday);
		vecStrWeekDayNames[2] = mContext.getString(R.string.monday);
		vecStrWeekDayNames[3] = mContext.getString(R.string.tuesday);
		vecStrWeekDayNames[4] = mContext.getString(R.string.wednesday);
		vecStrWeekDayNames[5] = mContext.getString(R.string.thursday);
		vecStrWeekDayNames[6] = mContext.getString(R.string.friday);
		vecStrWeekDayNames[7] = mContext.getString(R.string.saturday);
	}
	
	public static DayStyle getInstance(Context context) {
		if (instance == null) {
			instance = new DayStyle(context);
		}

		return instance;
	}
	
	
	public static String getWeekDayName(int iDay) {
		return vecStrWeekDayNames[iDay];
	}

	/**
	 * With Monday first, index 0 gives 2 (Monday) and index 6 gives 8, which wraps to 1 (Sunday).
	 * With Sunday first, index 0 gives 1. Any other first day returns -1.
	 */
	public static int getWeekDay(int index, int iFirstDayOfWeek) {
		int iWeekDay = -1;

		if (iFirstDayOfWeek == Calendar.MONDAY) {
			iWeekDay = index + 2;
			if (iWeekDay > 7) {
				iWeekDay = 1;
			}
		}

		if (iFirstDayOfWeek == Calendar.SUNDAY) {
			iWeekDay = index + 1;
		}

		return iWeekDay;
	}

}
