/*
 * Shows a date as year, month and day number pickers in either the Gregorian or the Chinese lunar
 * calendar, with a checkbox that switches between them in CN and TW locales. The date lives in
 * mYear, mMonth (1-based) and mDay. Picker listeners write into these fields; updateSpinners then
 * recomputes the ranges and names that the new year or month affects, and notifyDateChanged
 * reports to the listener. Switching calendars converts the stored date through ChineseCalendar
 * and rebuilds every picker with initSpinners. Saved state keeps the fields and the mode, and
 * restoring rebuilds the pickers from them instead of letting the child pickers restore
 * themselves.
 */
package com.zalrelor.android.sync.view.picker;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.android.coolwind.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LunarCalendarPicker extends FrameLayout {
	private static final String TAG = "CP_Common";

	/**
	 * Bounds for the last supported lunar year: only months up to 11 are offered, and in month 11
	 * only days up to 25. Both initSpinners and updateSpinners apply them when mYear equals
	 * mLunarEndYear.
	 */
	private static final int MAX_LUNAR_MONTH = 11;
	private static final int MAX_LUNAR_DAY   = 25;
	//最小月2
    private static final int MIN_GREGORIAN_MONTH = 2;
    //最小日17
    private static final int MIN_GREGORIAN_DAY   = 17;
    //最大月
    private static final int MAX_GREGORIAN_MONTH = 12;
	/**
	 * Its value is the 1-based day. In lunar mode the labels are ChineseCalendar day names; in
	 * Gregorian mode they are two-digit numbers. With week info on, each day also carries a
	 * weekday label.
	 */
	private final NumberPicker mDayPicker;
	private final NumberPicker mMonthPicker;
	private final NumberPicker mYearPicker;

	/**
	 * Wired to lunarCalendarConvert only in CN and TW locales; elsewhere it is hidden and has no
	 * listener.
	 */
	private final CheckBox mLunarCalendarChose;	

	/**
	 * Both calendars share the year bounds read from ChineseCalendar. The Gregorian range is
	 * trimmed further at its start (month 2, day 17) and the lunar range at its end (month 11, day
	 * 25).
	 */
	private final int mLunarStartYear;
	private final int mGregorianStartYear;
	private final int mLunarEndYear;
	private final int mGregorianEndYear;

	/**
	 * Full-length locale date format, used by getCurrentDateString in Gregorian mode.
	 */
	private final DateFormat mTitleDateFormat;

	/**
	 * Scratch date structures shared by calendarConvert, getCurrentDateString and
	 * setWeekDisplayValues; their contents matter only during one call.
	 */
	private ChineseCalendar.Date_T mGregorianDate;
	private ChineseCalendar.Date_T mTempDate;
	private ChineseCalendar.Lunar_Date_T mLunarDate;
	
	/**
	 * Reused buffer for the lunar title, cleared at the start of each getCurrentDateString call.
	 */
	private StringBuffer mTitleString;
	
	/**
	 * mWeekString is indexed directly by the lunar weekday for the title. mWeeksString is indexed
	 * by weekday plus one for the day picker's second labels, so its entry 0 is not read here.
	 */
	private String[] mWeekString;
	private String[] mWeeksString;

	/**
	 * True when mYear, mMonth and mDay hold a lunar date; init forces it false outside CN and TW
	 * locales.
	 */
	private boolean mIsLunarCalendar;

	/**
	 * Selected day, 1-based, in whichever calendar mIsLunarCalendar names.
	 */
	int mDay;

	/**
	 * Selected month, 1-based, whereas init, updateDate and the listener use a 0-based month.
	 */
	int mMonth;

	/**
	 * Selected year; initSpinners keeps it within the shared start and end years.
	 */
	int mYear;

	private OnDateChangedListener mOnDateChangedListener;
	
	 /**
	  * Supplies the locale's short month names for the Gregorian month picker.
	  */
	 private DateFormatSymbols symbols = new DateFormatSymbols();
	 
	 /**
	  * When true, setWeekDisplayValues also gives each day in the day picker a weekday label.
	  */
	 private boolean mShowWeekInfo = false;

	 public LunarCalendarPicker(Context context) {
	     this(context, null);
	 }

	 
	 public LunarCalendarPicker(Context context, AttributeSet attrs) {
	     this(context, attrs, 0);
	 }


	/**
	 * Inflates the layout, wires the three pickers and the checkbox, and sets the year bounds,
	 * date structures and string arrays. It then initializes to today's Gregorian date. All of
	 * these must be set before init, because initSpinners reads them.
	 */
	public LunarCalendarPicker(Context context, AttributeSet attrs,  int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.zalrelor_calendar_date_picker, this, true);

		mDayPicker = (NumberPicker) findViewById(R.id.day);
		mDayPicker.setOnLongPressUpdateInterval(100);
		mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// A day change never alters the month or year ranges, so only the field and the
				// listener are updated.
				mDay = newVal;
				notifyDateChanged();
			}
		});

		mMonthPicker = (NumberPicker) findViewById(R.id.month);
		mMonthPicker.setOnLongPressUpdateInterval(200);
		mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// A new month can change the number of days, so the day picker is rebuilt before
				// the listener hears of it.
				mMonth = newVal;
				updateSpinners();
				notifyDateChanged();
			}
		});

		mYearPicker = (NumberPicker) findViewById(R.id.year);
		mYearPicker.setOnLongPressUpdateInterval(100);
		mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// A new year can change the month count, the month names and, at the bounds, the
				// allowed ranges.
				mYear = newVal;
				updateSpinners();
				notifyDateChanged();
			}
		});		

		// lunar calendar setting
		mLunarCalendarChose = (CheckBox) findViewById(R.id.yearToggle);
		// Outside CN and TW locales the lunar toggle is hidden and never gets a listener, so the
		// picker stays Gregorian.
		if (isUsingChineseLocal()) {
			String lunarString = context.getResources().getString(R.string.lunar_calendar_show);
			mLunarCalendarChose.setText(lunarString);
			mLunarCalendarChose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					lunarCalendarConvert(isChecked);
				}
			});
		} else {
			mLunarCalendarChose.setVisibility(View.GONE);
		}

		// year range
		mLunarStartYear = ChineseCalendar.getLunarStartYear();
		mGregorianStartYear = mLunarStartYear;
		mLunarEndYear = ChineseCalendar.getLunarEndYear();
		mGregorianEndYear = mLunarEndYear;

		mTitleDateFormat = DateFormat.getDateInstance(DateFormat.FULL);
		
		//calendar day structure
		mGregorianDate = new ChineseCalendar.Date_T();
		mTempDate = new ChineseCalendar.Date_T();
		mLunarDate = new ChineseCalendar.Lunar_Date_T();
		
		mTitleString = new StringBuffer();	
		
		mWeekString = context.getResources().getStringArray(R.array.zalrelor_week_strings);
		mWeeksString = context.getResources().getStringArray(R.array.zalrelor_weeks_string);

		// initialize to current date
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is 0-based, matching init's monthOfYear. The null listener means nothing
		// is notified for this first date.
		init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

		// A view created disabled passes that state on to the child pickers and the checkbox
		// through the setEnabled override.
		if (!isEnabled()) {
			setEnabled(false);
		}
	}
	
	/**
	 * Does nothing when the mode is unchanged, which also keeps initSpinners' setChecked call from
	 * converting again. Otherwise the flag is switched first, so calendarConvert converts toward
	 * the new calendar, and then the pickers are rebuilt and the listener is told.
	 */
	public void lunarCalendarConvert(boolean isChecked) {
		if (mIsLunarCalendar != isChecked) {
			mIsLunarCalendar = isChecked;
			
			calendarConvert();
			initSpinners();
			notifyDateChanged();
		}
	}
	
	/**
	 * Forwards the state to the three pickers and the checkbox, so none of them stays usable while
	 * the whole picker is disabled.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mDayPicker.setEnabled(enabled);
		mMonthPicker.setEnabled(enabled);
		mYearPicker.setEnabled(enabled);
		mLunarCalendarChose.setEnabled(enabled);
	}

	/**
	 * Recolors only the three pickers; the checkbox text keeps its own color.
	 */
	public void setTextColor(int color) {
		mDayPicker.setTextColor(color);
		mMonthPicker.setTextColor(color);
		mYearPicker.setTextColor(color);

	}

	/**
	 * Takes a 0-based month and applies the values as they are in the current mode, with no
	 * conversion; e.g. (2024, 0, 31) stores month 1, day 31. If the date is already set, nothing
	 * happens and the listener is not called.
	 */
	public void updateDate(int year, int monthOfYear, int dayOfMonth) {
		if ((mYear != year) || (mMonth != monthOfYear + 1) || (mDay != dayOfMonth)) {
			mYear = year;
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			initSpinners();
			notifyDateChanged();
		}
	}
	
	/**
	 * Fallback used by init when the given year is not positive.
	 */
	private int getCurrentYear() {
		int RetValue = 0;
		Calendar c = Calendar.getInstance();
		RetValue = c.get(Calendar.YEAR);
		return RetValue;
	}
	
	/**
	 * Restores only this view's own state and not the child pickers' state. Otherwise the pickers'
	 * saved values would override the values that onRestoreInstanceState sets through
	 * initSpinners.
	 */
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		dispatchThawSelfOnly(container);
	}

	
	/**
	 * Saves the 1-based month and the mode along with the superclass state.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		return new SavedState(superState, mYear, mMonth, mDay,
				mIsLunarCalendar);
	}

	
	/**
	 * Rebuilds the pickers from the restored fields without calling the listener. The fields are
	 * taken as already expressed in the restored mode, so no conversion is done.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		mYear = ss.getYear();
		mMonth = ss.getMonth();
		mDay = ss.getDay();
		mIsLunarCalendar = ss.mIsLunarCalendar;

		initSpinners();
	}

	
	/**
	 * Starts in Gregorian mode.
	 */
	public void init(int year, int monthOfYear, int dayOfMonth,
			OnDateChangedListener onDateChangedListener) {
		init(year, monthOfYear, dayOfMonth, false, onDateChangedListener);
	}

	
	/**
	 * The given date is Gregorian with a 0-based month. In lunar mode it is converted after the
	 * fields are set, so the getters then return lunar values. A year of 0 or less means the
	 * current year; e.g. (0, 4, 1) gives May 1 of this year. The listener is replaced before
	 * notification, so the new listener is the one called.
	 */
	public void init(int year, int monthOfYear, int dayOfMonth,
			boolean isLunarCalendar, OnDateChangedListener onDateChangedListener) {
		mYear = (year > 0) ? year : getCurrentYear();
		mMonth = monthOfYear + 1;
		mDay = dayOfMonth;
		
		// judge local is or not chinese
		if (isUsingChineseLocal()) {
			mIsLunarCalendar = isLunarCalendar;
		} else {
			mIsLunarCalendar = false;
		}

		mOnDateChangedListener = onDateChangedListener;

		if (mIsLunarCalendar) {
			calendarConvert();
		}
		initSpinners();		
		
		notifyDateChanged();
	}

	
	public void setYearPickerVisibility(int visibility) {
		mYearPicker.setVisibility(visibility);
	}

	
	public int getYearPickerVisibility() {
		return mYearPicker.getVisibility();
	}
	
	
	public void setLunarCheckBoxVisibility(int visibility) {
	    // Outside CN and TW locales the checkbox can be hidden but never made visible, since it
	    // has no listener there.
	    if (isUsingChineseLocal() || visibility != View.VISIBLE) {
	        mLunarCalendarChose.setVisibility(visibility);
	    }
	}
	
	
	public int getLunarCheckBoxVisiblity() {
	    return mLunarCalendarChose.getVisibility();
	}
	
	
	public void setWeekInfoVisiblity(boolean visibility) {
	    // The day labels depend on this flag, so a change rebuilds the pickers; setting the same
	    // value again does nothing.
	    if (visibility != mShowWeekInfo) {
	        mShowWeekInfo = visibility;
	        initSpinners();
	    }
	}
	
	
	public boolean getWeekInfoVisiblity() {
	    return mShowWeekInfo;
	}
	

	/**
	 * Rebuilds all three pickers for the current mode: it clamps the year, sets ranges and labels,
	 * and clamps month and day into those ranges. It sets the picker values last, so each value
	 * fits its final range. Syncing the checkbox first is harmless, because lunarCalendarConvert
	 * ignores an unchanged mode.
	 */
	private void initSpinners() {
	    mLunarCalendarChose.setChecked(mIsLunarCalendar);
		if (mIsLunarCalendar) {
			if (mYear < mLunarStartYear) {
            	mYear = mLunarStartYear;
            }
            if (mYear > mLunarEndYear) {
            	mYear = mLunarEndYear;
            }
            mYearPicker.setValue(2000);
            mYearPicker.setMinValue(mLunarStartYear);
            mYearPicker.setMaxValue(mLunarEndYear);
            // The month count for a lunar year is the number of month names ChineseCalendar
            // returns for it; picker value n shows the nth name.
            List<String> months   = ChineseCalendar.LunarCalendar_allMonths(mYear);
            int monthCount = months.size();
            mMonthPicker.setValue(4);
            mMonthPicker.setMinValue(1);
            mMonthPicker.setMaxValue(monthCount);
            if (mMonth >= monthCount) {
            	mMonth = monthCount;
            }
            mMonthPicker.setDisplayedValues(months.toArray(new String[monthCount]));
            // Day names are fetched after the month has been clamped, so their count matches that
            // month.
            List<String> days	  = ChineseCalendar.LunarCalendar_GetMonthDateNames(mYear,mMonth);
            int dayCount = days.size();
            mDayPicker.setValue(4);
            mDayPicker.setMinValue(1);
            mDayPicker.setMaxValue(dayCount);
            if (mDay > dayCount) {
            	mDay = dayCount;
            }
            mDayPicker.setDisplayedValues(days.toArray(new String[dayCount]));
            // In the last lunar year the month list is cut to 11, and in month 11 the days are cut
            // to 25; e.g. a stored 11/28 becomes 11/25.
            if (mYear == mLunarEndYear) {
            	mMonthPicker.setMaxValue(MAX_LUNAR_MONTH);
            	if (mMonth > MAX_LUNAR_MONTH) {
            		mMonth = MAX_LUNAR_MONTH;
            		days = ChineseCalendar.LunarCalendar_GetMonthDateNames(mYear,mMonth);
                    mDayPicker.setDisplayedValues(days.toArray(new String[days.size()]));
            	}
            	
            	if (mMonth == MAX_LUNAR_MONTH) {
            		mDayPicker.setMaxValue(MAX_LUNAR_DAY);
                	if (mDay > MAX_LUNAR_DAY) {
                		mDay = MAX_LUNAR_DAY;
                	}
            	}
            }	    
        } else { 
            if (mYear < mGregorianStartYear) {
            	mYear = mGregorianStartYear;
            }
            if (mYear > mGregorianEndYear) {
            	mYear = mGregorianEndYear;
            }
            
            mYearPicker.setValue(2000);
            mYearPicker.setMinValue(mGregorianStartYear);
            mYearPicker.setMaxValue(mGregorianEndYear);  
	        // Month names follow the locale; value 1 shows the first name.
	        String[] displayMonths = symbols.getShortMonths();
	        mMonthPicker.setValue(4);
	        mMonthPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
	        mMonthPicker.setMinValue(1);
	        mMonthPicker.setMaxValue(MAX_GREGORIAN_MONTH);
            if (mMonth > MAX_GREGORIAN_MONTH) {
            	mMonth =  MAX_GREGORIAN_MONTH;
            }
            mMonthPicker.setDisplayedValues(displayMonths);
            
            // set day picker 
            Calendar cal = Calendar.getInstance();
            // The day count comes from setting a calendar to the first of the selected month and
            // asking for its largest date. E.g. year 2024, month 2 gives 29, and 2023 gives 28. A
            // day such as 31 is then clamped to that count.
            cal.set(mYear, mMonth - 1, 1);
            // day count in month
            int monthMaxDay = cal.getActualMaximum(Calendar.DATE);
	        mDayPicker.setValue(4);
	        mDayPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
	        mDayPicker.setMinValue(1);
	        mDayPicker.setMaxValue(monthMaxDay);
	        if (mDay > monthMaxDay) {
	        	mDay = monthMaxDay;
	        }
	        // Clears any lunar day names left from lunar mode, so the two-digit numbers show.
	        mDayPicker.setDisplayedValues(null);
            
            // the start year begins at month 2
            if (mYear == mGregorianStartYear) {
            	mMonthPicker.setMinValue(MIN_GREGORIAN_MONTH);
            	// shift month names so the first shown entry is month 2
                for (int i = 0; i < displayMonths.length - 1; i++) {
                	displayMonths[i] = displayMonths[i + 1];
                }
                mMonthPicker.setDisplayedValues(displayMonths);
                if (mMonth < MIN_GREGORIAN_MONTH) {
                	mMonth = MIN_GREGORIAN_MONTH;
					cal.set(mYear, mMonth - 1, 1);
					// day count in month
					monthMaxDay = cal.getActualMaximum(Calendar.DATE);
					mDayPicker.setMaxValue(monthMaxDay);
					if (mDay > monthMaxDay) {
						mDay = monthMaxDay;
					}
                }
                // handler day 17
                if (mMonth == MIN_GREGORIAN_MONTH) {
                	mDayPicker.setMinValue(MIN_GREGORIAN_DAY);
                	if (mDay < MIN_GREGORIAN_DAY) {
                		mDay = MIN_GREGORIAN_DAY;
                	}
                }
            }
        }
		
		// Weekday labels are built from the day picker's final minimum and maximum, so this must
		// follow the range setup.
		setWeekDisplayValues();
		mYearPicker.setValue(mYear);
		mMonthPicker.setValue(mMonth);
		mDayPicker.setValue(mDay);
		invalidate();
	}
    
	/**
	 * Lighter rebuild after the year or month picker changes. It recomputes only what the new year
	 * or month can affect, clamps month and day, refreshes the weekday labels and pushes the
	 * values back. Unlike initSpinners it assumes the mode is unchanged, so it leaves the
	 * formatters and the cleared Gregorian day labels as they are.
	 */
	final void updateSpinners() {
		if (mIsLunarCalendar) {
			// In the last lunar year the month list is rebuilt only if it is not already capped at
			// 11, so moving between months of that year keeps the list.
			if (mYear == mLunarEndYear) {
				if (mMonthPicker.getMaxValue() != MAX_LUNAR_MONTH) {
					List<String> months = ChineseCalendar.LunarCalendar_allMonths(mYear);
	                int monthCount = months.size();
	                mMonthPicker.setValue(4);
	                mMonthPicker.setMinValue(1);
	                mMonthPicker.setMaxValue(MAX_LUNAR_MONTH);
	                if (mMonth > MAX_LUNAR_MONTH) {
	                	mMonth = MAX_LUNAR_MONTH;
	                }
	                mMonthPicker.setDisplayedValues(months.toArray(new String[monthCount]));
				}
				// day picker for the end year
				mDayPicker.setValue(4);
                mDayPicker.setMinValue(1);
                List<String> days = ChineseCalendar.LunarCalendar_GetMonthDateNames(mYear,mMonth);
                int dayCount = days.size();
				// Month 11 of the last year is capped at day 25 instead of the month's full day
				// count.
				if (mMonth == MAX_LUNAR_MONTH) {
					mDayPicker.setMaxValue(MAX_LUNAR_DAY);
                	if (mDay > MAX_LUNAR_DAY) {
                		mDay = MAX_LUNAR_DAY;
                	}
				} else {
					mDayPicker.setMaxValue(dayCount);
                	if (mDay > dayCount) {
                		mDay = dayCount;
                	}
				}
				
                mDayPicker.setDisplayedValues(days.toArray(new String[dayCount]));
			} else {
				// all month
				List<String> months = ChineseCalendar.LunarCalendar_allMonths(mYear);
                int monthCount = months.size();
                mMonthPicker.setValue(4);
                mMonthPicker.setMinValue(1);
                mMonthPicker.setMaxValue(monthCount);
                if (mMonth > monthCount) {
                	mMonth = monthCount;
                }
                mMonthPicker.setDisplayedValues(months.toArray(new String[monthCount]));
                
                // days of the selected month
                List<String> days	  = ChineseCalendar.LunarCalendar_GetMonthDateNames(mYear,mMonth);
                int dayCount = days.size();
                mDayPicker.setValue(4);
                mDayPicker.setMinValue(1);
                mDayPicker.setMaxValue(dayCount);
                if (mDay > dayCount) {
                	mDay = dayCount;
                }
                mDayPicker.setDisplayedValues(days.toArray(new String[dayCount]));
			}	    
        } else { 
        	// In Gregorian mode the day count is recomputed first for the new year and month.
        	mDayPicker.setValue(4);
            Calendar cal = Calendar.getInstance();
            cal.set(mYear, mMonth - 1, 1);
            // day count in month
            int monthMaxDay = cal.getActualMaximum(Calendar.DATE);
            mDayPicker.setMaxValue(monthMaxDay);
            if (mDay > monthMaxDay) {
            	mDay = monthMaxDay;
            }
            // The first year gets the shifted names and the month 2, day 17 lower bounds. Any
            // other year restores the full names and minimums of 1, which undoes those bounds when
            // the year picker moves away from the start year.
            if (mYear == mGregorianStartYear) {
            	// set month 
            	mMonthPicker.setMinValue(MIN_GREGORIAN_MONTH);
            	mMonthPicker.setMaxValue(MAX_GREGORIAN_MONTH);
            	
            	// shift month names so the first shown entry is month 2
            	String[] displayMonths = symbols.getShortMonths();
                for (int i = 0; i < displayMonths.length - 1; i++) {
                	displayMonths[i] = displayMonths[i + 1];
                }
                mMonthPicker.setDisplayedValues(displayMonths);
                if (mMonth < MIN_GREGORIAN_MONTH) {
                	mMonth = MIN_GREGORIAN_MONTH;
					cal.set(mYear, mMonth - 1, 1);
					// day count in month
					monthMaxDay = cal.getActualMaximum(Calendar.DATE);
					mDayPicker.setMaxValue(monthMaxDay);
					 if (mDay > monthMaxDay) {
		                	mDay = monthMaxDay;
		                }
                }
                // handler day 17
                if (mMonth == MIN_GREGORIAN_MONTH) {
                	mDayPicker.setMinValue(MIN_GREGORIAN_DAY);
                	if (mDay < MIN_GREGORIAN_DAY) {
                		mDay = MIN_GREGORIAN_DAY;
                	}
                } else {
                	// Any month after month 2 in the first year allows every day from 1.
                	mDayPicker.setMinValue(1);
                }
            } else {
                String[] displayMonths = symbols.getShortMonths();
                mMonthPicker.setDisplayedValues(displayMonths);
                
                mMonthPicker.setMinValue(1);
                mMonthPicker.setMaxValue(MAX_GREGORIAN_MONTH);

                mDayPicker.setMinValue(1);
			}
        }
		
		setWeekDisplayValues();
		mYearPicker.setValue(mYear);
		mMonthPicker.setValue(mMonth);
		mDayPicker.setValue(mDay);
		invalidate();
	}
	
	/**
	 * Converts the stored date into the calendar that mIsLunarCalendar now names, so it must be
	 * called after the flag changes. The result is copied back only when ChineseCalendar returns
	 * 0; otherwise the fields keep their old numbers unconverted.
	 */
	private void calendarConvert() {
		int ret = -1;
		if (mIsLunarCalendar) {
			// solar to  Lunar
			mGregorianDate.wYear   = mYear;
			mGregorianDate.byMonth = mMonth;
			mGregorianDate.byDay   = mDay;
			ret = ChineseCalendar.Lunar_GetLunarDate(mGregorianDate, mLunarDate);
			if (ret == 0) {
				mYear  = mLunarDate.wNian;
				mMonth = mLunarDate.wYue;
				mDay   = mLunarDate.wRi;
			}
		} else {
			// Lunar to solar
			mTempDate.wYear	  = mYear;
			mTempDate.byMonth = mMonth;
			mTempDate.byDay	  = mDay;
			ret = ChineseCalendar.LunarCalendar_GetGregorianCalendarDate(mTempDate, mGregorianDate);
			if (ret == 0) {
				mYear  = mGregorianDate.wYear;
				mMonth = mGregorianDate.byMonth;
				mDay   = mGregorianDate.byDay;
			}
		}
	}

	/**
	 * Lunar mode builds the year digits, the year mark, then the month and day names shown by the
	 * pickers, and a weekday name when ChineseCalendar returns a non-negative weekday. The names
	 * are read at mMonth - 1 and mDay - 1, which matches the pickers because their minimum is 1 in
	 * lunar mode. Gregorian mode formats the date with the full locale date format.
	 */
	public String getCurrentDateString() {
		if (mIsLunarCalendar) {
			mTitleString.delete(0, mTitleString.length());
			mTitleString.append(String.valueOf(mYear));
			mTitleString.append("年");
			String[] months = mMonthPicker.getDisplayedValues();
			mTitleString.append(months[mMonth-1]);
			String[] days   = mDayPicker.getDisplayedValues();
			mTitleString.append(days[mDay-1]);
			
			mTempDate.wYear = mYear;
			mTempDate.byMonth = mMonth;
			mTempDate.byDay = mDay;
			int w = ChineseCalendar.getWeekDayOfLunarDate(mTempDate);
			if (w >= 0) {
				mTitleString.append(mWeekString[w]);
			}
			
			return mTitleString.toString();
		} else {
			Calendar cal = Calendar.getInstance();
			cal.set(mYear, mMonth - 1, mDay);
			return mTitleDateFormat.format(cal.getTime());
		}
	}
	
	/**
	 * Builds one weekday label for each day value from the day picker's minimum to its maximum. It
	 * starts from the weekday of the minimum day, steps by one modulo 7, and takes each label from
	 * mWeeksString at weekday plus one.
	 */
	private void setWeekDisplayValues() {
		if (mShowWeekInfo) {
			if (mIsLunarCalendar) {				
				int day = mDayPicker.getMinValue();
				int max = mDayPicker.getMaxValue();
				int count = max - day + 1;
				List<String> weeks = new ArrayList<String>();
				
				mTempDate.wYear = mYear;
				mTempDate.byMonth = mMonth;
				mTempDate.byDay = day;
				// Lunar weekday of the first listed day; a step whose weekday comes out negative
				// gets no label.
				int w = ChineseCalendar.getWeekDayOfLunarDate(mTempDate);
				for (int i = 0; i < count; i++) {
					int week = (w + i) % 7;
					if (week >= 0) {
						weeks.add(mWeeksString[week + 1]);
					}
				}
				mDayPicker.setSecondDisplayedValues(weeks.toArray(new String[count]));
			} else {
				Calendar cal = Calendar.getInstance();
				int day = mDayPicker.getMinValue();
				int max = mDayPicker.getMaxValue();
				int count = max - day + 1;
				List<String> weeks = new ArrayList<String>();
				
				cal.set(mYear, mMonth - 1, day);
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so w is 0 for Sunday. E.g.
				// in month 2 of the first year the list starts at day 17; if that is a Wednesday,
				// w is 3 and the labels are entries 4, 5, 6, 7, 1 and so on of mWeeksString.
				int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
				for (int i = 0; i < count; i++) {
					int week = (w + i) % 7;
					weeks.add(mWeeksString[week + 1]);
				}
				mDayPicker.setSecondDisplayedValues(weeks.toArray(new String[count]));
			}
		} else {
			// With week info off, the second labels are cleared so no weekday text remains.
			mDayPicker.setSecondDisplayedValues(null);
		}
	}

	
	public int getYear() {
		return mYear;
	}

	
	/**
	 * Returns the 1-based month, unlike the 0-based month passed to init and updateDate and given
	 * to the listener.
	 */
	public int getMonth() {
		return mMonth;
	}

	
	public int getDayOfMonth() {
		return mDay;
	}

	
	public boolean isLunarCalendar() {
		return mIsLunarCalendar;
	}

	
	/**
	 * Reports the date in the current mode, with the month made 0-based again; does nothing
	 * without a listener.
	 */
	final void notifyDateChanged() {
		if (mOnDateChangedListener != null) {
			mOnDateChangedListener.onDateChanged(this, mYear,
					mMonth - 1, mDay, mIsLunarCalendar);
		}
	}

	
	/**
	 * Asks each of the three pickers to complete its typed input.
	 */
	void completeLunarPickersInputText() {
		mYearPicker.completeInputText();
		mMonthPicker.completeInputText();
		mDayPicker.completeInputText();
	}
	
	/**
	 * Reads the country from the resource configuration's locale; CN and TW count as Chinese
	 * locales, which enables lunar mode.
	 */
	private boolean isUsingChineseLocal() {
		String country = getContext().getResources().getConfiguration().locale.getCountry();
		return "CN".equals(country) || "TW".equals(country);
	}

	
	/**
	 * Receives the month 0-based, and lunar values when isLunarCalendar is true.
	 */
	public static interface OnDateChangedListener {
		public void onDateChanged(LunarCalendarPicker view, int year,
				int monthOfYear, int dayOfMonth, boolean isLunarCalendar);
	}

	
	/**
	 * Carries the picker's date, with its 1-based month, and the mode across state saving.
	 */
	static class SavedState extends BaseSavedState {
		private final int mYear;

		private final int mMonth;

		private final int mDay;
		
		private final boolean mIsLunarCalendar;

		public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		private SavedState(Parcelable superState, int year, int month, int day,
				boolean isLunarCalendar) {
			super(superState);
			mYear = year;
			mMonth = month;
			mDay = day;
			mIsLunarCalendar = isLunarCalendar;
		}

		/**
		 * Reads the values in the same order writeToParcel writes them; the mode is stored as an
		 * int, 1 for lunar.
		 */
		SavedState(Parcel in) {
			super(in);
			mYear = in.readInt();
			mMonth = in.readInt();
			mDay = in.readInt();
			mIsLunarCalendar	= (in.readInt() != 0);
		}

		public int getYear() {
			return mYear;
		}

		
		public int getMonth() {
			return mMonth;
		}

		
		public int getDay() {
			return mDay;
		}

		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(mYear);
			dest.writeInt(mMonth);
			dest.writeInt(mDay);
			dest.writeInt((mIsLunarCalendar ? 1 : 0));
		}
	}
}
