/*
 * Asks for a phone number in a dialog and checks it before a call-record recovery request is made.
 * An empty field or a number rejected by isTelNumber posts 1010 or 1008 to numberHandler, which
 * shows a toast, and the dialog stays open. A valid number sends message 3004 to the
 * CalllogRecover handler, stores the number as the filter through
 * CoolwinGetServerNumber.setFilterData and closes the dialog.
 */
package com.zalrelor.android.recover.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zalrelor.android.recover.CoolwinGetServerNumber;

public class CalllogRecoverByNumber extends CalllogRecover {

	/**
	 * Bound after the dialog is built; the button listeners only read it at click time, once it is
	 * set.
	 */
	private EditText telNumbe = null;
	private AlertDialog telNumberDlg = null;
	private Context mContext;

	public CalllogRecoverByNumber(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Built without a Looper argument, so it runs on the thread that constructs this object; 1010
	 * and 1008 each show a short toast (duration 0).
	 */
	public Handler numberHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1010:
				Toast.makeText(mContext, mContext.getString(R.string.high_recover_input_telenumber), 0).show();
				break;
			case 1008:
				Toast.makeText(mContext, mContext.getString(R.string.invalid_phonenumber), 0).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Builds the number dialog, themed if possible, and shows it through popUpDialog.
	 */
	public void showRecoverByTel(){
		View telNumberView = LayoutInflater.from(mContext).inflate(
				R.layout.sync_recover_by_tel, null);
		try{
			telNumberDlg = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT)
			.setTitle(mContext.getString(R.string.cancelrecovertip))
			.setView(telNumberView)
			.setPositiveButton(
					mContext.getString(R.string.ensure),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int whichButton) {
							// Text is read again for each check, so an empty field gives 1010 and
							// a non-empty field that fails isTelNumber gives 1008.
							if(!TextUtils.isEmpty(telNumbe.getText().toString())){	
								if(isTelNumber(telNumbe.getText().toString())){
									Message msg = CalllogRecover.getInstance(mContext).messageHandler.obtainMessage();
									// Unlike the folder and date dialogs, this message carries no
									// bundle, so there is no recover_type.
									msg.what = 3004;
									msg.sendToTarget();
									CoolwinGetServerNumber.getInstance(mContext).setFilterData(telNumbe.getText().toString(),"");
									telNumberDlg.dismiss();
								}else{
									Message msg = numberHandler.obtainMessage();
									msg.what = 1008;
									msg.sendToTarget();
								}
							}else{
								Message msg = numberHandler.obtainMessage();
								msg.what = 1010;
								msg.sendToTarget();
							}	
						}
					})
			.setNegativeButton(mContext.getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,	int whichButton) {
					telNumberDlg.dismiss();
				}
			}).create();
		}catch(Throwable e){
			
			// Fallback when the themed builder throws, with the same validation and buttons as
			// above.
			telNumberDlg = new AlertDialog.Builder(mContext)
			.setTitle(mContext.getString(R.string.cancelrecovertip))
			.setView(telNumberView)
			.setPositiveButton(
					mContext.getString(R.string.ensure),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int whichButton) {
							if(!TextUtils.isEmpty(telNumbe.getText().toString())){	
								if(isTelNumber(telNumbe.getText().toString())){
									Message msg = CalllogRecover.getInstance(mContext).messageHandler.obtainMessage();
									msg.what = 3004;
									msg.sendToTarget();
									CoolwinGetServerNumber.getInstance(mContext).setFilterData(telNumbe.getText().toString(),"");
									telNumberDlg.dismiss();
								}else{
									Message msg = numberHandler.obtainMessage();
									msg.what = 1008;
									msg.sendToTarget();
								}
							}else{
								Message msg = numberHandler.obtainMessage();
								msg.what = 1010;
								msg.sendToTarget();
							}	
						}
					})
			.setNegativeButton(mContext.getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,	int whichButton) {
					telNumberDlg.dismiss();
				}
			}).create();
		
		}
		telNumbe = (EditText) telNumberView.findViewById(R.id.telNumber);
		popUpDialog(telNumberDlg);
		
	}
	
	public void showPasswordDialog() {
		
	}

}
