/*
 * Shows a dialog with begin and end date fields for recovering call records by date, defaulting to
 * the month ending today. Touching either field opens its date picker, whose callback writes the
 * chosen day into a shared Calendar and the field text. On confirm, the two Calendars are turned
 * into millisecond filter strings, handed to CoolwinGetServerNumber.setFilterData, and a 3004
 * message with recover_type 4008 goes to the CalllogRecover handler. A begin date after the end
 * date posts 1007 to this class's handler instead, which only shows a toast. choiceTime must run
 * before any listener fires, since it creates the calendars and pickers.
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

public class CalllogRecoverByDate extends CalllogRecover {

	/**
	 * Read-only date fields in the inflated layout, bound in choiceTime and updated by the
	 * date-set listeners.
	 */
	private EditText beginTimeText = null;
	private EditText endTimeText = null;
	private Context mContext;
	private AlertDialog timeDlg = null;
	/**
	 * Shared between the pickers' listeners, which set year, month and day, and the confirm
	 * button, which reads them; the time of day stays at the moment choiceTime ran.
	 */
	private Calendar beginDateAndTime = null;
	private Calendar endDateAndTime = null;
	private DatePickerDialog.OnDateSetListener beginDateListener =null;
	private DatePickerDialog.OnDateSetListener endDateListener =null;
	private DatePickerDialog beginDatePicker = null;
	private DatePickerDialog endDatePicker = null;
	/**
	 * Millisecond strings built on confirm: range start, and range end as the last second of the
	 * end day.
	 */
	private String filterData1 = "";
	private String filterData2 = "";

	public CalllogRecoverByDate(Context context) {
		super(context);
		mContext = context;
	}

    /**
     * Built without a Looper argument, so it runs on the thread that constructs this object; its
     * only real case, 1007, shows a short toast (duration 0).
     */
    public Handler dateTimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1007:
				Toast.makeText(mContext, mContext.getString(R.string.begintime_is_error), 0).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Builds the dialog, wires the fields to two DatePickerDialogs, sets a one-month default range
	 * and shows it through popUpDialog.
	 */
	public void choiceTime(final Context context) {
		
		final SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		View timeView = LayoutInflater.from(context).inflate(
				R.layout.sync_recover_by_time, null);
		// If the themed two-argument builder throws anything, the catch builds the same dialog
		// with the plain builder, so both branches must be kept in step.
		try{
			  timeDlg = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT)
	            .setTitle(context.getString(R.string.recovercallrecord))
	            .setView(timeView)
	            .setPositiveButton(context.getString(R.string.ensure), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	            			// Compares full instants, so two equal days always pass, because both
	            			// calendars share the same time of day.
	            			if(beginDateAndTime.getTime().after(endDateAndTime.getTime())){
        						Message msg = dateTimeHandler.obtainMessage();
        						msg.what = 1007;
        						msg.sendToTarget();
                			}else{
                				Message msg = CalllogRecover.getInstance(context).messageHandler.obtainMessage();
                				Bundle bundle = new Bundle();
    							bundle.putInt("recover_type", 4008);
    							Date begin = beginDateAndTime.getTime();
    							// Changes endDateAndTime itself, so the stored end moves one day
    							// later after a confirm.
    							endDateAndTime.add(Calendar.DAY_OF_YEAR, 1);
    							Date end = endDateAndTime.getTime();
    							//数据结束时间必须加一天
    							Long beginTime = begin.getTime();
        						Long endTime = end.getTime();
        						// Formatting to yyyyMMdd and parsing back drops the time of day,
        						// leaving midnight at the start of that day in the default time
        						// zone.
        						SimpleDateFormat simpleData = new SimpleDateFormat("yyyyMMdd");
        						try{
        							if(beginTime>0){
        								Date beginTimeDate = simpleData.parse(simpleData.format(begin));
        								filterData1 =Long.toString(beginTimeDate.getTime());
        							} else{
        								filterData1 = "0";
        							}
        							if(endTime>0){
        								Date endTimeDate = simpleData.parse(simpleData.format(end));
        								// Example: end day D picked at 15:30 becomes D+1 15:30, is
        								// truncated to D+1 00:00:00, and 1000 ms less gives D
        								// 23:59:59, so the whole end day is included.
        								filterData2 =Long.toString(endTimeDate.getTime()-1000L);
        							}else{
        								filterData2 = "0";
        							}
        						}catch (ParseException e){
        							e.printStackTrace();
        						}
								// The filter is stored before the 3004 message is sent, and the
								// dialog closes only on this valid path; on 1007 it is dismissed
								// only by the button itself.
								CoolwinGetServerNumber.getInstance(mContext).setFilterData(filterData1,filterData2);
								msg.what = 3004;
								msg.setData(bundle);
								msg.sendToTarget();
								timeDlg.dismiss();
                			}
	                }

	            })
	            .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
						timeDlg.dismiss();
	                }
	            })
	            .create();
			   
		  }catch(Throwable e1){
				// Same buttons and confirm logic as the themed branch, differing only in the
				// builder's theme.
				timeDlg = new AlertDialog.Builder(context)
				            .setTitle(context.getString(R.string.recovercallrecord))
				            .setView(timeView)
				            .setPositiveButton(context.getString(R.string.ensure), new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int whichButton) {
										if(beginDateAndTime.getTime().after(endDateAndTime.getTime())){
			        						Message msg = dateTimeHandler.obtainMessage();
			        						msg.what = 1007;
			        						msg.sendToTarget();
			                			}else{
			                				Message msg = CalllogRecover.getInstance(context).messageHandler.obtainMessage();
			                				Bundle bundle = new Bundle();
			    							bundle.putInt("recover_type", 4008);
			    							Date begin = beginDateAndTime.getTime();
			    							endDateAndTime.add(Calendar.DAY_OF_YEAR, 1);
			    							Date end = endDateAndTime.getTime();
			    							//数据结束时间必须加一天
			    							Long beginTime = begin.getTime();
			        						Long endTime = end.getTime();
			        						SimpleDateFormat simpleData = new SimpleDateFormat("yyyyMMdd");
			        						try{
			        							if(beginTime>0){
			        								Date beginTimeDate = simpleData.parse(simpleData.format(begin));
			        								filterData1 =Long.toString(beginTimeDate.getTime());
			        							} else{
			        								filterData1 = "0";
			        							}
			        							if(endTime>0){
			        								Date endTimeDate = simpleData.parse(simpleData.format(end));
			        								filterData2 =Long.toString(endTimeDate.getTime()-1000L);
			        							}else{
			        								filterData2 = "0";
			        							}
			        						}catch (ParseException e){
			        							e.printStackTrace();
			        						}
											CoolwinGetServerNumber.getInstance(mContext).setFilterData(filterData1,filterData2);
											msg.what = 3004;
											msg.setData(bundle);
											msg.sendToTarget();
											timeDlg.dismiss();
			                			}
					                }

				            })
				            .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int whichButton) {
											timeDlg.dismiss();
					                }
				            })
				            .create();
			  }
		
		beginTimeText = (EditText) timeView.findViewById(R.id.timebegin);
		endTimeText = (EditText) timeView.findViewById(R.id.timeend);
		// Both start at the current instant; begin is moved back one month below.
		beginDateAndTime=Calendar.getInstance(Locale.CHINA);
		endDateAndTime=Calendar.getInstance(Locale.CHINA);
		beginDateListener  =new DatePickerDialog.OnDateSetListener() {
			   @Override
			   public void onDateSet(DatePicker view, int year, int monthOfYear,
			     int dayOfMonth) {
			    beginDateAndTime.set(Calendar.YEAR, year);
			    beginDateAndTime.set(Calendar.MONTH, monthOfYear);
			    beginDateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			    // Writes the picked day into the field as yyyy-MM-dd.
			    beginTimeText.setText(date.format(beginDateAndTime.getTime()));
			   }
		};
		
	    endDateListener  =new DatePickerDialog.OnDateSetListener() {
			   @Override
			   public void onDateSet(DatePicker view, int year, int monthOfYear,
			     int dayOfMonth) {
				endDateAndTime.set(Calendar.YEAR, year);
				endDateAndTime.set(Calendar.MONTH, monthOfYear);
				endDateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				endTimeText.setText(date.format(endDateAndTime.getTime()));
			   }
		};
		
		// Each field hides the other picker before showing its own, so only one picker is up at a
		// time; the pickers are created further down, before the dialog is shown.
		View.OnTouchListener beginTimeTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				endDatePicker.hide();
				beginDatePicker.show();
				// Returning false lets the EditText go on handling the touch as usual.
				return false;
			}
		};
		View.OnTouchListener endTimeTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				beginDatePicker.hide();
				endDatePicker.show();
				return false;
			}
		};
		beginTimeText.setOnTouchListener(beginTimeTouchListener);
		endTimeText.setOnTouchListener(endTimeTouchListener);
		
		//默认时间段为：一月以内
		beginDateAndTime.add(Calendar.MONTH, -1);
		// Default range is one month back from today up to today.
		beginTimeText.setText(date.format(beginDateAndTime.getTime()));
		// TYPE_NULL keeps the soft keyboard away, so dates change only through the pickers.
		beginTimeText.setInputType(InputType.TYPE_NULL);
		endTimeText.setText(date.format(endDateAndTime.getTime()));
		endTimeText.setInputType(InputType.TYPE_NULL);
		// Each picker opens on the current value of its Calendar, so the defaults set above are
		// preselected.
		beginDatePicker = new DatePickerDialog(mContext,
		        beginDateListener,
		        beginDateAndTime.get(Calendar.YEAR), 
		        beginDateAndTime.get(Calendar.MONTH),
		        beginDateAndTime.get(Calendar.DAY_OF_MONTH));
		endDatePicker = new DatePickerDialog(mContext,
		        endDateListener,
		        endDateAndTime.get(Calendar.YEAR), 
		        endDateAndTime.get(Calendar.MONTH),
		        endDateAndTime.get(Calendar.DAY_OF_MONTH));
		popUpDialog(timeDlg);
		
	}
	
	
	public void showPasswordDialog() {
		
	}

}
