/*
 * Holds the date and time a picker shows, plus flags for which parts appear, with every setter
 * returning the same instance so calls can chain. Year, month, day, hour and minute start at the
 * current moment when the object is built, and getters return whatever was last stored, with no
 * range checks.
 */
package com.zalrelor.android.sync.view.picker;

import java.util.Calendar;

public class PickerDataSet {
	private int mYear = Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * Calendar.MONTH is zero-based, so January is stored as 0 and December as 11; values passed to
	 * setMonth should follow the same convention.
	 */
	private int mMonth = Calendar.getInstance().get(Calendar.MONTH);
	private int mDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	/**
	 * The initial hour comes from Calendar.HOUR_OF_DAY, the 24-hour field, so it starts in 0..23.
	 * For example, 15:30 gives 15.
	 */
	private int mHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	private int mMinute = Calendar.getInstance().get(Calendar.MINUTE);
	private boolean mIsYearVisible = true;
	private boolean mIsLunar = false;
	/**
	 * By default the 24-hour flag is on, the time part is hidden and the date part with its year
	 * is shown.
	 */
	private boolean mIs24Hour = true;
	private boolean mIsTimeVisible = false;
	private boolean mIsDateVisible = true;

	public PickerDataSet setYear(int year) {
		mYear = year;
		return this;
	}

	public int getYear() {
		return mYear;
	}

	public PickerDataSet setMonth(int month) {
		mMonth = month;
		return this;
	}

	public int getMonth() {
		return mMonth;
	}

	public PickerDataSet setDay(int day) {
		mDay = day;
		return this;
	}

	public int getDay() {
		return mDay;
	}

	/**
	 * Any int is stored as given; for example, 25 is kept and read back unchanged by getHour.
	 */
	public PickerDataSet setHour(int hour) {
		mHour = hour;
		return this;
	}

	public int getHour() {
		return mHour;
	}

	public PickerDataSet setMinute(int minute) {
		mMinute = minute;
		return this;
	}

	public int getMinute() {
		return mMinute;
	}

	public PickerDataSet setYearVisible(boolean isShow) {
		mIsYearVisible = isShow;
		return this;
	}

	public boolean getYearVisible() {
		return mIsYearVisible;
	}

	public PickerDataSet setLunar(boolean isLunar) {
		mIsLunar = isLunar;
		return this;
	}

	public boolean getLunar() {
		return mIsLunar;
	}

	public PickerDataSet setHourStyle(boolean is24Hour) {
		mIs24Hour = is24Hour;
		return this;
	}

	public boolean getHourStyle() {
		return mIs24Hour;
	}

	public PickerDataSet setDateVisible(boolean show) {
		mIsDateVisible = show;
		return this;
	}

	public boolean getDateVisible() {
		return mIsDateVisible;
	}

	public PickerDataSet setTimeVisible(boolean show) {
		mIsTimeVisible = show;
		return this;
	}

	public boolean getTimeVisible() {
		return mIsTimeVisible;
	}
}
