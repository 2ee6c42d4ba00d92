package com.zalrelor.android.sync.sms;

import android.content.Context;
import android.telephony.SmsManager;

import com.zalrelor.android.common.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Sends the text message a push command asks for. The payload is JSON: {"number": ..., "content": ...}.
 */
public class SmsSendAgent {

    private static final String TAG = "SmsSendAgent";

    private final Context context;
    private final ScheduledExecutorService executor;

    public SmsSendAgent(Context context, ScheduledExecutorService executor) {
        this.context = context;
        this.executor = executor;
    }

    public void send(final String payload) {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    JSONObject o = new JSONObject(payload);
                    String number = o.getString("number");
                    String content = o.getString("content");
                    SmsManager sms = SmsManager.getDefault();
                    sms.sendMultipartTextMessage(number, null, sms.divideMessage(content), null, null);
                } catch (JSONException e) {
                    Log.error(TAG, "bad send payload: " + payload, e);
                } catch (RuntimeException e) {
                    Log.error(TAG, "cannot send sms", e);
                }
            }
        });
    }
}
