package com.zalrelor.android.cooperation.utils;

import android.content.Context;

/** Converts layout sizes from dp to pixels on this screen. */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
