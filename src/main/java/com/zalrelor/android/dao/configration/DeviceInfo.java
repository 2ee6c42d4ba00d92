package com.zalrelor.android.dao.configration;

import android.content.Context;
import android.provider.Settings;

/** The phone's role (always a smartphone) and its id. */
public class DeviceInfo implements DeviceInfoInterface {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public int getDeviceRole() {
        return SMARTPHONE;
    }

    public String getDeviceId() {
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "0" : id;
    }
}
