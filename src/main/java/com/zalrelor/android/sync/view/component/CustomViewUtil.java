/*
 * Converts dp values to whole pixels for the display's density, rounding to the nearest pixel by
 * adding 0.5 before truncating.
 */
package com.zalrelor.android.sync.view.component;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

class CustomViewUtil {
    public static int computeDimension(Context context, int value) {
        return computeDimension(context.getResources().getDisplayMetrics(), value);
    }
    /**
     * Example: 3 dp at density 1.5 gives 4.5, plus 0.5 is 5.0, so the result is 5.
     */
    public static int computeDimension(DisplayMetrics metrics, int value) {
        return (int) (
                0.5F +
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                                metrics));
    }
}
