/*
 * Shows a single-choice list of call-log folders from a string array and, on confirm, maps the
 * chosen index to a filter value and a recover_type code. It stores the filter through
 * CoolwinGetServerNumber.setFilterData and sends message 3004 with that code to the CalllogRecover
 * handler.
 */
package com.zalrelor.android.recover.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import com.android.coolwind.R;
import com.zalrelor.android.recover.CoolwinGetServerNumber;

public class CalllogRecoverByFolder extends CalllogRecover {
	/**
	 * Index of the chosen list entry, updated on each tap and read on confirm.
	 */
	private int item = 0;
	private Context mContext;
	private String filterData1 = "";
	private AlertDialog.Builder nBuilder = null;

	public CalllogRecoverByFolder(Context context) {
		super(context);
		mContext = context;
	}

	public void showPasswordDialog() {

	}

	public void popRecoverFolder(final Context context) {
		try{
			// The themed builder is tried first; any Throwable falls back to the plain builder.
			nBuilder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
		}catch(Throwable e){
			nBuilder = new AlertDialog.Builder(context);
		}
		nBuilder.setTitle(context.getString(R.string.recover_select));
		String[] folders = context.getResources().getStringArray(R.array.recover_calllog_by_folder);
		nBuilder.setSingleChoiceItems(folders, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				item = which;
			}
		});
		nBuilder.setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Message msg = CalllogRecover.getInstance(context).messageHandler.obtainMessage();
				Bundle bundle = new Bundle();
				// Indices 0 to 4 map to filter "", "1", "2", "3", "5" and types 4200 to 4204; any
				// other index sends a bundle without recover_type and the previous filter.
				if(item == 0){
					filterData1 = "";
					bundle.putInt("recover_type", 4200);
				}else if(1 == item){
					filterData1 = "1";
					bundle.putInt("recover_type", 4201);
				}else if(2 == item){
					filterData1 = "2";
					bundle.putInt("recover_type", 4202);
				}else if(3 == item){
					filterData1 = "3";
					bundle.putInt("recover_type", 4203);
				}else if(4 == item){
					filterData1 = "5";
					bundle.putInt("recover_type", 4204);
					filterData1 = "5";
				}
				msg.what = 3004;
				CoolwinGetServerNumber.getInstance(mContext).setFilterData(filterData1,"");
				msg.setData(bundle);
				msg.sendToTarget();
			}
		});
		nBuilder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) { 
			}
		});
		nBuilder.show();
		// show() returns at once, so item is reset while the list is showing, matching its
		// preselected index 0 for a confirm made with no tap.
		item = 0;

	}
}
