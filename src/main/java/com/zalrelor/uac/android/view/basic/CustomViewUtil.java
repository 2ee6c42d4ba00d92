package com.zalrelor.uac.android.view.basic;

import android.content.Context;

/**
 * Size helpers of the account screens.
 */
public class CustomViewUtil {
	/** Pixels of the given density-independent size on this screen. */
	public static int computeDimension(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
