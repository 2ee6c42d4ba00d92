package com.zalrelor.android.dao.configration;

/** What the engine asks about the device. */
public interface DeviceInfoInterface {

    int SMARTPHONE = 1;

    int getDeviceRole();

    String getDeviceId();
}
