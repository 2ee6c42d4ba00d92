/*
 * Shows long or short toasts while keeping at most one on screen: each new toast cancels the
 * stored one before replacing it and being shown, and cancelToast dismisses and forgets it.
 */
package com.zalrelor.android.netdisk.internet;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    /**
     * Static, so one toast is shared by all callers and contexts.
     */
    private static Toast sToast = null;

    private ToastUtils() {
    }

    public static void showLengthLong(Context context, String text) {
        Toast t = Toast.makeText(context, text, Toast.LENGTH_LONG);
        setToast(t);
        t.show();
    }

    public static void showLengthShort(Context context, String text) {
        Toast t = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        setToast(t);
        t.show();
    }

    private static void setToast(Toast toast) {
        if (sToast != null) {
            sToast.cancel();
        }

        sToast = toast;
    }

    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
