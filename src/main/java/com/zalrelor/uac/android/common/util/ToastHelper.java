package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new message replaces the one on screen.
 */
public class ToastHelper {
	private static ToastHelper sInstance;
	private Toast mToast;

	public static synchronized ToastHelper getInstance() {
		if (sInstance == null) {
			sInstance = new ToastHelper();
		}
		return sInstance;
	}

	public void shortToast(Context context, String message) {
		shortOrLongToast(context, message, Toast.LENGTH_SHORT);
	}

	public void shortToast(Context context, int messageId) {
		shortOrLongToast(context, context.getString(messageId), Toast.LENGTH_SHORT);
	}

	public void shortOrLongToast(Context context, int messageId, int duration) {
		shortOrLongToast(context, context.getString(messageId), duration);
	}

	public synchronized void shortOrLongToast(Context context, String message, int duration) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context.getApplicationContext(), message, duration);
		mToast.show();
	}
}
