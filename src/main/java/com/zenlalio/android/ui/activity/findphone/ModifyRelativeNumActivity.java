/*
 * Shows the stored guard number for the find-phone feature, lets the user change it, and sends
 * that number a help text message. onCreate loads guard info through GuardBusiness, shows
 * mGuardNum1 and inflates one dialog view that both dialog types reuse. onClick opens type 1,
 * which edits the number and can fill it from a contact picker through onActivityResult, or type
 * 2, which confirms sending an SMS. The type 1 positive button validates the number, then replaces
 * the stored contact and message; the type 2 positive button re-reads the stored number and passes
 * it to sendSMS with text from getSmsContant.
 */
package com.zenlalio.android.ui.activity.findphone;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.coolwind.R;
import com.zenlalio.android.antitheft.deamon.dialog.AlertDialog;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.relative.GuardBusiness;
import com.zenlalio.android.antitheft.util.AlertDialogCallback;

import java.util.ArrayList;

public class ModifyRelativeNumActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "ModifyRelativeNumActivity";
	/**
	 * Intent action that starts the single-contact picker in launchLocalContact.
	 */
	public static String SELECT_SINGLE_CONTACT = "com.zenlalio.android.contacts.action.SELECTSINGLECONTACTS";
	/**
	 * Extras key that onActivityResult reads the picked phone number from.
	 */
	public static final String KEY_DEFAULT_TEL= "defaultTel";
	Context mContext;
	TextView relativeNum = null;
	// Sent sms num
	int SMSnum = 0;
	/**
	 * Actions wrapped in the PendingIntents that sendSMS hands to SmsManager as sent and delivered
	 * callbacks.
	 */
	private String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	private String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	/**
	 * Inflated once in onCreate and shared by both dialog types, so the edit field, tip and button
	 * below all belong to it.
	 */
	View dialogView = null;
	// Relative number Text
	EditText dialogEditText = null;
	
	TextView dialogTextViewTip = null;
	Button	dialogModifyButton = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.security_find_phone_relative_friends_num_modify);
		setActionBarTitle(R.string.security_title_find_phone_setting);
		mContext = getApplicationContext();
		relativeNum = (TextView) findViewById(R.id.security_realtive_bind_num_modify);
		//read saved guard number
				GuardBusiness.readGuardInfo(mContext);
				// Shows mGuardNum1 as loaded by the readGuardInfo call just above.
				relativeNum.setText(GuardBusiness.mGuardNum1);
		
		
		// Inflated with a null parent, so it has no parent until a dialog adds it.
		dialogView = LayoutInflater.from(mContext).inflate(R.layout.security_find_phone_relative_num_modify, null);
		dialogTextViewTip = (TextView) dialogView.findViewById(R.id.security_find_phone_relative_tomodify_tip);
		
		
		dialogModifyButton = (Button) dialogView.findViewById(R.id.security_find_phone_relative_tomodify);
		
		dialogEditText = (EditText) dialogView.findViewById(R.id.security_relative_num_tomodify);
	}

	@Override
	public void onClick(View v) {
		// The modify view opens dialog type 1 (edit number) and the confirm view opens type 2
		// (send SMS); other views are ignored.
		if(R.id.security_relative_num_modify == v.getId()){
			showpassCheckDialog(1);
		}else if(R.id.security_find_phone_relative_confirm == v.getId()){
			showpassCheckDialog(2);
		}	
	}
	
	/**
	 * dialogType selects both the dialog's content in onDialogStyle and the action in
	 * onPositiveButton: 1 saves a new number, 2 sends the SMS.
	 */
	final void showpassCheckDialog(final int dialogType) {
		showAntitheftDialog(1, R.string.security_ensure, R.string.security_cancel,R.string.security_find_phone_sign_guard_local_tip,new AlertDialogCallback(){
			@Override
			public void onDialogStyle(AlertDialog.Builder builder){
				// This section is shown for type 1 and hidden for type 2, while the tip text does
				// the reverse.
				View layout = dialogView.findViewById(R.id.security_relative_modify_realtivielayout);
				// the shared view leaves the dialog shown before, so a dialog can take it again
				if (dialogView.getParent() != null) {
					((ViewGroup) dialogView.getParent()).removeView(dialogView);
				}
				
					if(1 == dialogType)
					{
						dialogTextViewTip.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
						dialogEditText.setHint(R.string.security_find_phone_relative_phone_hint1);
						
						//Start local contact UI
						dialogModifyButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								launchLocalContact();
							}
						});
						builder.setTitle(R.string.security_find_phone_relative_phone_title);
						builder.setView(dialogView,dialogEditText);
					}
					else if(2 == dialogType)
					{
						dialogTextViewTip.setText(R.string.security_find_phone_relative_sms_tip);
						dialogTextViewTip.setVisibility(View.VISIBLE);
						layout.setVisibility(View.GONE);
						
						builder.setTitle(R.string.security_find_phone_relative_sms_tip1);
						builder.setView(dialogView);
					}
					

				
				
			}
			@Override
			public void onPositiveButton(){
				if(1 == dialogType)
				{
					
					String relativeNum = dialogEditText.getText().toString();
					// A number is saved only if GuardBusiness.isPhoneNumberValidate accepts it and
					// it is not empty.
					if(GuardBusiness.isPhoneNumberValidate(relativeNum) && !TextUtils.isEmpty(relativeNum) && relativeNum != null)
					{
						//read saved guard number
						GuardBusiness.readGuardInfo(mContext);
						// is guard opened
						GuardBusiness.isGuardOpen();
						
						// Clears the stored guard info before writing, so the new number replaces
						// the old contact, with empty values for the other two fields, and the
						// guard SMS text is stored again from resources.
						GuardBusiness.clearGuardInfo(mContext);						
						GuardBusiness.writeGuardContact(relativeNum, "", "", mContext);
						GuardBusiness.writeGuardContent(mContext.getResources().getString(R.string.security_find_phone_relative_guard_sms), mContext);
						ModifyRelativeNumActivity.this.relativeNum.setText(relativeNum);
					}
					else
					{
						// Reopens the edit dialog on bad input; the shared edit field keeps the
						// rejected text because nothing clears it.
						showpassCheckDialog(1);
						Toast.makeText(mContext, R.string.security_find_phone_relative_phone_toast, Toast.LENGTH_SHORT).show();
					}
					
										
				}
				else if(2 == dialogType)
				{
					// Resetting to 0 lets sendSMS send once for this confirmation.
					SMSnum = 0;
					//send sms
					//read saved guard number
					GuardBusiness.readGuardInfo(mContext);
					// Sends to the stored number, not the edit field's text; nothing is sent if
					// that number fails validation.
					if(GuardBusiness.isPhoneNumberValidate(GuardBusiness.mGuardNum1))
					{
						sendSMS(GuardBusiness.mGuardNum1, getSmsContant());
					}
				}
				
			}
			@Override
			public void onNegativeButton() {
				// Dismisses only a dialog that exists and is still showing.
				if(baseDialog != null && baseDialog.isShowing()) {
					baseDialog.dismiss();
				}
			
			}
			@Override
			public void onKeyReturn() {
				if(baseDialog != null && baseDialog.isShowing()) {
					baseDialog.dismiss();
				}
				
			}
		
		});
	}
	
	/**
	 * launch Local contact UI
	 */
	final void launchLocalContact() {
		//Start Default contact UI 
		try {
			// Request code 1 is what onActivityResult matches; a failure to start the picker is
			// only logged.
			startActivityForResult(new Intent(SELECT_SINGLE_CONTACT), 1);
		} catch (Exception e) {
			Log.e(TAG, "start activity exception, ", e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes and cancelled results.
		if(1 == requestCode && resultCode == RESULT_OK)
		{
			Bundle contactNum = data.getExtras();
			String displayPhoneNum = contactNum.getString(KEY_DEFAULT_TEL);
			// Strips every non-digit, e.g. "+44 12345 678901" becomes "4412345678901"; at 13
			// digits that is cut to the last 11, "12345678901".
			String finalPhoneNum = displayPhoneNum.replaceAll("\\D", "");
			
			// keep only the last 11 digits
			if(finalPhoneNum.length() > 11)
				  finalPhoneNum = finalPhoneNum.trim().substring(finalPhoneNum.length()-11,finalPhoneNum.length());
			
			// Only fills the edit field; the number is stored only when the dialog's positive
			// button passes validation.
			dialogEditText.setText(finalPhoneNum);

		}
		
	}

	/**
	 * Sends the content to the guard number, only while SMSnum is 0.
	 * @param guardNumber number to send to
	 * @param content message text
	 */
	final void sendSMS(String guardNumber,String content) {
		// Sends only while SMSnum is 0. Text over 70 characters is split by divideMessage and sent
		// as a multipart message, with the same sent intent for every part and no delivery
		// intents.
		if(SMSnum == 0)
		{
			PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT_SMS_ACTION), 0);
			PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED_SMS_ACTION), 0);
			SmsManager sms = SmsManager.getDefault();
			if (content.length() > 70) {
				ArrayList<String> msgs = sms.divideMessage(content);
				ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
				for (int i = 0; i < msgs.size(); i++) {
					sentIntents.add(sentPI);
				}
				sms.sendMultipartTextMessage(guardNumber, null, msgs, sentIntents, null);
			} else {
				sms.sendTextMessage(guardNumber, null, content, sentPI, deliveredPI);
			}
		}
		// Increments even when nothing was sent, so later calls do nothing until SMSnum is reset
		// to 0.
		SMSnum ++;
	}
	
	
	final String getSmsContant() {
		// Joins nine string resources in a fixed order to make the message body.
		StringBuffer sb = new StringBuffer(mContext.getResources().getString(R.string.security_find_phone_guard_help4));
		sb.append(mContext.getResources().getString(R.string.security_find_phone_guard_help5))
		.append(mContext.getResources().getString(R.string.security_find_phone_guard_help5_1))
		.append(mContext.getResources().getString(R.string.security_find_phone_guard_help5_2))
		.append(mContext.getResources().getString(R.string.security_find_phone_guard_help5_3))
		.append(mContext.getResources().getString(R.string.security_find_phone_guard_help5_4))
		.append(mContext.getResources().getString(R.string.security_find_phone_guard_help5_5))
		.append(mContext.getResources().getString(R.string.security_find_phone_guard_help5_6))
		.append(mContext.getResources().getString(R.string.security_find_phone_guard_help5_7));
		
		return sb.toString();
	}
}
