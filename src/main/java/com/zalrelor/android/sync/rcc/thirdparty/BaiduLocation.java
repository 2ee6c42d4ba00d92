/*
 * Wraps a Baidu LocationClient that finds the device position over the network. The constructor
 * creates the client and registers a BaiduLocationListener tied to the inner
 * BaiduLocationCallback. start applies the options, registers the listener again, starts the
 * client and asks for a fix. The listener turns each fix into a LocationMessage for the callback,
 * which stops the client and, for non-POI fixes, stores the message in the shared LocationManager
 * singleton and sets its success flag. Because stop unregisters the listener, start must be called
 * again for each later fix; the two format methods build text dumps of a BDLocation.
 */
package com.zalrelor.android.sync.rcc.thirdparty;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gallavio.util.Log;

/**
* 定位类
*/
public final class BaiduLocation {

    private final static String LOGTAG = "BaiduLocation";

    // 定位相关
    public LocationClient mLocationClient = null;
    /**
     * Stays null if construction fails; start and stop check it before use.
     */
    private BaiduLocationListener mListener = null;
    /**
     * 定位类的构造函数
     * @param context
     */
    public BaiduLocation( Context context ) {
    	// Any failure here, including a missing Baidu SDK class, is logged instead of thrown and
    	// can leave the fields null, so start, requestLocation and stop then do nothing.
    	try {
    		mLocationClient = new LocationClient(context.getApplicationContext() );
            mListener = new BaiduLocationListener(new BaiduLocationCallback(), this);
            mLocationClient.registerLocationListener(mListener);
		} catch (NoClassDefFoundError e) {
			Log.error(LOGTAG, "NoClassDefFoundError");
		} catch (Throwable ex) {
			Log.error(LOGTAG, "Throwable", ex);
		}
    }
    
    /**
     * 开启定位
     * 
     */
    public void start() {
    	if( mLocationClient != null ) {
    		// Options are set before the client starts, so the first fix already uses them.
    		setLocationOption();
    		if (mListener != null) {
    			// stop() unregisters the listener, so it is registered again here (once only).
    			mLocationClient.unRegisterLocationListener(mListener);
    			mLocationClient.registerLocationListener(mListener);
    		}
    		mLocationClient.start();                   
    	}
    	// This check also runs when the client is null, so that case is logged; a request is sent
    	// only once the client reports that it has started.
    	if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			Log.error(LOGTAG, "BaiduLocation start()-->mLocationClient = null or is not start ");
		}
    }
    
    /**
     * 请求定位
     * 
     */
    public boolean requestLocation() {
    	// Returns false and sends nothing unless start has already run; the options are applied
    	// again before every request.
    	boolean result = false;
    	if (mLocationClient != null && mLocationClient.isStarted()) {
    		setLocationOption();
			mLocationClient.requestLocation();
			result = true;
		} else {
			Log.error(LOGTAG, "BaiduLocation requestLocation()-->mLocationClient = null or is not start ");
		}
    	return result;
		
    }
    
    /**
     * Builds a fresh option set on each call: GPS off, bd09ll coordinates, a 10000 ms scan
     * interval, up to 10 POIs, no cached fixes and full address. mLocationClient must be non-null,
     * and both callers check that first.
     */
    private void setLocationOption() {
    	LocationClientOption option = new LocationClientOption();
    	//设置定位条件
    	option.setOpenGps(false);                        //是否打开gps进行定位
    	option.setCoorType("bd09ll");                    //设置返回值的坐标类型
    	option.setServiceName("com.baidu.location.service_v2.9");     //设置定位服务的名字
    	option.setScanSpan(10000);                       //设置定时定位的时间间隔。单位ms
    	option.setPoiExtraInfo(true);                    //是否需要POI的电话和地址等详细信息
    	option.setPoiNumber(10);                         //最多返回POI个数   
    	option.disableCache(true);                       //禁止启用缓存定位  
    	option.setPriority(2);                           //定位优先级
    	option.setAddrType("all");
    	mLocationClient.setLocOption(option);
    }
    
    /**
     * 停止
     */
    public void stop() {
    	if( mLocationClient != null ) {
            // This is why start must register the listener again.
            if(mListener != null)
                mLocationClient.unRegisterLocationListener(mListener);
            Log.info(LOGTAG, "stop location");
            // For one ordinary fix, stop is reached twice, once from the callback and once from
            // the listener, so this guard keeps the second call from stopping a client that is
            // already stopped.
            if (mLocationClient.isStarted()) {
                mLocationClient.stop();
            }
        }
    }
    
    /**
     * 获取SDK版本
     */
    public String getSdkVersion() {
        // Falls back to the fixed text "SDK 3.3" when the reported version is null or empty;
        // mLocationClient must be non-null.
        return TextUtils.isEmpty(mLocationClient.getVersion()) ? "SDK 3.3" : mLocationClient.getVersion();
    }
    
    
    /**
     * 回调
     */
    public class BaiduLocationCallback implements LocationCallback {
    	public BaiduLocationCallback() {}
        @Override
        public void onLocationChanged(LocationMessage locationMessage) {
        	
        	if ( locationMessage == null ) {
        		Log.error( LOGTAG, "onLocationChanged exception locationMessage is null" );
        	} else {
        		// POI messages stop the client too, but only non-POI messages are saved and set
        		// the success flag.
        		stop();
        		//是否POI定位
        		if ( !locationMessage.getBaiduPOI() ) {
        			LocationManager.getInstance().setSuccess( true );
        			LocationManager.getInstance().saveMessage( locationMessage ); 
        		}
        		
        	}
        	 
        }
    }
    
    
    /**
     * 格式化定位信息
     * @param location
     * @return
     */
    private String formatLocaton( BDLocation location ) {
    	
		// Time, type code, coordinates and radius are always written; GPS fixes add speed and
		// satellites, network fixes add province, city, district and address.
		StringBuffer buf = new StringBuffer(256);
		 buf.append("time : ");
		 buf.append(location.getTime());
		 buf.append("\nerror code : ");
		 buf.append(location.getLocType());
		 buf.append("\nlatitude : ");
		 buf.append(location.getLatitude());
		 buf.append("\nlontitude : ");
		 buf.append(location.getLongitude());
		 buf.append("\nradius : ");
		 buf.append(location.getRadius());
		 if (location.getLocType() == BDLocation.TypeGpsLocation){
			 buf.append("\nspeed : ");
			 buf.append(location.getSpeed());
			 buf.append("\nsatellite : ");
			 buf.append(location.getSatelliteNumber());
		 } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
			 buf.append("\nprovice : ");
			 buf.append(location.getProvince());
			 buf.append("\ncity : ");
			 buf.append(location.getCity());
			 buf.append("\ndistrict : ");
			 buf.append(location.getDistrict());
			 buf.append("\naddr : ");
			 buf.append(location.getAddrStr());
		 } 
		 buf.append("\nsdk version : ");
		 buf.append(getSdkVersion());
		 return buf.toString();
       
    }
    
    /**
     * The address is added only for network fixes; the POI text, or "noPoi information" with no
     * line break before it, always comes last.
     */
    public String formatPoiLocation ( BDLocation poiLocation ) {
    	
    	StringBuffer buf = new StringBuffer( 256 );
    	buf.append("Poi time : ");
    	buf.append(poiLocation.getTime());
    	buf.append("\nerror code : ");
    	buf.append(poiLocation.getLocType());
    	buf.append("\nlatitude : ");
    	buf.append(poiLocation.getLatitude());
    	buf.append("\nlontitude : ");
    	buf.append(poiLocation.getLongitude());
    	buf.append("\nradius : ");
    	buf.append(poiLocation.getRadius());
    	if (poiLocation.getLocType() == BDLocation.TypeNetWorkLocation){
    		buf.append("\naddr : ");
    		buf.append(poiLocation.getAddrStr());
    	} 
    	if(poiLocation.hasPoi()){
    		buf.append("\nPoi:");
    		buf.append(poiLocation.getPoi());
    	}else{		
    		buf.append("noPoi information");
    	}
    	return buf.toString();
    }
    
}
