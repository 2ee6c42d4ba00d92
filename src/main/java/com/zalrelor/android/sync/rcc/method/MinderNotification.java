/*
 * Posts and removes a single ongoing notification that opens the prompt activity when tapped.
 * getInstance lazily creates one shared instance holding the first non-null context and its
 * NotificationManager. notifyStatus builds the notification and posts it under NOTIFICATION_ID,
 * and cancel removes the notification with that same ID. Because the ID is fixed, repeated
 * notifyStatus calls replace the notification already shown rather than adding another.
 */
package com.zalrelor.android.sync.rcc.method;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrelor.android.common.utils.CDataDefine;
import com.gallavio.android.AndroidLocalization;
import com.gallavio.android.App;
import com.gallavio.util.Log;

public class MinderNotification {

    private static MinderNotification mSingleMinderNotification =  null;
    private static final int NOTIFICATION_ID = 0x820;
    private Context mContext = null;
    private NotificationManager mNotifierManager = null;

    private MinderNotification(Context context) {
        mContext = context;
        mNotifierManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A null context returns null and creates nothing; once the instance exists, later context
     * arguments are ignored.
     */
    public static MinderNotification getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (mSingleMinderNotification == null) {
            mSingleMinderNotification = new MinderNotification(context);
        }
        return mSingleMinderNotification;
    }

    public void notifyStatus() {
        if (mContext == null || mNotifierManager == null) {
            return;
        }
        Notification notification = new Notification();
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away, and FLAG_AUTO_CANCEL
        // removes it when the user taps it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();
        notification.icon = App.getInstance().getAppInitializer(mContext).getLocalization().getDrawable("logo");
        String cPromptActivity = "com.zalrelor.android.findphone.view.PromptActivity";
        // The activity class is resolved by name at run time; if it cannot be found, nothing is
        // posted.
        Class<?> className = CDataDefine.getClassByName(cPromptActivity);
        if (className == null) {
            Log.error("MinderNotification", "PromptActivity, className == null");
            return;
        }
        Intent notifyIntent = new Intent();
        notifyIntent.setClass(mContext, className);
        // SINGLE_TOP reuses the activity if it is already on top instead of stacking another copy.
        // FLAG_UPDATE_CURRENT keeps the same pending intent for request code 1 but refreshes its
        // contents.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent  = PendingIntent.getActivity(mContext, 1, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(mContext,
                AndroidLocalization.getInstance(mContext).getLanguage("devicelocalizer_notification_title"),
                AndroidLocalization.getInstance(mContext).getLanguage("devicelocalizer_notification_content"),
                contentIntent);
        mNotifierManager.notify(NOTIFICATION_ID, notification);
    }

    public void cancel() {
        if (mNotifierManager == null) {
            return;
        }
        mNotifierManager.cancel(NOTIFICATION_ID);
    }
}
