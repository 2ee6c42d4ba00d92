/*
 * Gets one location fix through the Baidu LocationClient and reports it to a LocationListener as a
 * map. startLocation creates the client and its BaiduLocationListener only when the network is
 * available and no client exists yet, and then start configures the client and requests a
 * location. When a result arrives, the inner listener calls onResult and then stop, which clears
 * every field so that a later startLocation builds everything again.
 */
package com.zalrelor.android.sync.util;

import android.content.Context;
import android.os.RemoteException;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.casi.LocationListener;
import com.gallavio.util.Log;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public final class BaiduLocationUtil {

	private static final String TAG = "BaiduLocationUtil";

	private Context mContext;

	private LocationClient mLocationClient = null;

	private LocationListener mLocationListener;

	private BaiduLocationListener mBaiduLocationListener = null;

	
	/**
	 * The fields are overwritten on every call, but if a client already exists nothing else
	 * happens, so a pending request still reports to the callback captured by the first call's
	 * BaiduLocationListener.
	 */
	public void startLocation(Context context, LocationListener locationListener) {
        mContext = context;
        mLocationListener = locationListener;
        
        NetworkInfoImpl networkInfo = new NetworkInfoImpl(mContext);
        // If no network is available, no client is created and the callback is never invoked.
        if (networkInfo.isAvalible()) {
            if(mLocationClient == null){
                mLocationClient = new LocationClient(mContext);
                if (mBaiduLocationListener == null) {
                    mBaiduLocationListener = new BaiduLocationListener(
                            mLocationListener, this);
                }
                mLocationClient.registerLocationListener(mBaiduLocationListener);
                // 第一次调用
                start();
            }
        }
    }

	private void start() {
        if (mLocationClient != null) {
            setLocationOption();
            mLocationClient.start();
        }
        
        // requestLocation is issued only when isStarted reports true; otherwise the failure is
        // only logged and no result reaches the callback.
        if(mLocationClient.isStarted()){
            mLocationClient.requestLocation();
        }else {
            Log.error(TAG, "BaiduLocation start()-->mLocationClient = null or is not start ");
        }
    }
	
	/**
	 * Called by the listener after it delivers a result; setting mLocationClient to null is what
	 * lets the next startLocation pass its null check.
	 */
	private void stop() {
        if (mLocationClient != null) {
            if (mBaiduLocationListener != null) {
                mLocationClient
                        .unRegisterLocationListener(mBaiduLocationListener);
            }
            mLocationClient.stop();
            mLocationClient = null;
        }
        // 这个listener是整个工具类的引用，与mContext在同一个生命周期中
        mBaiduLocationListener = null;
        mLocationListener = null;
        mContext = null;
    }
	
	
	//设置location 属性
    private void setLocationOption(){
		// A new option set is built each time start runs, and it is applied to the client before
		// mLocationClient.start.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setCoorType("bd09ll");	
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setScanSpan(10000);
		option.setPoiExtraInfo(true);
		option.setPoiNumber(10);
		option.disableCache(true);
		option.setPriority(2);	//设置优先级
        option.setAddrType("all");	//all:返回地址字符串；poiregion：返回POI简要地址；simplelocatio：返回简要商家信息
		mLocationClient.setLocOption(option);
	}
    
	
	/**
	 * 接收定位结果，回调给调用方后停止定位
	 */
	public class BaiduLocationListener implements BDLocationListener {
		/**
		 * Receives the result map; it is fixed at construction, so later changes to the outer
		 * mLocationListener do not reach it.
		 */
		private LocationListener mCallBackListener;
		
		private BaiduLocationUtil mBDLocation;

		public BaiduLocationListener(LocationListener locationListener,
				BaiduLocationUtil baiduLocationUtil) {
			mCallBackListener = locationListener;
			mBDLocation = baiduLocationUtil;
		}
		
		

		@Override
		public void onReceiveLocation(BDLocation location) {
            // A null location, or a listener built without a callback, is ignored and stop is not
            // called, so the client keeps running.
            if (null != location && mCallBackListener != null) {
                Map<String, Object> locInfo = new HashMap<String, Object>();
                locInfo.put("latitude", location.getLatitude());
                locInfo.put("longitude", location.getLongitude());
                locInfo.put("address", location.getAddrStr());
                locInfo.put("city", location.getCity());

                // A RemoteException from the callback is only logged, and stop still runs
                // afterwards.
                try {
                    mCallBackListener.onResult(1, locInfo);
                } catch (RemoteException e) {
                    Log.error(TAG, "onResult exception" + e);
                }
                
                if(mBDLocation != null){
                    mBDLocation.stop();
                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            if (poiLocation == null){
                return ;
            }
            // Builds the same four-key map from the POI result, then reports it and stops in the
            // same order as onReceiveLocation.
            Map<String, Object> locInfo = new HashMap<String, Object>();
            locInfo.put("latitude", poiLocation.getLatitude());
            locInfo.put("longitude", poiLocation.getLongitude());
            locInfo.put("address", poiLocation.getAddrStr());
            locInfo.put("city", poiLocation.getCity());

            try{
                mCallBackListener.onResult(1,locInfo);
            }catch(RemoteException e){
                Log.error(TAG, "onResult exception");
                e.printStackTrace();
            }
            if(mBDLocation != null){
                mBDLocation.stop();
            }
        }
    }
	
}
