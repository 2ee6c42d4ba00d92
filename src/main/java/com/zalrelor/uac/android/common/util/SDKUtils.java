package com.zalrelor.uac.android.common.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers of the UAC screens.
 */
public final class SDKUtils {

	private SDKUtils() {
	}

	public static void setBackground(View view, Drawable drawable) {
		if (view != null) {
			view.setBackground(drawable);
		}
	}
}
