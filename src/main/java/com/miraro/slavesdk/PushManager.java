package com.miraro.slavesdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.coolwind.R;
import com.miraro.model.data.UpdateResponse;
import com.miraro.sdk.update.UpdateListener;
import com.zalrelor.android.sync.view.biz.HomeActivityBiz;
import com.zalrelor.push.client.NotificationService;

/**
 * The application's entry to the push client and the update check: initialize starts the push
 * service (it logs in when an account is stored), uninitialize stops it, checkUpdate asks the
 * update server and tells the user about a newer version.
 */
public final class PushManager {

	private static final int UPDATE_NOTIFICATION_ID = 0x1100;
	private static PushManager sInstance;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushManager();
		}
		return sInstance;
	}

	public void initialize(Context context) {
		Bundle data = new Bundle();
		data.putString("method", "com.zalrelor.push.client.action.ACTIVE_PUSHSERVICE");
		com.zalrelor.push.sdk.PushManager.startTargetService(context, NotificationService.class, data);
	}

	public void uninitialize(Context context) {
		context.stopService(new Intent(context, NotificationService.class));
	}

	/**
	 * Checks on a worker thread. A newer version is posted as a notification that opens its
	 * download; with showToast, "no new version" and a failed check are shown as toasts.
	 */
	public void checkUpdate(final Context context, final boolean showToast) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				UpdateAgent.getInstance().checkUpdate(context, showToast, new UpdateListener() {
					public void onUpdateReturned(final int retCode, final UpdateResponse response) {
						handler.post(new Runnable() {
							public void run() {
								if (retCode == 0) {
									// the About screen's new-version mark
									new HomeActivityBiz(context).setShowVersionGuide(true);
									notifyUpdate(context, response);
								} else if (showToast) {
									Toast.makeText(context, retCode == 1 ? R.string.update_no_new_version
											: R.string.update_update_connect_failer, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
			}
		}, "checkUpdate").start();
	}

	private void notifyUpdate(Context context, UpdateResponse response) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(response.getUrl())));
		PendingIntent pi = PendingIntent.getActivity(context, 0, view, PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(context.getString(R.string.update_down_notification, response.getVersion()))
				.setContentText(response.getDescription())
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(UPDATE_NOTIFICATION_ID, notification);
	}
}
