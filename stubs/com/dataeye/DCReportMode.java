// Plain stand-in for the DataEye analytics SDK's report modes (not served by any registry).
package com.dataeye;

public final class DCReportMode {

    public static final int DC_DEFAULT = 1;
    public static final int DC_AFTER_LOGIN = 2;

    private DCReportMode() {
    }
}
