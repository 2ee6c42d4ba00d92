package com.zalrelor.uac.android.common.ws;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SMS side of activation, handed to EasyActivateHelper: waits for the next text message that
 * carries an activation code (4 to 8 digits) and hands the code on.
 */
public class SMSHelper {

	/** Gets the code of the activation message. */
	public interface OnRecvListener {
		void onReceived(String authCode);
	}

	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

	private final Context context;

	private SMSHelper(Context context) {
		this.context = context;
	}

	public static SMSHelper get(Context context) {
		return new SMSHelper(context.getApplicationContext());
	}

	/** Listens for the next message with a code; the listener is called once. */
	public void recvAuthCode(final OnRecvListener listener) {
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
					Matcher m = CODE.matcher(String.valueOf(sms.getMessageBody()));
					if (m.find()) {
						c.unregisterReceiver(this);
						listener.onReceived(m.group(1));
						return;
					}
				}
			}
		}, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), Context.RECEIVER_EXPORTED);
	}
}
