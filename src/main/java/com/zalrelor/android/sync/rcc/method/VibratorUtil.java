/*
 * Static helpers that look up the system Vibrator on each call to vibrate once for a duration,
 * vibrate with a pattern, or cancel vibration.
 */
package com.zalrelor.android.sync.rcc.method;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * repeat is the index in pattern to loop from, or -1 to play the pattern once; stopVibrate
     * ends a looping pattern.
     */
    public static void vibrate(Context context, long[] pattern, int repeat) {
        Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(pattern, repeat);
    }

    public static void stopVibrate(Context context) {
        Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        vib.cancel();
    }
}
