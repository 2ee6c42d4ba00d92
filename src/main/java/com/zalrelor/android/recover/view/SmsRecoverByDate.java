/*
 * Shows a dialog in which the user picks a begin and an end day for SMS recovery, then turns that
 * pair into a millisecond range and passes it on. choiceTime inflates the layout and builds the
 * dialog. It wires two read-only text fields to two DatePickerDialogs, whose listeners write into
 * the beginDateAndTime and endDateAndTime calendars, and shows the dialog last through
 * popUpDialog. On confirm, a begin later than the end posts code 1007 to dateTimeHandler, which
 * shows an error toast. Otherwise the range is stored with CoolwinGetServerNumber.setFilterData,
 * and message 3002 with recover_type 4004 goes to the messageHandler of
 * SmsRecover.getInstance(context). The calendars, pickers and filter strings are fields shared by
 * these callbacks, so choiceTime must run before any of them fires.
 */
package com.zalrelor.android.recover.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.recover.CoolwinGetServerNumber;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SmsRecoverByDate extends SmsRecover {
    private Context mContext = null;
    private AlertDialog timeDlg;
    private EditText beginTimeText;
    private EditText endTimeText;
    /**
     * Both calendars are created in choiceTime, and the pickers later change only their year,
     * month and day, so each keeps the time of day at which it was created.
     */
    private Calendar beginDateAndTime = null;
    private Calendar endDateAndTime = null;
    private DatePickerDialog.OnDateSetListener beginDateListener = null;
    private DatePickerDialog.OnDateSetListener endDateListener = null;
    /**
     * Assigned near the end of choiceTime; the touch listeners call both pickers, so both must
     * exist before the dialog is shown.
     */
    private DatePickerDialog beginDatePicker = null;
    private DatePickerDialog endDatePicker = null;
    /**
     * Filter bounds as epoch-millisecond strings, or "0" for a time not after the epoch; they keep
     * their value across confirms, so a failed parse passes on whatever the previous confirm
     * stored.
     */
    private String filterData1 = "";
    private String filterData2 = "";

    public SmsRecoverByDate(Context context) {
        super(context);
        mContext = context;
    }

    public void showPasswordDialog() {
    }

    /**
     * Builds and shows the date-range dialog; each call replaces the dialog, calendars, listeners
     * and pickers, so every call starts again from the default range of one month ago through now.
     */
    public void choiceTime(final Context context) {
        // Display format for the two text fields, captured by both date listeners and also used
        // for the initial text.
        final SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        LayoutInflater inflater = LayoutInflater.from(context);
        View timeView = inflater.inflate(R.layout.sync_recover_by_time, null);
        // The themed two-argument Builder is tried first; if constructing it throws, the catch
        // builds the same dialog with the default theme and identical listeners, so a change to
        // one branch must be copied to the other.
        try {
            timeDlg = new AlertDialog.Builder(context,
                    android.app.AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(context.getString(R.string.recoversms))
                    .setView(timeView)
                    .setPositiveButton(context.getString(R.string.ensure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Compares full instants, not just days; picking the same day
                                    // for both still passes because beginDateAndTime was created a
                                    // moment before endDateAndTime and the pickers leave the time
                                    // of day untouched.
                                    if (beginDateAndTime.getTime().after(
                                            endDateAndTime.getTime())) {
                                        // Error path: dateTimeHandler turns code 1007 into a
                                        // toast, and no filter is stored and nothing is sent to
                                        // messageHandler.
                                        Message msg = dateTimeHandler
                                                .obtainMessage();
                                        msg.what = 1007;
                                        msg.sendToTarget();
                                    } else {
                                        Message msg = SmsRecover.getInstance(
                                                context).messageHandler
                                                .obtainMessage();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("recover_type", 4004);
                                        Date begin = beginDateAndTime.getTime();
                                        // Moves the field itself to the next day to form an
                                        // exclusive upper bound; e.g. an end of day D at 15:30
                                        // becomes day D+1 at 15:30.
                                        endDateAndTime.add(Calendar.DAY_OF_YEAR,
                                                +1);
                                        Date end = endDateAndTime.getTime();
                                        Long begintime = begin.getTime();
                                        Long endtime = end.getTime();
                                        SimpleDateFormat simpleData = new SimpleDateFormat(
                                                "yyyyMMdd");
                                        // Filter range: start of the begin day up to one second before the day after the end day
                                        try {
                                            // Formatting to yyyyMMdd and parsing back drops the
                                            // time of day and leaves local midnight; e.g. a begin
                                            // of day D at 15:30 becomes day D at 00:00.
                                            if (begintime > 0) {
                                                Date beginTimeDate = simpleData
                                                        .parse(simpleData
                                                                .format(begin));
                                                filterData1 = Long
                                                        .toString(beginTimeDate
                                                                .getTime());
                                            } else {
                                                filterData1 = "0";
                                            }
                                            if (endtime > 0) {
                                                Date endTimeDate = simpleData
                                                        .parse(simpleData
                                                                .format(end));
                                                // Midnight of the following day minus 1000 ms; for
                                                // the example above, D+1 at 00:00 becomes day D at
                                                // 23:59:59, so the whole end day is covered.
                                                filterData2 = Long
                                                        .toString(endTimeDate
                                                                .getTime() - 1000);
                                            } else {
                                                filterData2 = "0";
                                            }
                                        } catch (ParseException e) {
                                            // After a parse failure the failed field keeps its
                                            // earlier value, and the code still goes on to store
                                            // the filter and send the message.
                                            e.printStackTrace();
                                        }
                                        // The range is stored before message 3002 is posted; the
                                        // bundle itself carries only recover_type 4004, not the
                                        // range.
                                        CoolwinGetServerNumber.getInstance(
                                                mContext).setFilterData(
                                                filterData1, filterData2);
                                        msg.what = 3002;
                                        msg.setData(bundle);
                                        msg.sendToTarget();
                                        timeDlg.dismiss();
                                    }
                                }
                            })
                    .setNegativeButton(context.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    timeDlg.dismiss();
                                }
                            }).create();
        } catch (Throwable e) {
            // Fallback dialog for when the themed Builder throws; its listeners repeat the themed
            // ones step for step.
            timeDlg = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.recoversms))
                    .setView(timeView)
                    .setPositiveButton(context.getString(R.string.ensure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    if (beginDateAndTime.getTime().after(
                                            endDateAndTime.getTime())) {
                                        Message msg = dateTimeHandler
                                                .obtainMessage();
                                        msg.what = 1007;
                                        msg.sendToTarget();
                                    } else {
                                        Message msg = SmsRecover.getInstance(
                                                context).messageHandler
                                                .obtainMessage();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("recover_type", 4004);
                                        Date begin = beginDateAndTime.getTime();
                                        endDateAndTime.add(Calendar.DAY_OF_YEAR,
                                                +1);
                                        Date end = endDateAndTime.getTime();
                                        Long begintime = begin.getTime();
                                        Long endtime = end.getTime();
                                        SimpleDateFormat simpleData = new SimpleDateFormat(
                                                "yyyyMMdd");
                                        try {
                                            if (begintime > 0) {
                                                Date beginTimeDate = simpleData
                                                        .parse(simpleData
                                                                .format(begin));
                                                filterData1 = Long
                                                        .toString(beginTimeDate
                                                                .getTime());
                                            } else {
                                                filterData1 = "0";
                                            }
                                            if (endtime > 0) {
                                                Date endTimeDate = simpleData
                                                        .parse(simpleData
                                                                .format(end));
                                                filterData2 = Long
                                                        .toString(endTimeDate
                                                                .getTime() - 1000);
                                            } else {
                                                filterData2 = "0";
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        CoolwinGetServerNumber.getInstance(
                                                mContext).setFilterData(
                                                filterData1, filterData2);
                                        msg.what = 3002;
                                        msg.setData(bundle);
                                        msg.sendToTarget();
                                        timeDlg.dismiss();
                                    }
                                }
                            })
                    .setNegativeButton(context.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    timeDlg.dismiss();
                                }
                            }).create();
        }

        // The fields and calendars are set up after create(); this is fine because the button
        // listeners read them only when clicked.
        beginTimeText = (EditText) timeView.findViewById(R.id.timebegin);
        endTimeText = (EditText) timeView.findViewById(R.id.timeend);
        // Both calendars start at the current moment; the begin calendar is moved back a month
        // further down.
        beginDateAndTime = Calendar.getInstance(Locale.CHINA);
        endDateAndTime = Calendar.getInstance(Locale.CHINA);
        // Copies the picked day into beginDateAndTime and shows it in the begin field; monthOfYear
        // is zero-based, which is what Calendar.MONTH expects.
        beginDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                beginDateAndTime.set(Calendar.YEAR, year);
                beginDateAndTime.set(Calendar.MONTH, monthOfYear);
                beginDateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                beginTimeText.setText(date.format(beginDateAndTime.getTime()));
            }
        };

        endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                    int dayOfMonth) {
                endDateAndTime.set(Calendar.YEAR, year);
                endDateAndTime.set(Calendar.MONTH, monthOfYear);
                endDateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                endTimeText.setText(date.format(endDateAndTime.getTime()));
            }
        };

        // Every touch event on the field hides the end picker and shows the begin picker;
        // returning false lets the field handle the touch too.
        beginTimeText.setOnTouchListener(new android.view.View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                endDatePicker.hide();
                beginDatePicker.show();
                return false;
            }
        });

        endTimeText.setOnTouchListener(new android.view.View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                beginDatePicker.hide();
                endDatePicker.show();
                return false;
            }
        });

        // Default range: begin one month before today and end today, both at the current time of
        // day.
        beginDateAndTime.add(Calendar.MONTH, -1);
        beginTimeText.setText(date.format(beginDateAndTime.getTime()));
        // TYPE_NULL keeps the soft keyboard from editing the field, so its text changes only
        // through the pickers.
        beginTimeText.setInputType(InputType.TYPE_NULL);
        endTimeText.setText(date.format(endDateAndTime.getTime()));
        endTimeText.setInputType(InputType.TYPE_NULL);

        // Each picker opens at its calendar's day as it is at this point; later changes to the
        // calendar are not pushed back into the picker.
        beginDatePicker = new DatePickerDialog(mContext, beginDateListener,
                beginDateAndTime.get(Calendar.YEAR),
                beginDateAndTime.get(Calendar.MONTH),
                beginDateAndTime.get(Calendar.DAY_OF_MONTH));
        endDatePicker = new DatePickerDialog(mContext, endDateListener,
                endDateAndTime.get(Calendar.YEAR),
                endDateAndTime.get(Calendar.MONTH),
                endDateAndTime.get(Calendar.DAY_OF_MONTH));
        // Shown last, once both pickers exist, because touching either field calls into both
        // pickers.
        popUpDialog(timeDlg);
    }

    /**
     * Created during construction, so it handles messages on the Looper of the constructing
     * thread; only code 1007 has an effect.
     */
    public Handler dateTimeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1007:
                Toast.makeText(
                        mContext,
                        mContext.getString(R.string.begintime_is_error),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };
}
