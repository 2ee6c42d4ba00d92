/*
 * Builds Android status bar notifications for a fixed set of types, whose tap opens the home
 * action through an Intent chosen by createIntent. The three createNotification variants share one
 * setup: auto-cancel, the default sound, that Intent wrapped in a PendingIntent, and an icon found
 * by name. Resource ids and strings are looked up by name at runtime through mContext and
 * packageName, and the lottery fields from, webUrl and bgPath must be set before a lottery intent
 * is built because createIntent copies them.
 */
package com.zalrelor.android.client.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.BitmapUtil;

public class ZalrelorNotification {
	/**
	 * createIntent handles every type but PROGRESS_NOTIFICATION, and getDetail has text for five
	 * types, none for PROGRESS_NOTIFICATION or LOTTERY_BIG_VIEW_NOTIFICATION.
	 */
	public enum NotificationType {
		NOT_LOGIN, CONTACT_NOT_SYNC, CONTACT_SYNCED_MORE_NOT_USEED, GAURD_NOT_USEED, PROGRESS_NOTIFICATION, LOTTERY_NOTIFICATION, LOTTERY_BIG_VIEW_NOTIFICATION
	}

	private static final String TAG = "ZalrelorNotification";
	private NotificationManager notifiManager;
	private Notification progressNotification;
	private Context mContext;
	private String packageName;
	private String from, webUrl, bgPath, path, title, content;
	
	public ZalrelorNotification(Context c) {

	}

	public void showNotification(int id, NotificationType type) {

	}

	public void showNotification(int id, NotificationType type, String from, String webUrl, String bgPath, String path, String title, String content) {
		
	}

	public void setNotificationProgress(int toSetId, int max, String contentDetail) {

	}

	@SuppressWarnings("deprecation")
	private Notification createNotification(NotificationType type) {
		Notification notification = new Notification();
		// FLAG_AUTO_CANCEL removes the notification when the user taps it; assigning defaults
		// replaces any default flags rather than adding to them.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		Intent intent = createIntent(type);
		// A type with no intent, such as PROGRESS_NOTIFICATION, yields no notification at all
		// rather than one without a tap action.
		if (intent == null) {
			Log.error(TAG, "getIntent failed");
			return null;
		}
		// Every intent here carries the same action and request code 0, so the platform treats the
		// PendingIntents as one; FLAG_UPDATE_CURRENT then replaces its extras, and an older
		// notification still showing opens with the newest extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// notification icon
		notification.icon = getResIdByFullName("R.drawable.zalrelor_notification_icon");
		// getStringByName returns null when the resource is not found, so the title can be null.
		String title = getStringByName("exception_toast");
		notification.setLatestEventInfo(mContext, title, getDetail(type), pendingIntent);

		return notification;
	}
	
	@SuppressWarnings("deprecation")
	private Notification createNotification(NotificationType type, String title, String content) {
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		Intent intent = createIntent(type);
		if (intent == null) {
			Log.error(TAG, "getIntent failed");
			return null;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// notification icon
		notification.icon = getResIdByFullName("R.drawable.notification_icon");

		notification.setLatestEventInfo(mContext, title, content, pendingIntent);
		return notification;
	}

	@SuppressWarnings("deprecation")
	private Notification createNotification(NotificationType type, String background) {
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		Intent intent = createIntent(type);
		if (intent == null) {
			Log.error(TAG, "getIntent failed");
			return null;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// notification icon
		notification.icon = getResIdByFullName("R.drawable.notification_icon");

		RemoteViews expandedView = new RemoteViews(mContext.getPackageName(), getResIdByFullName("R.layout.sync_big_view_notification"));
		notification.when = System.currentTimeMillis();
		// A background path that cannot be decoded ends the build with null, so no notification is
		// made without its image.
		Bitmap bitmap = BitmapUtil.decodeFile(background);
		if (bitmap != null) {
			expandedView.setImageViewBitmap(getResIdByFullName("R.id.image"), bitmap);
			notification.contentView = expandedView;
		} else {
			return null;
		}
		notification.contentIntent = pendingIntent;
		return notification;
	}

	public void cancelNotification(int id) {

	}



	/**
	 * Example: CONTACT_NOT_SYNC returns the no_sync_reminder string, which is null if the resource
	 * is missing; an unhandled type is logged and returns the literal error text.
	 */
	private String getDetail(NotificationType type) {
		if (type == NotificationType.NOT_LOGIN) {
			return getStringByName("check_login_notification_title");
		} else if (type == NotificationType.CONTACT_NOT_SYNC) {
			return getStringByName("no_sync_reminder");
		} else if (type == NotificationType.CONTACT_SYNCED_MORE_NOT_USEED) {
			return getStringByName("synced_reminder");
		} else if (type == NotificationType.LOTTERY_NOTIFICATION) {
			return getStringByName("lottery_notification_content");
		} else if (type == NotificationType.GAURD_NOT_USEED) {
			return getStringByName("guard_reminder");
		} else {
			Log.error(TAG, "getTitle error type, " + type);
			return "error type!";
		}
	}

	/**
	 * PROGRESS_NOTIFICATION has no branch and yields null. The lottery extras copy from, webUrl
	 * and bgPath as they are on this instance when the call is made.
	 */
	private Intent createIntent(NotificationType type) {
		Intent intent = null;
		boolean isContact = ((type == NotificationType.CONTACT_NOT_SYNC) | (type == NotificationType.CONTACT_SYNCED_MORE_NOT_USEED));
		if (isContact) {
			intent = getClassIntent("com.zalrelor.android.sync.view.home");
		} else if (type == NotificationType.GAURD_NOT_USEED) {
			intent = getClassIntent("com.zalrelor.android.sync.view.home");
			intent.putExtra("from", "notificaton_contact_synced");
		} else if (type == NotificationType.LOTTERY_NOTIFICATION || type == NotificationType.LOTTERY_BIG_VIEW_NOTIFICATION) {
			intent = getClassIntent("com.zalrelor.android.sync.view.home");
			intent.putExtra("from", from);
			intent.putExtra("weburl", webUrl);
			intent.putExtra("bgPath", bgPath);
		} else if (type == NotificationType.NOT_LOGIN) {
			intent = getClassIntent("com.zalrelor.android.sync.view.home");
		} else {
			Log.error(TAG, "showNotification error type, " + type);
			return null;
		}
		return intent;
	}
	
	private Intent getClassIntent(String packageName) {
		Intent intent = null;
		if (packageName != null) {
			// The string becomes the intent's action, so the platform resolves the activity by
			// action, not by class name.
			intent = new Intent(packageName);
			intent.putExtra("index", 0);
			// setFlags replaces any earlier flags; NEW_TASK lets the activity start from outside
			// an activity context, and SINGLE_TOP reuses an instance already on top of its task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("quit", true);
		} else {
			Log.error(TAG, "className is null");
			return null;
		}
		return intent;
	}

	private int getResIdByFullName(String resName) {
		int resId = 0;
		if (resName == null || resName.equals("") || !resName.startsWith("R.")) {
			return resId;
		}
		// Example: R.drawable.notification_icon splits into three parts, giving type drawable and
		// name notification_icon; with more parts the middle ones are ignored, and with fewer than
		// three the result is 0.
		String[] stringArray = resName.split("\\.");
		if (stringArray.length < 3) {
			return resId;
		}
		String subName = stringArray[1];
		String realName = stringArray[stringArray.length - 1];

		try {
			// With no context or package name the id stays 0, as it does when getIdentifier finds
			// nothing.
			if (mContext != null && packageName != null) {
				resId = mContext.getResources().getIdentifier(realName, subName, packageName);
			}
		} catch (Exception e) {
			Log.error(TAG, " getResIdByFullName Exception", e);
		}
		return resId;
	}

	private int getStringIdByName(String resName) {
		int resId = 0;
		if (resName == null || resName.equals("")) {
			return resId;
		}
		if (resName.startsWith("R.string")) {
			// Nine characters is the length of the R.string. prefix, so R.string.guard_reminder
			// becomes guard_reminder; a bare name is used as given.
			resName = resName.substring(9);
		}
		try {
			if (mContext != null && packageName != null) {
				resId = mContext.getResources().getIdentifier(resName, "string", packageName);
			}
		} catch (Exception e) {
			Log.error(TAG, " getStringIdByName Exception", e);
		}
		return resId;
	}

	private String getStringByName(String resName) {
		int resId = getStringIdByName(resName);
		// Ids of 0 or below mean the string was not found, and null is returned instead of calling
		// getString.
		if (resId <= 0) {
			return null;
		}
		return mContext.getString(resId);
	}


}
