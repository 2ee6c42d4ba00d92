/*
 * Shows and cancels one ongoing warning notification, held by a lazily created process-wide
 * instance. notifyStatus builds the notification from icon and string resources that
 * ResourceJarUtil looks up by name. Tapping it opens the activity registered for the
 * PromptActivity action, and cancel removes it by the same fixed ID.
 */
package com.zenlalio.android.antitheft.deamon.method;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenlalio.android.antitheft.deamon.util.ResourceJarUtil;

public class MinderNotification
{
  /**
   * Shared by notifyStatus and cancel, so a repeated notifyStatus replaces the shown notification
   * and cancel removes it.
   */
  private static final int NOTIFICATION_ID = 8320;
  private static MinderNotification mSingleMinderNotification;
  private Context mContext;
  private NotificationManager mNotifierManager;

  private MinderNotification(Context context)
  {
    this.mContext = context;
    this.mNotifierManager = ((NotificationManager)this.mContext.getSystemService("notification"));
  }

  /**
   * Returns null for a null context. Otherwise the context from the first call is kept, and later
   * calls ignore their argument.
   */
  public static MinderNotification getInstance(Context context)
  {
    if (context == null)
      return null;
    if (mSingleMinderNotification == null)
      mSingleMinderNotification = new MinderNotification(context);
    return mSingleMinderNotification;
  }

  public void cancel()
  {
    if (this.mNotifierManager != null)
      this.mNotifierManager.cancel(NOTIFICATION_ID);
  }

  public void notifyStatus()
  {
    if ((this.mContext == null) || (this.mNotifierManager == null))
      return;
    // The same by-name lookup supplies the icon and the ticker text shown when the notification is
    // posted.
    Notification notification = new Notification(ResourceJarUtil.getIdByName(this.mContext, "drawable", "security_find_phone_coolaccount_icon"), this.mContext.getString(ResourceJarUtil.getIdByName(this.mContext, "string", "security_devicelocalizer_message_warning")), System.currentTimeMillis());
    // FLAG_ONGOING_EVENT marks the notification as ongoing, so the user cannot swipe it away.
    notification.flags = (Notification.FLAG_ONGOING_EVENT | notification.flags);
    // FLAG_AUTO_CANCEL removes it when the user taps it.
    notification.flags = (Notification.FLAG_AUTO_CANCEL | notification.flags);
    notification.when = System.currentTimeMillis();
    notification.icon = ResourceJarUtil.getIdByName(this.mContext, "drawable", "security_find_phone_coolaccount_icon");
    Intent intent = new Intent();
    intent.setAction("com.zenlalio.android.deamon.PromptActivity");
    intent.setFlags(0x30000000);
    // FLAG_UPDATE_CURRENT makes a repeated notify reuse request code 1 and update the existing
    // intent.
    PendingIntent pendingIntent = PendingIntent.getActivity(this.mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    // Title and text come from resources looked up by name. The pending intent opens the prompt on
    // tap, and auto-cancel then clears the notification.
    notification.setLatestEventInfo(this.mContext, this.mContext.getResources().getString(ResourceJarUtil.getIdByName(this.mContext, "string", "zalrelor_app_name")), this.mContext.getResources().getString(ResourceJarUtil.getIdByName(this.mContext, "string", "security_devicelocalizer_message_warning")), pendingIntent);
    this.mNotifierManager.notify(NOTIFICATION_ID, notification);
  }
}
