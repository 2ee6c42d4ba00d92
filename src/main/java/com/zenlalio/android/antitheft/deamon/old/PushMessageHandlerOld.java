/*
 * Receives a push message type and its content, parses the content with PushContentParser and
 * turns each recognised result into a broadcast intent. handlerPushMessage is the entry point: it
 * rejects null or empty input, acts only on the LOCATION_TAG type, and passes to execute each
 * PushContentBean that has both a data type and a command id. execute picks a branch by exact
 * match of the data type against the com.zalrelor.location constants. It sends either a
 * photo-action intent carrying PhotoDeviceId and ResultType, or a location-action intent carrying
 * locationDeviceId. Nothing is returned; results leave only through sendBroadcast and the log.
 */
package com.zenlalio.android.antitheft.deamon.old;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.push.PushContentBean;
import com.zenlalio.android.antitheft.deamon.push.PushContentParser;

import java.util.HashMap;

public class PushMessageHandlerOld {
    /**
     * The only message type that is acted on; it is compared ignoring case, so "rcc" matches as
     * well as "RCC".
     */
    private static final String LOCATION_TAG = "RCC";

    private static final String TAG = "PushMessageHandler";

    /**
     * Overwritten at the start of every handlerPushMessage call, before the null check, so it can
     * end up holding null; execute uses its own parameter of the same name, which hides this
     * field.
     */
    private Context mContext;

    /**
     * Data-type values are compared case-sensitively in execute, which has branches for six of
     * them; any other data type, including the trace ones, is only logged at the top of execute
     * and produces no broadcast.
     */
    public static final String DISPLAYTOTEXT = "com.zalrelor.location.displaytotext";

    public static final String ERASERESULT = "com.zalrelor.location.eraseresult";

    public static final String LOCATIONRESULT = "com.zalrelor.location.uploadlocation";

    public static final String REPORTVERIFYGUARD = "com.zalrelor.location.verifyguard";

    public static final String RINGRESULT = "com.zalrelor.location.ringresult";

    public static final String SETRACEFREQUENCERESULT = "com.zalrelor.location.setrate";

    public static final String SETTRACESTATUSRESULT = "com.zalrelor.location.tracestatus";

    public static final String UPLOADPHOTO = "com.zalrelor.location.uploadphoto";

    public static final String SETTRACESTATUS = "SetTraceStatus";

    public static final String SETTRACEFREQUENCE = "SetRate";

    public void handlerPushMessage(Context context, String msgType, String content) {
        Log.i(TAG, "PushMessageHandler handlerPushMessage() >>onStart Handle<<");
        mContext = context;
        // context is tested only here; a null content passes this check and is stopped by
        // TextUtils.isEmpty below, which treats null as empty.
        if (context == null || msgType == null) {
            Log.e(TAG, "PushMessageHandler handlerPushMessage() someOne is null-->context="
                    + context + " bizName =" + msgType);
            return;
        }

        Log.i(TAG, "PushMessageHandler handlerPushMessage()-->msgType = " + msgType + "content = "
                + content);

        if (TextUtils.isEmpty(msgType) || TextUtils.isEmpty(content)) {
            Log.e(TAG, "PushMessageHandler handlerPushMessage() someOne is empty --> msgType = "
                    + msgType + " content = " + content);
            return;
        }

        // For example msgType "RCC" with a non-empty content goes on to parsing, while any other
        // type is only logged at debug level.
        if (msgType.equalsIgnoreCase(LOCATION_TAG)) {
            PushContentParser pushContentParser = new PushContentParser();
            PushContentBean pushContentBean = pushContentParser.parser(content);
            // A null result from the parser ends handling silently, with no log line of its own.
            if (pushContentBean != null) {
                String dataType = pushContentBean.getDataType();
                String commandId = pushContentBean.getCommandId();
                // A push missing either field is logged and dropped here, so execute is only
                // reached with both present.
                if (TextUtils.isEmpty(dataType) || TextUtils.isEmpty(commandId)) {
                    Log
                            .e(
                                    TAG,
                                    "PushMessageHandler handlerPushMessage() someOne is empty --> dataType = "
                                            + dataType + " commandId = " + commandId);
                } else {
                    execute(context, pushContentBean);
                }
            }
        } else {
            Log.d(TAG, "PushMessageHandler handlerPushMessage()-->msgType=" + msgType);
        }
    }

    private void execute(Context mContext, PushContentBean pushContentBean) {
        String dataType = pushContentBean.getDataType();
        String commandId = pushContentBean.getCommandId();
        pushContentBean.getDataId();
        Log.i(TAG, "PushMessageHandler execute()-->dataType " + dataType + " commandId = "
                + commandId);

        if (TextUtils.isEmpty(dataType) || TextUtils.isEmpty(commandId)) {
            Log.e(TAG, "PushMessageHandler execute()-->dataType or commandId is empty");
            return;
        } else {
            String text = "";
            // Stays -1 only on paths that put no ResultType on an intent; every photo-action
            // branch overwrites it with 17 or 18 before it is sent.
            int mResultType = -1;

            // The display-text, erase, verify-guard and ring branches build identical intents with
            // ResultType 18, so a receiver cannot tell these four results apart by the intent
            // alone.
            if (DISPLAYTOTEXT.equals(dataType)) {
                Log.e(TAG, "hava new UnreadMessage");
                mResultType = 18;
                text = pushContentBean.getText();
                Intent intent = new Intent("com.zenlalio.android.photo.action");
                Log.i(TAG, "deviceId:" + text + ";ResultType:" + mResultType);
                // The push text is sent under the PhotoDeviceId key, and the log labels it
                // deviceId.
                intent.putExtra("PhotoDeviceId", text);
                intent.putExtra("ResultType", mResultType);
                mContext.sendBroadcast(intent);
            } else if (ERASERESULT.equals(dataType)) {
                Log.e(TAG, "hava new UnreadMessage");
                mResultType = 18;
                text = pushContentBean.getText();
                Intent intent = new Intent("com.zenlalio.android.photo.action");
                Log.i(TAG, "deviceId:" + text + ";ResultType:" + mResultType);
                intent.putExtra("PhotoDeviceId", text);
                intent.putExtra("ResultType", mResultType);
                mContext.sendBroadcast(intent);
            } else if (LOCATIONRESULT.equals(dataType)) {
                text = pushContentBean.getText();
                HashMap<String, String> textMap = new HashMap<String, String>();
                Log.e(TAG, "LOCATIONRESULT");
                // Unlike the other branches, this uses a different action string and carries only
                // locationDeviceId, with no ResultType extra.
                Intent intent = new Intent("com.zenlalio.android.loaction.action");
                intent.putExtra("locationDeviceId", text);
                mContext.sendBroadcast(intent);
            } else if (REPORTVERIFYGUARD.equals(dataType)) {
                Log.e(TAG, "hava new UnreadMessage");
                mResultType = 18;
                text = pushContentBean.getText();
                Intent intent = new Intent("com.zenlalio.android.photo.action");
                Log.i(TAG, "deviceId:" + text + ";ResultType:" + mResultType);
                intent.putExtra("PhotoDeviceId", text);
                intent.putExtra("ResultType", mResultType);
                mContext.sendBroadcast(intent);
            } else if (RINGRESULT.equals(dataType)) {
                Log.e(TAG, "hava new UnreadMessage");
                mResultType = 18;
                text = pushContentBean.getText();
                Intent intent = new Intent("com.zenlalio.android.photo.action");
                Log.i(TAG, "deviceId:" + text + ";ResultType:" + mResultType);
                intent.putExtra("PhotoDeviceId", text);
                intent.putExtra("ResultType", mResultType);
                mContext.sendBroadcast(intent);
            } else if (UPLOADPHOTO.equals(dataType)) {
                Log.e(TAG, "hava new UnreadMessage");
                // 17 is the one value that marks a photo upload apart from the 18 used by the
                // other photo-action branches.
                mResultType = 17;
                text = pushContentBean.getText();
                Intent intent = new Intent("com.zenlalio.android.photo.action");
                Log.i(TAG, "deviceId:" + text + ";ResultType:" + mResultType);
                intent.putExtra("PhotoDeviceId", text);
                intent.putExtra("ResultType", mResultType);
                mContext.sendBroadcast(intent);
            }
        }
    }
}
