// Plain stand-in for the DataEye analytics SDK's session calls (report mode, page resume and pause) under the names the account screens call.
package com.dataeye;

import android.content.Context;

public final class d_2 {

    private d_2() {
    }

    public static void a(int reportMode) {
        DCAgent.setReportMode(reportMode);
    }

    public static void a(Context context) {
        DCAgent.onResume(context);
    }

    public static void b(Context context) {
        DCAgent.onPause(context);
    }
}
