package com.zalrelor.android.sync.rcc.thirdparty;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

/**
* 定位回调接口
*/
public class GoogleLocationListener implements LocationListener {
	
	private final static String LOGTAG = "GoogleLocationListener";
	private final static String MAPVENDOR = "google";
	
	private LocationCallback mLocationCallback = null;
	
	/**
	 * Used to read the last known location when a provider is enabled.
	 */
	private android.location.LocationManager mLocationManager = null;
	
	/**
	 * LocationListener
	 * @param locationCallback
	 */
	public GoogleLocationListener( LocationCallback locationCallback, android.location.LocationManager locationManager ) {
		mLocationCallback = locationCallback;
		mLocationManager = locationManager;
	}

	/**
	 * 位置变化,加载相关资源 
	 */
	@Override 
	public void onLocationChanged( Location location ) {
		if( location != null ) {
			LocationMessage locationMessage = new LocationMessage();
			locationMessage.setMapVendor( MAPVENDOR );
			locationMessage.setLocation( location );
			if( mLocationCallback != null ) {
				mLocationCallback.onLocationChanged( locationMessage );
			}
		}
	}
	
	/**
	 * 关闭定位资源，销毁资源
	 */
	@Override
	public void onProviderDisabled( String provider ) {}
	
	/**
	 * 获取定位资源，加载资源
	 */
	@Override
	public void onProviderEnabled( String provider ) {
		// mLocationManager must be non-null here; the last known location may be null and is then
		// not forwarded.
		Location location = mLocationManager.getLastKnownLocation( provider );
		LocationMessage locationMessage = new LocationMessage();
		locationMessage.setMapVendor( MAPVENDOR );
		locationMessage.setLocation( location );
		// With GoogleLocationCallback, such a message marks success, so it is only sent when it
		// carries a location.
		if( location != null && mLocationCallback != null ) {
			mLocationCallback.onLocationChanged( locationMessage );  
		}
	}
	
	/**
	 * 状态变化，状态判断
	 */
	@Override
	public void onStatusChanged( String provider, int status, Bundle extras ) { 
		// Every provider status, including unknown values, is ignored.
		switch ( status ) {
        case LocationProvider.OUT_OF_SERVICE:
            break;
        case LocationProvider.AVAILABLE:
            break;
        case LocationProvider.TEMPORARILY_UNAVAILABLE:
            break;
        default:
            break;
        }
	}
}
