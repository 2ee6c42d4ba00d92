package com.zalrelor.push.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands a command (its "method" extra and data) to a service of this application.
 */
public final class PushManager {

	private PushManager() {
	}

	public static void startTargetService(Context context, Class<?> service, Bundle data) {
		Intent intent = new Intent(context, service);
		if (data != null) {
			intent.putExtras(data);
		}
		context.startService(intent);
	}
}
