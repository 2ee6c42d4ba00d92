/*
 * Requests single location fixes from the Baidu location SDK and hands valid coordinates to an
 * OnLocationListener. The constructor registers this object as the client's listener, applies the
 * options and starts the client. locate() asks for a fix and reports only whether the request was
 * accepted, because the position arrives later through onReceiveLocation. A fix with valid
 * coordinates is forwarded and leaves the client running. A null or invalid fix calls stop(),
 * which unregisters and stops the client, so the next locate() must restart and re-register it.
 */
package com.zenlalio.android.antitheft.deamon.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.util.CommonUtil;

/**
 * Wraps a Baidu LocationClient for one-shot fixes. stop() unregisters this instance, and locate()
 * registers it again when it restarts the client.
 */
public class BaiduLocator implements BDLocationListener {

    public static final String TAG = "BaiduLocator";

    /**
     * Assigned only in the constructor; stop() still guards against null before using it.
     */
    public LocationClient locationClient = null;

    /**
     * Receives valid fixes; when null, onReceiveLocation only logs and the fix is dropped.
     */
    private OnLocationListener listener = null;

    public BaiduLocator(final Context mContext, OnLocationListener listener) {
        this.listener = listener;
        locationClient = new LocationClient(mContext);
        locationClient.registerLocationListener(this);
        setLocationOption();
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
        Log.i(TAG, "Location Client isStarted = " + locationClient.isStarted() );
    }

    /**
     * Synchronized so two callers cannot interleave the restart with the request. Returns true
     * only when requestLocation returns 0, which means the request was accepted, not that a fix
     * exists.
     */
    public synchronized boolean locate() {

        boolean isSuccess = false;
        long startTime = 0l;
        if (!locationClient.isStarted()) {
            // After stop() this instance is no longer registered, so the unregister-then-register
            // pair restores it before the restart.
            locationClient.unRegisterLocationListener(this);
            locationClient.registerLocationListener(this);
            locationClient.start();
        }
        Log.i(TAG, "locate is baiduLcationStart = " + locationClient.isStarted());
        int result = 0;
        try {
            startTime = System.currentTimeMillis();
            // Any non-zero result counts as failure at the return below. An exception also returns
            // false after logging the elapsed time.
            result = locationClient.requestLocation();
            Log.i(TAG, "[result:" + result + "][time:" + (System.currentTimeMillis() - startTime) + "] request baidu locating over ...");
        } catch (Exception e) {
            Log.e(TAG, "[time:" + (System.currentTimeMillis() - startTime) + "] request baidu locating exception(Exception)", e);
            return false;
        }

        isSuccess = result == 0 ? true : false;
        return isSuccess;
    }

    /**
     * Turns GPS off, sets a scan span of 0, disables the cache, asks for up to 10 POIs and the
     * full address text. It is called before start() in the constructor so the first request uses
     * these settings.
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(false);
        option.setCoorType("bd09ll");
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setScanSpan(0);
        option.setPoiExtraInfo(true);
        option.setPoiNumber(10);
        option.disableCache(true);
        option.setPriority(2);
        option.setAddrType("all");
        locationClient.setLocOption(option);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A valid fix returns early and keeps the client started; a null or invalid fix falls
        // through to stop().
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            Log.i(TAG, "Location [latitude:" + latitude + "][longitude:" + longitude
                    + "][address:" + location.getAddrStr()
                    + "] baidu locating over ...");

            if (CommonUtil.checkLocationValid(latitude, longitude)) {
                if (listener != null) {
                    listener.onLocate(location.getLocType(),
                            location.getLatitude(), location.getLongitude(),
                            location.getAddrStr());
                } else {
                    Log.i(TAG, "onReceiveLocation listener is null");
                }
                return;
            } else {
                Log.e(TAG, "baidu locating invalid location ...");
            }
        } else {
            Log.e(TAG, "baidu locating failed ...");
        }
        stop();
    }

    /**
     * POI callbacks are ignored even though the options request POI extra info.
     */
    @Override
    public void onReceivePoi(BDLocation location) {
    }

    /**
     * Unregisters before stopping, and calls stop() only when isStarted() reports true. locate()
     * later re-registers this instance when it finds the client stopped.
     */
    public void stop() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            Log.i(TAG, "stop location");
            if (locationClient.isStarted()) {
                locationClient.stop();
            }
        }
    }

    /**
     * Invoked only from onReceiveLocation, and only for fixes that pass
     * CommonUtil.checkLocationValid.
     */
    public interface OnLocationListener {
        void onLocate(int locType, double latitude, double longitude, String address);
    }
}
