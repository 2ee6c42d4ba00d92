// Stand-in for the Baidu location SDK (a device locator): the device's position is fed with setDeviceLocation.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

    /** requestLocation: the request was accepted. */
    public static final int REQUEST_OK = 0;
    /** requestLocation: the client is not started. */
    public static final int REQUEST_NOT_STARTED = 1;
    /** requestLocation: the device has no position to give. */
    public static final int REQUEST_NO_FIX = 2;

    private static volatile BDLocation sDeviceLocation;

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    /** Sets where the device is (null: no fix); the next request answers with it. */
    public static void setDeviceLocation(BDLocation location) {
        sDeviceLocation = location;
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public String getVersion() {
        return "stand-in";
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Delivers the device's position to the listeners on the main thread. */
    public int requestLocation() {
        if (!started) {
            return REQUEST_NOT_STARTED;
        }
        final BDLocation fix = sDeviceLocation;
        if (fix == null) {
            return REQUEST_NO_FIX;
        }
        final List<BDLocationListener> targets;
        synchronized (this) {
            targets = new ArrayList<BDLocationListener>(listeners);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : targets) {
                    l.onReceiveLocation(fix);
                }
            }
        });
        return REQUEST_OK;
    }
}
