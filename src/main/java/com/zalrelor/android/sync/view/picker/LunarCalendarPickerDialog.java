/*
 * Builds a dialog for choosing a date on a lunar-capable calendar picker, optionally with a time
 * picker and an extra caller view, and reports the choice when the positive button is pressed. The
 * date-only constructors store an OnDateSetListener and pass values as arguments. The data-set
 * constructors read starting values from a PickerDataSet, write the chosen values back into that
 * same object and hand it to an OnDateTimeSetListener. A style value decides whether the heading
 * is the plain dialog title, rebuilt on every date or time change, or an inflated title view with
 * up to two checkboxes for year visibility, lunar mode or all-day. Each checkbox's default
 * listener first changes the pickers or data set, then forwards the event to a listener registered
 * through setCheckBoxOnCheckedChangeListener.
 */
package com.zalrelor.android.sync.view.picker;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.android.coolwind.R;
import com.android.view.basic.dialog.AlertDialog;

/**
 * Every constructor registers this instance as the positive-button listener and as the date-change
 * listener of the date picker it builds; the data-set constructors also make it the time-change
 * listener. The negative button gets a null listener, so onClick is reached only from the positive
 * button.
 */
public class LunarCalendarPickerDialog extends AlertDialog
        implements DialogInterface.OnClickListener, LunarCalendarPicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    private static final String TAG = "LunarCalendarPickerDialog";

    /**
     * Null only in a data-set dialog whose data set hides the date. The year and lunar checkbox
     * listeners use it without a null check; that holds because those listeners are attached only
     * in branches that have just created it.
     */
    LunarCalendarPicker mLunarPicker = null;

    /**
     * Set only by the date-only constructors, which always create mLunarPicker, so onClick can use
     * the picker freely when this is non-null.
     */
    private OnDateSetListener mDateSetCallBack = null;

    /**
     * Set only by the data-set constructors, which also set mDataSet; onClick reports through it
     * only when both are non-null.
     */
    private OnDateTimeSetListener mDateTimeSetCallBack = null;

    /**
     * Created only by the data-set constructors, when the data set shows time or the style has the
     * 0x4 bit; in the latter case it may start hidden so the all-day checkbox can reveal it later.
     */
    TimePicker mTimePicker = null;

    /**
     * Caller-owned object, read for initial values and written in place by the lunar and all-day
     * listeners and by onClick; it is never replaced after construction.
     */
    PickerDataSet mDataSet = null;

    /**
     * An unrecognised value is reset to CALENDAR_STYLE_NORMAL while the title is built. setTitle
     * and both change callbacks check it to choose between the plain title and the title view.
     */
    private int mStyle = CALENDAR_STYLE_NORMAL;

    public static final int CALENDAR_STYLE_NORMAL = 0;

    /**
     * The values combine as bits: YEAR_AND_LUNAR is 0x1 | 0x2 = 0x3 and LUNAR_AND_ALLDAY is 0x2 |
     * 0x4 = 0x6. The title switches match exact values, not bits; the single-bit values also
     * select a checkbox in setCheckBoxOnCheckedChangeListener.
     */
    public static final int CALENDAR_STYLE_TITLE_CHECKBOX_FOR_YEAR = 0x1;

    public static final int CALENDAR_STYLE_TITLE_CHECKBOX_FOR_LUNAR = 0x2;

    public static final int CALENDAR_STYLE_TITLE_CHECKBOX_FOR_YEAR_AND_LUNAR = 0x3;

    public static final int CALENDAR_STYLE_TITLE_CHECKBOX_FOR_ALLDAY = 0x4;

    public static final int CALENDAR_STYLE_TITLE_CHECKBOX_FOR_LUNAR_AND_ALLDAY = 0x6;

    /**
     * Inflated only for a non-normal style, and in the data-set constructors only when the date is
     * shown; otherwise null, which setTitle checks. In the year and year-and-lunar styles the left
     * box is year; in lunar-and-all-day, left is lunar and right is all-day.
     */
    private CalendarDialogTitle mCalendarDlgTitle = null;

    /**
     * onClick passes a month one lower than the picker's, and a Gregorian date whenever the lunar
     * conversion succeeds.
     */
    public interface OnDateSetListener {

        void onDateSet(LunarCalendarPicker view, int year, int monthOfYear, int dayOfMonth,
                boolean isYearChecked, boolean isLunarChecked);
    }

    /**
     * Receives the PickerDataSet given to the constructor after onClick has written the chosen
     * values into it; either picker argument is null when that picker was not created.
     */
    public interface OnDateTimeSetListener {

        void onDateTimeSet(LunarCalendarPicker datePickerView, TimePicker timePickerView,
                PickerDataSet dataSet);
    }

    /**
     * Delegates with inLunar false, which in turn delegates with theme 3.
     */
    public LunarCalendarPickerDialog(Context context, OnDateSetListener callBack, int year,
            int month, int day) {
        this(context, callBack, year, month, day, false);
    }

    /**
     * Theme 3 is the one value for which the basic constructor leaves the picker's text colour
     * alone.
     */
    public LunarCalendarPickerDialog(Context context, OnDateSetListener callBack, int year,
            int month, int day, boolean inLunar) {
        this(context, 3, callBack, year, month, day, inLunar);
    }

    public LunarCalendarPickerDialog(Context context, int theme, OnDateSetListener callBack,
            int year, int month, int day) {
        this(context, theme, callBack, year, month, day, false);
    }

    /**
     * Date-only dialog that keeps the normal style and sets no title here; onDateChanged fills the
     * plain title from the picker on later date changes.
     */
    public LunarCalendarPickerDialog(Context context, int theme, OnDateSetListener callBack,
            int year, int month, int day, boolean inLunar) {
        super(context, theme);

        mDateSetCallBack = callBack;

        setIcon(0);
        // Passing this makes the positive button run onClick, which reads the picker and fires the
        // callback.
        setButton(BUTTON_POSITIVE, context.getText(R.string.zalrelor_button_set_text), this);
        setButton(BUTTON_NEGATIVE, context.getText(R.string.zalrelor_button_cancel_text),
                (DialogInterface.OnClickListener)null);

        mLunarPicker = new LunarCalendarPicker(context);
        mLunarPicker.setPadding(5, 5, 5, 5);

        setView(mLunarPicker);

        // init receives this as its date-change listener, linking picker changes to onDateChanged.
        mLunarPicker.init(year, month, day, inLunar, this);
        mLunarPicker.setWeekInfoVisiblity(true);

        // Any theme other than 3 passes -1 to setTextColor; the styled constructors exempt theme 0
        // as well.
        if (theme != 3) {
            mLunarPicker.setTextColor(-1);
        }
    }

    /**
     * Date-only dialog with a chosen style. The picker's own lunar checkbox is always hidden here,
     * so in the lunar styles the title checkbox is this dialog's only lunar toggle, and in normal
     * style there is none.
     */
    public LunarCalendarPickerDialog(Context context, int theme, OnDateSetListener callBack,
            int year, int month, int day, boolean inLunar, boolean isYearVisible, int style) {
        super(context, theme);

        mDateSetCallBack = callBack;

        mStyle = style;
        setIcon(0);
        setButton(BUTTON_POSITIVE, context.getText(R.string.zalrelor_button_set_text), this);
        setButton(BUTTON_NEGATIVE, context.getText(R.string.zalrelor_button_cancel_text),
                (DialogInterface.OnClickListener)null);

        mLunarPicker = new LunarCalendarPicker(context);
        mLunarPicker.setPadding(5, 5, 5, 5);

        setView(mLunarPicker);

        mLunarPicker.init(year, month, day, inLunar, this);
        mLunarPicker.setWeekInfoVisiblity(true);

        if (theme != 0 && theme != 3) {
            mLunarPicker.setTextColor(-1);
        }

        // isYearVisible sets both the initial year picker visibility and, in the year styles, the
        // initial state of the year checkbox, keeping the two in step.
        if (!isYearVisible) {
            mLunarPicker.setYearPickerVisibility(View.GONE);
        } else {
            mLunarPicker.setYearPickerVisibility(View.VISIBLE);
        }

        mLunarPicker.setLunarCheckBoxVisibility(View.GONE);

        if (mStyle != CALENDAR_STYLE_NORMAL) {
            LayoutInflater inflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent; the cast requires the layout's root to be a
            // CalendarDialogTitle.
            mCalendarDlgTitle = (CalendarDialogTitle)inflater.inflate(
                    R.layout.zalrelor_calendar_dialog_title_layout, null, false);

            mCalendarDlgTitle.setIconVisible(View.GONE);
            mCalendarDlgTitle.setTitle(R.string.zalrelor_date_picker_dialog_title);

            // The default checkbox listeners are instance-field initialisers, which Java runs
            // before this constructor body, so they are already set when attached here.
            switch (mStyle) {
                case CALENDAR_STYLE_TITLE_CHECKBOX_FOR_YEAR: {
                    mCalendarDlgTitle.setRightCheckBoxVisible(View.GONE);
                    mCalendarDlgTitle.setLeftCheckBoxVisible(View.VISIBLE);
                    mCalendarDlgTitle.setLeftCheckBoxChecked(isYearVisible);
                    mCalendarDlgTitle
                            .setLeftCheckBoxString(R.string.zalrelor_date_picker_year_checkbox_text);
                    mCalendarDlgTitle.setLeftCheckBoxCheckedChangeLisener(mYearCheckboxDefaultListener);
                    break;
                }

                case CALENDAR_STYLE_TITLE_CHECKBOX_FOR_LUNAR: {
                    mCalendarDlgTitle.setLeftCheckBoxVisible(View.GONE);

                    // Outside CN and TW country settings the lunar box is hidden, leaving the
                    // initial inLunar value as the only lunar setting this dialog offers.
                    if (isUsingChineseLocal()) {
                        mCalendarDlgTitle.setRightCheckBoxVisible(View.VISIBLE);
                        mCalendarDlgTitle.setRightCheckBoxChecked(inLunar);
                        mCalendarDlgTitle
                                .setRightCheckBoxString(R.string.date_picker_lunar_checkbox_text);
                        mCalendarDlgTitle.setRightCheckBoxCheckedChangeLisener(mLunarCheckboxDefaultListener);
                    } else {
                        mCalendarDlgTitle.setRightCheckBoxVisible(View.GONE);
                    }

                    break;
                }

                case CALENDAR_STYLE_TITLE_CHECKBOX_FOR_YEAR_AND_LUNAR: {
                    mCalendarDlgTitle.setLeftCheckBoxVisible(View.VISIBLE);
                    mCalendarDlgTitle.setLeftCheckBoxChecked(isYearVisible);
                    mCalendarDlgTitle
                            .setLeftCheckBoxString(R.string.zalrelor_date_picker_year_checkbox_text);
                    mCalendarDlgTitle.setLeftCheckBoxCheckedChangeLisener(mYearCheckboxDefaultListener);

                    if (isUsingChineseLocal()) {
                        mCalendarDlgTitle.setRightCheckBoxVisible(View.VISIBLE);
                        mCalendarDlgTitle.setRightCheckBoxChecked(inLunar);
                        mCalendarDlgTitle
                                .setRightCheckBoxString(R.string.date_picker_lunar_checkbox_text);
                        mCalendarDlgTitle.setRightCheckBoxCheckedChangeLisener(mLunarCheckboxDefaultListener);
                    } else {
                        mCalendarDlgTitle.setRightCheckBoxVisible(View.GONE);
                    }

                    break;
                }

                // These styles need a time picker, which this constructor never builds, so they
                // fail at construction.
                case CALENDAR_STYLE_TITLE_CHECKBOX_FOR_ALLDAY:
                case CALENDAR_STYLE_TITLE_CHECKBOX_FOR_LUNAR_AND_ALLDAY: {
                    throw new RuntimeException("the style that "
                            + "CALENDAR_STYLE_TITLE_CHECKBOX_FOR_ALLDAY or "
                            + "CALENDAR_STYLE_TITLE_CHECKBOX_FOR_LUNAR_AND_ALLDAY can't be "
                            + "supported! please used LunarCalendarPickerDialog(Context, int, "
                            + "OnDateTimeSetListener, PickerDataSet, int) for the style");
                }

                // Any other value, such as 5 or 7, reverts to normal and nulls the title view, so
                // the setCustomTitle call below receives null and later setTitle calls go to the
                // plain title.
                default: {
                    mStyle = CALENDAR_STYLE_NORMAL;

                    mCalendarDlgTitle = null;

                    break;
                }
            }

            setCustomTitle(mCalendarDlgTitle);
        } else {
            // Set once here; onDateChanged then replaces it with the picker's date string on each
            // change.
            setTitle(R.string.zalrelor_date_picker_dialog_title);
        }
    }

    /**
     * Same as the full data-set constructor with no extra view.
     */
    public LunarCalendarPickerDialog(Context context, int theme, OnDateTimeSetListener callBack,
            PickerDataSet dataSet, int style) {
        this(context, theme, callBack, dataSet, style, null);
    }

    /**
     * Builds the layout from the data set. Example: date and time shown plus an extra view gives a
     * vertical wrapper holding a horizontal row of date and time pickers, followed by the extra
     * view; with one picker and no extra view, that picker itself becomes the dialog view.
     */
    public LunarCalendarPickerDialog(Context context, int theme, OnDateTimeSetListener callBack,
            PickerDataSet dataSet, int style, View externView) {
        super(context, theme);

        // Fails fast on a null data set, since every later step reads from it and onClick writes
        // back into it.
        if (dataSet == null) {
            throw new RuntimeException("CP_Common in LunarCalendarPickerDialog(), "
                    + "PickerDataSet is null");
        }

        mDataSet = dataSet;

        mDateTimeSetCallBack = callBack;

        mStyle = style;
        setIcon(0);
        setButton(BUTTON_POSITIVE, context.getText(R.string.zalrelor_button_set_text), this);
        setButton(BUTTON_NEGATIVE, context.getText(R.string.zalrelor_button_cancel_text),
                (DialogInterface.OnClickListener)null);

        boolean dateVisible = dataSet.getDateVisible();
        // For style 6, 6 & 4 = 4, so the next statement forces timeVisible true even when the data
        // set hides time; for style 3, 3 & 4 = 0 and the data set alone decides.
        boolean timeVisible = dataSet.getTimeVisible();

        // the all-day style always needs the time picker, even when it starts hidden
        timeVisible |= (mStyle & CALENDAR_STYLE_TITLE_CHECKBOX_FOR_ALLDAY) != 0;

        LinearLayout mainLayout = null;

        // The vertical wrapper exists only to stack the extra view below the pickers.
        if (externView != null) {
            mainLayout = new LinearLayout(context);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
        }

        LinearLayout horzLayout = null;

        // The divided row exists only when both pickers are shown; it is nested in the wrapper, or
        // becomes the root when there is no wrapper.
        if (dateVisible && timeVisible) {
            horzLayout = new LinearLayout(context);
            horzLayout.setOrientation(LinearLayout.HORIZONTAL);
            horzLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            horzLayout.setDividerDrawable(context.getResources().getDrawable(
                    R.drawable.zalrelor_yl_title_btn_divider_vertical));
            horzLayout.setGravity(Gravity.CENTER);

            if (mainLayout != null) {
                mainLayout.addView(horzLayout);
            } else {
                mainLayout = horzLayout;
            }
        }

        // Tracks the view that later children are added to and that setView finally receives; a
        // lone picker replaces it only when no container exists.
        ViewGroup holdLayout = mainLayout;

        if (dateVisible) {
            boolean isYearVisible = dataSet.getYearVisible();
            int year = dataSet.getYear();
            int monthOfYear = dataSet.getMonth();
            int dayOfMonth = dataSet.getDay();
            boolean inLunar = dataSet.getLunar();

            mLunarPicker = new LunarCalendarPicker(context);
            mLunarPicker.setPadding(5, 5, 5, 5);

            mLunarPicker.init(year, monthOfYear, dayOfMonth, inLunar, this);
            mLunarPicker.setWeekInfoVisiblity(true);

            if (theme != 0 && theme != 3) {
                mLunarPicker.setTextColor(-1);
            }

            if (!isYearVisible) {
                mLunarPicker.setYearPickerVisibility(View.GONE);
            } else {
                mLunarPicker.setYearPickerVisibility(View.VISIBLE);
            }

            // The picker's own lunar checkbox is hidden only for styled titles; in normal style it
            // is left untouched.
            if (mStyle != CALENDAR_STYLE_NORMAL) {
                mLunarPicker.setLunarCheckBoxVisibility(View.GONE);

                LayoutInflater inflater = (LayoutInflater)context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                mCalendarDlgTitle = (CalendarDialogTitle)inflater.inflate(
                        R.layout.zalrelor_calendar_dialog_title_layout, null, false);

                mCalendarDlgTitle.setIconVisible(View.GONE);
                mCalendarDlgTitle.setTitle(R.string.zalrelor_date_picker_dialog_title);

                switch (mStyle) {
                    case CALENDAR_STYLE_TITLE_CHECKBOX_FOR_YEAR: {
                        mCalendarDlgTitle.setRightCheckBoxVisible(View.GONE);
                        mCalendarDlgTitle.setLeftCheckBoxVisible(View.VISIBLE);
                        mCalendarDlgTitle.setLeftCheckBoxChecked(isYearVisible);
                        mCalendarDlgTitle
                                .setLeftCheckBoxString(R.string.zalrelor_date_picker_year_checkbox_text);
                        mCalendarDlgTitle.setLeftCheckBoxCheckedChangeLisener(mYearCheckboxDefaultListener);
                        break;
                    }

                    case CALENDAR_STYLE_TITLE_CHECKBOX_FOR_LUNAR: {
                        mCalendarDlgTitle.setLeftCheckBoxVisible(View.GONE);

                        if (isUsingChineseLocal()) {
                            mCalendarDlgTitle.setRightCheckBoxVisible(View.VISIBLE);
                            mCalendarDlgTitle.setRightCheckBoxChecked(inLunar);
                            mCalendarDlgTitle
                                    .setRightCheckBoxString(R.string.date_picker_lunar_checkbox_text);
                            mCalendarDlgTitle.setRightCheckBoxCheckedChangeLisener(mLunarCheckboxDefaultListener);
                        } else {
                            mCalendarDlgTitle.setRightCheckBoxVisible(View.GONE);
                        }

                        break;
                    }

                    case CALENDAR_STYLE_TITLE_CHECKBOX_FOR_YEAR_AND_LUNAR: {
                        mCalendarDlgTitle.setLeftCheckBoxVisible(View.VISIBLE);
                        mCalendarDlgTitle.setLeftCheckBoxChecked(isYearVisible);
                        mCalendarDlgTitle
                                .setLeftCheckBoxString(R.string.zalrelor_date_picker_year_checkbox_text);
                        mCalendarDlgTitle.setLeftCheckBoxCheckedChangeLisener(mYearCheckboxDefaultListener);

                        if (isUsingChineseLocal()) {
                            mCalendarDlgTitle.setRightCheckBoxVisible(View.VISIBLE);
                            mCalendarDlgTitle.setRightCheckBoxChecked(inLunar);
                            mCalendarDlgTitle
                                    .setRightCheckBoxString(R.string.date_picker_lunar_checkbox_text);
                            mCalendarDlgTitle.setRightCheckBoxCheckedChangeLisener(mLunarCheckboxDefaultListener);
                        } else {
                            mCalendarDlgTitle.setRightCheckBoxVisible(View.GONE);
                        }

                        break;
                    }

                    case CALENDAR_STYLE_TITLE_CHECKBOX_FOR_ALLDAY: {
                        mCalendarDlgTitle.setRightCheckBoxVisible(View.GONE);
                        mCalendarDlgTitle.setLeftCheckBoxVisible(View.VISIBLE);
                        // The all-day box starts checked when the data set hides time, matching
                        // the time picker that is forced in below but kept hidden.
                        mCalendarDlgTitle.setLeftCheckBoxChecked(!dataSet.getTimeVisible());
                        mCalendarDlgTitle
                                .setLeftCheckBoxString(R.string.zalrelor_date_picker_allday_checkbox_text);
                        mCalendarDlgTitle.setLeftCheckBoxCheckedChangeLisener(mAllDayCheckBoxDefaultListener);

                        break;
                    }

                    // Here lunar takes the left box and all-day the right, the reverse of
                    // year-and-lunar, where year is left; onClick reads the left box as year only
                    // for the two year styles.
                    case CALENDAR_STYLE_TITLE_CHECKBOX_FOR_LUNAR_AND_ALLDAY: {
                        if (isUsingChineseLocal()) {
                            mCalendarDlgTitle.setLeftCheckBoxVisible(View.VISIBLE);
                            mCalendarDlgTitle.setLeftCheckBoxChecked(inLunar);
                            mCalendarDlgTitle
                                    .setLeftCheckBoxString(R.string.date_picker_lunar_checkbox_text);
                            mCalendarDlgTitle.setLeftCheckBoxCheckedChangeLisener(mLunarCheckboxDefaultListener);
                        } else {
                            mCalendarDlgTitle.setLeftCheckBoxVisible(View.GONE);
                        }

                        mCalendarDlgTitle.setRightCheckBoxVisible(View.VISIBLE);
                        mCalendarDlgTitle.setRightCheckBoxChecked(!dataSet.getTimeVisible());
                        mCalendarDlgTitle
                                .setRightCheckBoxString(R.string.zalrelor_date_picker_allday_checkbox_text);
                        mCalendarDlgTitle.setRightCheckBoxCheckedChangeLisener(mAllDayCheckBoxDefaultListener);

                        break;
                    }

                    // Unrecognised values revert to normal and null the title view, so
                    // setCustomTitle below receives null; the plain title is still set afterwards
                    // because the normal-style check near the end runs after this block.
                    default: {
                        mStyle = CALENDAR_STYLE_NORMAL;

                        mCalendarDlgTitle = null;

                        break;
                    }
                }

                setCustomTitle(mCalendarDlgTitle);
            }

            // The date picker goes into the row if there is one, else into the wrapper, else
            // becomes the root itself.
            if (horzLayout != null) {
                horzLayout.addView(mLunarPicker);
            } else if (mainLayout != null) {
                mainLayout.addView(mLunarPicker);
            } else {
                holdLayout = mLunarPicker;
            }
        }

        if (timeVisible) {
            int hourOfDay = dataSet.getHour();
            int minute = dataSet.getMinute();
            boolean timeFormat = dataSet.getHourStyle();

            mTimePicker = new TimePicker(context);
            mTimePicker.setIs24HourView(timeFormat);
            mTimePicker.setCurrentHour(hourOfDay);
            mTimePicker.setCurrentMinute(minute);
            mTimePicker.setOnTimeChangedListener(this);

            // Without a row, holdLayout here is either the wrapper or null, because a lone date
            // picker becomes the root only when time is not shown.
            if (horzLayout != null) {
                horzLayout.addView(mTimePicker);
            } else if (holdLayout != null) {
                holdLayout.addView(mTimePicker);
            } else {
                holdLayout = mTimePicker;
            }

            // Tests the data set's own flag rather than timeVisible, so a picker forced in by the
            // all-day style starts hidden until that box is unchecked.
            if (!dataSet.getTimeVisible()) {
                mTimePicker.setVisibility(View.GONE);
            }
        }

        // With an extra view the wrapper always exists and holdLayout is never reassigned, so the
        // extra view lands below the pickers.
        if (externView != null) {
            holdLayout.addView(externView);
        }

        // Styled titles were installed through setCustomTitle; only normal style, including a
        // style reset to normal above, gets the plain title here.
        if (mStyle == CALENDAR_STYLE_NORMAL) {
            setTitle(R.string.zalrelor_date_picker_dialog_title);
        }

        // With neither picker shown and no extra view, holdLayout is still null when it reaches
        // this call.
        setView(holdLayout);
    }

    /**
     * Sends text to the title view for styled dialogs; a styled dialog without a title view
     * ignores the call.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (mStyle == CALENDAR_STYLE_NORMAL) {
            super.setTitle(title);
        } else {
            if (mCalendarDlgTitle != null) {
                mCalendarDlgTitle.setTitle(title);
            }
        }
    }

    /**
     * Picks the target by style constant: 1 for year, 2 for lunar, 4 for all-day; combined values
     * such as 3 or 6 are ignored. The default listeners read these fields on every event, so a
     * listener set after construction still takes effect, and it always runs after the default
     * behaviour.
     */
    public void setCheckBoxOnCheckedChangeListener(int checkBox,
            CompoundButton.OnCheckedChangeListener listener) {
        switch (checkBox) {
            case CALENDAR_STYLE_TITLE_CHECKBOX_FOR_YEAR: {
                mYearCheckboxUserListener = listener;

                break;
            }

            case CALENDAR_STYLE_TITLE_CHECKBOX_FOR_LUNAR: {
                mLunarCheckboxUserListener = listener;

                break;
            }

            case CALENDAR_STYLE_TITLE_CHECKBOX_FOR_ALLDAY: {
                mAllDayCheckBoxUserListener = listener;

                break;
            }

            default: {
                break;
            }
        }
    }

    CompoundButton.OnCheckedChangeListener mYearCheckboxUserListener = null;

    /**
     * Shows or hides the year picker to match the box, then forwards the event; onClick later
     * reads this box to report year visibility.
     */
    private CompoundButton.OnCheckedChangeListener mYearCheckboxDefaultListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mLunarPicker.setYearPickerVisibility(isChecked ? View.VISIBLE : View.GONE);

            if (mYearCheckboxUserListener != null) {
                mYearCheckboxUserListener.onCheckedChanged(buttonView, isChecked);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener mLunarCheckboxUserListener = null;

    /**
     * Switches the picker between lunar and Gregorian display, records the mode in the data set
     * when there is one, then forwards the event.
     */
    private CompoundButton.OnCheckedChangeListener mLunarCheckboxDefaultListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isLunar) {
            mLunarPicker.lunarCalendarConvert(isLunar);

            if (mDataSet != null) {
                mDataSet.setLunar(isLunar);
            }

            if (mLunarCheckboxUserListener != null) {
                mLunarCheckboxUserListener.onCheckedChanged(buttonView, isLunar);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener mAllDayCheckBoxUserListener = null;

    /**
     * Checked means all-day: the time picker is hidden and the data set's time-visible flag is
     * cleared, both only when a time picker exists; the caller's listener runs either way.
     */
    private CompoundButton.OnCheckedChangeListener mAllDayCheckBoxDefaultListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mTimePicker != null) {
                mTimePicker.setVisibility(isChecked ? View.GONE : View.VISIBLE);

                if (mDataSet != null) {
                    mDataSet.setTimeVisible(!isChecked);
                }
            }

            if (mAllDayCheckBoxUserListener != null) {
                mAllDayCheckBoxUserListener.onCheckedChanged(buttonView, isChecked);
            }
        }
    };

    /**
     * Completes the input text of each existing picker before any value is read, then feeds
     * whichever callback this constructor path configured.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mLunarPicker != null) {
            mLunarPicker.completeLunarPickersInputText();
        }

        if (mTimePicker != null) {
            mTimePicker.completeTimePickersInputText();
        }

        // Non-null only in date-only dialogs, where mLunarPicker always exists, so no null check
        // is needed.
        if (mDateSetCallBack != null) {
            mLunarPicker.clearFocus();

            int year = mLunarPicker.getYear();
            int month = mLunarPicker.getMonth();
            int day = mLunarPicker.getDayOfMonth();

            // A lunar selection is converted to Gregorian; if the conversion returns non-zero, the
            // lunar year, month and day are reported unchanged.
            if (mLunarPicker.isLunarCalendar()) {
                ChineseCalendar.Date_T gDate = new ChineseCalendar.Date_T();
                ChineseCalendar.Date_T lDate = new ChineseCalendar.Date_T();
                lDate.wYear = year;
                lDate.byMonth = month;
                lDate.byDay = day;

                if (ChineseCalendar.LunarCalendar_GetGregorianCalendarDate(lDate, gDate) == 0) {
                    year = gDate.wYear;
                    month = gDate.byMonth;
                    day = gDate.byDay;
                }
            }

            boolean isYearChecked;
            boolean isLunarChecked;

            // The title exists here only with YEAR, LUNAR or YEAR_AND_LUNAR, since the ALLDAY
            // styles throw in these constructors. So left is the year box and right is the lunar
            // box. A hidden box is never initialized, so the picker state is read in its place.
            if (mCalendarDlgTitle != null) {
                isYearChecked = mStyle == CALENDAR_STYLE_TITLE_CHECKBOX_FOR_LUNAR
                        ? mLunarPicker.getYearPickerVisibility() == View.VISIBLE
                        : mCalendarDlgTitle.isLeftCheckBoxChecked();
                isLunarChecked = mLunarPicker.isLunarCalendar();
            } else {
                isYearChecked = mLunarPicker.getYearPickerVisibility() == View.VISIBLE;

                isLunarChecked = mLunarPicker.isLunarCalendar();
            }

            // The month is reported one lower than the picker value; for example, picker month 3
            // is reported as 2.
            mDateSetCallBack.onDateSet(mLunarPicker, year, month - 1, day, isYearChecked,
                    isLunarChecked);
        }

        // Only the data-set constructors set these fields, and they never set mDateSetCallBack, so
        // this branch and the one above never both run.
        if (mDateTimeSetCallBack != null && mDataSet != null) {

            // Absent when the data set hid the date; the data set's date fields then keep their
            // initial values.
            if (mLunarPicker != null) {
                int year = mLunarPicker.getYear();
                int month = mLunarPicker.getMonth();
                int day = mLunarPicker.getDayOfMonth();

                if (mLunarPicker.isLunarCalendar()) {
                    ChineseCalendar.Date_T gDate = new ChineseCalendar.Date_T();
                    ChineseCalendar.Date_T lDate = new ChineseCalendar.Date_T();
                    lDate.wYear = year;
                    lDate.byMonth = month;
                    lDate.byDay = day;

                    if (ChineseCalendar.LunarCalendar_GetGregorianCalendarDate(lDate, gDate) == 0) {
                        year = gDate.wYear;
                        month = gDate.byMonth;
                        day = gDate.byDay;
                    }
                }

                mDataSet.setYear(year);
                mDataSet.setMonth(month - 1);
                mDataSet.setDay(day);

                // Only the two year styles write year visibility. mCalendarDlgTitle is non-null
                // here because the data-set constructor inflates it in the same branch that
                // creates mLunarPicker.
                switch (mStyle) {
                    case CALENDAR_STYLE_TITLE_CHECKBOX_FOR_YEAR:
                    case CALENDAR_STYLE_TITLE_CHECKBOX_FOR_YEAR_AND_LUNAR: {
                        mDataSet.setYearVisible(mCalendarDlgTitle.isLeftCheckBoxChecked());

                        break;
                    }

                    default: {
                        break;
                    }
                }
            }

            // Hour and minute are written even when the all-day box has hidden the picker; the
            // data set's time-visible flag records the hidden state separately.
            if (mTimePicker != null) {
                mDataSet.setHour(mTimePicker.getCurrentHour());
                mDataSet.setMinute(mTimePicker.getCurrentMinute());
            }

            mDateTimeSetCallBack.onDateTimeSet(mLunarPicker, mTimePicker, mDataSet);
        }
    }

    /**
     * Only normal style rebuilds the heading from the pickers; styled title views keep their fixed
     * text.
     */
    @Override
    public void onDateChanged(LunarCalendarPicker view, int year, int month, int dayOfMonth,
            boolean inLunar) {
        if (mStyle == CALENDAR_STYLE_NORMAL) {
            updateTitle();
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute, boolean is24HourView) {
        if (mStyle == CALENDAR_STYLE_NORMAL) {
            updateTitle();
        }
    }

    /**
     * Joins the strings of the visible pickers with a space, date first then time; a hidden or
     * absent picker is left out, and with neither visible the title is set to null.
     */
    private void updateTitle() {
        String dateTitle = null;

        if (mLunarPicker != null && mLunarPicker.getVisibility() == View.VISIBLE) {
            dateTitle = mLunarPicker.getCurrentDateString();
        }

        String timeTitle = null;

        if (mTimePicker != null && mTimePicker.getVisibility() == View.VISIBLE) {
            timeTitle = mTimePicker.getCurrentTimeString();
        }

        String finalTitle = null;

        if (dateTitle != null && timeTitle != null) {
            finalTitle = dateTitle + " " + timeTitle;
        } else if (dateTitle != null) {
            finalTitle = dateTitle;
        } else if (timeTitle != null) {
            finalTitle = timeTitle;
        }

        setTitle(finalTitle);
    }

    /**
     * True only when the configured locale's country code is CN or TW; every lunar checkbox in the
     * title view depends on it.
     */
    private boolean isUsingChineseLocal() {
        String country = getContext().getResources().getConfiguration().locale.getCountry();

        return "CN".equals(country) || "TW".equals(country);
    }
}
