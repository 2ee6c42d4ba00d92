/*
 * Builds and posts status-bar notifications for a fixed set of event types and keeps one reusable
 * progress notification. For each non-progress type, showNotification picks an Intent: an activity
 * loaded by class name, or a browser page built from the stored server id. It wraps that Intent in
 * a PendingIntent, adds sound and auto-cancel, and posts the notification under the caller's id.
 * The progress type reuses a single lazily built notification, which setNotificationProgress
 * updates in place. Because of this, showNotification with PROGRESS_NOTIFICATION must run before
 * the first progress update. All resources are looked up by name at runtime through getIdentifier.
 */
package com.zalrelor.android.sync.view.biz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.gallavio.util.Log;

public class ZalrelorNotification {
	
	private static final String TAG = "ZalrelorNotification";
	private Context mContext;
	private String packageName;
	private NotificationManager notifiManager;
	/**
	 * Built on the first progress request and then reused, so each update changes the same
	 * RemoteViews.
	 */
	private Notification progressNotification;
	/**
	 * Set by the five-argument showNotification and read only when the lottery Intent is built.
	 * The values stay in place for later calls until they are overwritten.
	 */
	private String from, webUrl, bgPath;
	/**
	 * 需要添加消息类型，直接这里添加
	 *
	 */
	public enum NotificationType {
		NOT_LOGIN,
		CONTACT_NOT_SYNC,
		CONTACT_SYNCED,
		/**
		 * Follows its own path: a custom progress layout, with no default sound and no auto-cancel
		 * flag.
		 */
		PROGRESS_NOTIFICATION,
		LOTTERY_NOTIFICATION
	}
	
	public ZalrelorNotification(Context mContext) {
		this.mContext = mContext;
		// The package name fetched here scopes every resource-by-name lookup below.
		packageName = mContext.getPackageName();
		notifiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	/**
	 * 显示通知栏消息，带声音，消息在点击后消失
	 * @param NotificationId	通知栏消息ID
	 * @param nt	消息类型
	 */
	public void showNotification(int NotificationId, 
			NotificationType nt){
		Log.info(TAG, "showNotification called, notificationId" + NotificationId + " NotificationType " + nt);
		// Any Exception or Throwable while building or posting is logged and swallowed, so callers
		// get no signal of failure. A null notification, from a type with no Intent, means nothing
		// is posted.
		try {
			Notification notificaiton = getNotification(nt);
			if(notificaiton != null)
				notifiManager.notify(NotificationId, notificaiton);
		} catch (Exception e) {
			Log.error(TAG, "showNotification Exception", e);
		} catch (Throwable e) {
			Log.error(TAG, "showNotification Throwable", e);
		}
	}
	
	public void showNotification(int NotificationId, 
			NotificationType nt, String from, String webUrl, String bgPath){
		// Stored before delegating so that createIntent can read them for the lottery type.
		this.from = from;
		this.webUrl = webUrl;
		this.bgPath = bgPath;
		showNotification(NotificationId, nt);
	}
	
	public void setNotificationProgress(int NotificationId, int progress, String notificationText) {
		// The text is the label followed by the number and a percent sign; for example, "Uploading
		// " with 40 gives "Uploading 40%". String.valueOf turns a null label into "null".
		progressNotification.contentView.setTextViewText(getResIdByFullName("R.id.content_view_text1"), new StringBuilder(String.valueOf(notificationText)).append(progress).append("%").toString());
		// The maximum is 100 and the bar is not indeterminate, so progress is read as a percent
		// from 0 to 100.
		progressNotification.contentView.setProgressBar(
				getResIdByFullName("R.id.content_view_progress"), 100, progress, false);
		// Posting again under the same id replaces the notification already shown.
		notifiManager.notify(NotificationId, progressNotification);
	}
	
	private Notification getProgressNotification() {
		// Built only once; later calls return the same object, which keeps any progress already
		// set.
		if (progressNotification == null) {
			Intent intent = getClassIntent("com.zalrelor.android.sync.photorecover.ui.ImageGridActivity");
			PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
			progressNotification =  new Notification();
			progressNotification.icon = getResIdByFullName("R.drawable.notification_icon");
			progressNotification.contentView =  new RemoteViews(mContext.getPackageName(), getResIdByFullName("R.layout.notification_with_progress"));
			progressNotification.contentIntent = pIntent;
		}
		
		return progressNotification;
	}
	
	public void cancelNotification(int notificationId) {
		Log.info(TAG, "cancelNotification, notificationId is: " + notificationId);
		notifiManager.cancel(notificationId);
	}

	private Notification getNotification(NotificationType nt) {
		android.app.Notification notificaiton;
		if (nt == NotificationType.PROGRESS_NOTIFICATION) {
			notificaiton = getProgressNotification();
		} else {
			notificaiton = new android.app.Notification();
			// Auto-cancel removes the notification when it is tapped, and the default sound plays
			// when it is posted.
			notificaiton.flags  |= Notification.FLAG_AUTO_CANCEL;
			notificaiton.defaults = Notification.DEFAULT_SOUND;
			// When a type has no Intent, or the user's server id is missing, this returns null and
			// nothing is posted.
			android.content.Intent notiIntent = createIntent(nt);
			if (notiIntent == null) {
				Log.error(TAG, "getIntent failed");
				return null;
			}
			// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already
			// exists, so new lottery extras reach the activity.
			PendingIntent pendingintent = PendingIntent.getActivity(mContext, 0, notiIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notificaiton.icon = getResIdByFullName("R.drawable.notification_icon");
			notificaiton.setLatestEventInfo(mContext, getStringByName("exception_toast"), getDetail(nt),
					pendingintent);
		}
		
		return notificaiton;
	}
	
	/**
	 * 获取消息详细内容
	 */
	private String getDetail(NotificationType nt) {
		String detail;
		// Any type without a branch, including PROGRESS_NOTIFICATION, gets a fixed placeholder
		// text and an error log.
		if(nt == NotificationType.NOT_LOGIN)
		{
			detail = getStringByName("check_login_notification_title");
		}
		else if(nt == NotificationType.CONTACT_NOT_SYNC)
		{
			detail = getStringByName("no_sync_reminder");
		}
		else if(nt == NotificationType.CONTACT_SYNCED)
		{
			detail = getStringByName("synced_reminder");
		}
		else if (nt == NotificationType.LOTTERY_NOTIFICATION) {
			detail = getStringByName("lottery_notification_content");
		}
		else
		{
			detail = "error type!";
			Log.error(TAG, "getTitle error type, " + nt);
		}
		
		return detail;
	}
	
	/**
	 * 获取intent抽象，可在此处设置flag
	 */
	private Intent createIntent(NotificationType nt) {
		android.content.Intent notiIntent = null;
		// Login and not-synced open the same activity, synced opens a browser page for the user,
		// and lottery opens a home activity that carries the from, weburl and bgPath fields as
		// extras.
		if(nt == NotificationType.NOT_LOGIN || nt == NotificationType.CONTACT_NOT_SYNC)
		{
			notiIntent = getClassIntent("com.zalrelor.android.cooperation.activity.CooperationHomeTableActivity");
		}
		else if(nt == NotificationType.CONTACT_SYNCED)
		{
			notiIntent = getWebIntent();
		}
		else if (nt == NotificationType.LOTTERY_NOTIFICATION) {
			notiIntent = getClassIntent("com.zalrelor.android.sync.view.HomeSyncActivity");
			notiIntent.putExtra("from", from);
			notiIntent.putExtra("weburl", webUrl);
			notiIntent.putExtra("bgPath", bgPath);
		}
		else
		{			
			notiIntent = null;
			Log.error(TAG, "showNotification error type, " + nt);
		}
		
		return notiIntent;
	}
	
	private Intent getClassIntent(String className) {
		Class<?> myClass = null;
		try {
			// A missing class is logged and gives a null Intent instead of throwing. Each Intent
			// built here carries index 0 and quit true, plus NEW_TASK and SINGLE_TOP for a launch
			// from outside any activity.
			myClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.error(TAG, "ClassNotFoundException className is " + className);
		}
		android.content.Intent notiIntent = null;
		if (myClass != null) {
			notiIntent = new android.content.Intent(mContext, myClass);
			notiIntent.putExtra("index", 0);
			notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notiIntent.putExtra("quit", true);
		} else {
			Log.error(TAG, "className is null");
		}
		
		return notiIntent;
	}
	
	private Intent getWebIntent() {
		String serviceId = "";
		Intent intent = null;
		
		UserInfoPreferences mUserInfoPre = new UserInfoPreferences(mContext, "userinfo");
		// The server id comes from the userinfo preferences. If it is empty, a toast is shown and
		// null is returned; otherwise the id is appended as the userid query parameter of a fixed
		// address.
		serviceId = mUserInfoPre.getString("serverId", "");
		if(null == serviceId || serviceId.equals("")){
			Toast.makeText(mContext, getStringByName("sync_user_id_null"), Toast.LENGTH_SHORT).show();
			Log.error(TAG, "getWebIntent userId is empty");
		}
		else{
			String url = "http://m.sync.example/"
					+ "client?business=contact&userid=" + serviceId;
			Uri bbsUri = Uri.parse(url);
			intent = new Intent(Intent.ACTION_VIEW, bbsUri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		return intent;
	}

	/**
	 * 从 R.类型.名称 形式的字符串中取出资源名和资源类型，返回资源id，失败返回0
	 * @param resourceName 如 R.id.content_view_text1
	 * @return
	 */
	public int getResIdByFullName(String resourceName) {
		int resId = 0;
        // Only names of the form R.type.name are accepted; anything else returns 0.
        if(resourceName == null || resourceName.equals("") || !resourceName.startsWith("R."))
        	return resId;

        // For example, "R.id.content_view_text1" splits into R, id and content_view_text1, giving
        // type id and name content_view_text1. With more than three parts, the type is the second
        // part and the name is the last. With fewer than three parts, the result stays 0, which is
        // also what getIdentifier returns when nothing matches.
        String[] temp = resourceName.split("\\.");
        if(temp.length >= 3) {
        	String resType = temp[1];
        	String name = temp[temp.length - 1];
        	try {
				if(mContext != null && packageName != null)
					resId = mContext.getResources().getIdentifier(name, resType, packageName);
			} catch (Exception e) {
				Log.error(TAG, " getResIdByFullName Exception", e);
			}
        }
		return resId;
	}
	
	/**
	 * 取得string资源id，参数可带或不带 R.string. 前缀
	 * @param resourceName
	 * @return
	 */
	public int getStringIdByName(String resourceName) {
		int resId = 0;
        if(resourceName == null || resourceName.equals(""))
        	return resId;
        else if(resourceName.startsWith("R.string"))
        	resourceName = resourceName.substring(9);//去掉R.string.

        try {
			if(mContext != null && packageName != null)
				resId = mContext.getResources().getIdentifier(resourceName, "string", packageName);
		} catch (Exception e) {
			Log.error(TAG, " getStringIdByName Exception", e);
		}
        return resId;
	}
	
	/**
	 * 取得string
	 * @param resourceName
	 * @return
	 */
	public String getStringByName(String resourceName) {
		int resId = getStringIdByName(resourceName); 
        // An id of 0, from an empty or unknown name, gives null instead of a failed lookup.
        // getDetail then passes that null on as notification text.
        if (resId <= 0)
          return null;
		return  mContext.getString(resId);
	}
}
