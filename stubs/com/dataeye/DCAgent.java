// Plain stand-in for the DataEye analytics SDK entry (not served by any registry): it keeps the report mode and logs page resumes and pauses.
package com.dataeye;

import android.content.Context;
import android.util.Log;

public final class DCAgent {

    private static volatile int reportMode = DCReportMode.DC_DEFAULT;

    private DCAgent() {
    }

    public static void setReportMode(int mode) {
        reportMode = mode;
    }

    public static int getReportMode() {
        return reportMode;
    }

    public static void onResume(Context context) {
        Log.d("DCAgent", "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d("DCAgent", "pause " + context.getClass().getName());
    }
}
