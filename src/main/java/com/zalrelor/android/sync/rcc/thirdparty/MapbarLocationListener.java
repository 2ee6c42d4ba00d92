/*
 * Turns Android Location updates into LocationMessage objects tagged "mapbar" and passes each
 * non-null one to the callback. It then calls stop on the owning MapbarLocation. Provider and
 * status events are only logged.
 */
package com.zalrelor.android.sync.rcc.thirdparty;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

/**
* 定位回调接口
*/
public class MapbarLocationListener implements LocationListener {
	
	/**
	 * The log tag does not match the class name, so search logs for "MapbarLocationDetail".
	 */
	private final static String LOGTAG = "MapbarLocationDetail";
	private final static String MAPVENDOR = "mapbar";
	
	private LocationCallback mLocationCallback = null;
	
	private MapbarLocation mLocation = null;
	
	/**
	 * LocationListener
	 * @param locationCallback
	 */
	public MapbarLocationListener( LocationCallback locationCallback, MapbarLocation location ) {
		mLocationCallback = locationCallback;
		mLocation = location;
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
				// mLocation must be non-null whenever a callback is set; MapbarLocation's context
				// constructor passes itself.
				mLocation.stop();
			}
		}
	}
	
	/*Mapbar guide*/
	@Override
	public void onProviderDisabled( String arg ) {
		// Provider and status events are only logged, through android.util.Log rather than the
		// gallavio logger used by the other listeners.
		Log.d(LOGTAG,"MapbarLocationListener onProviderDisabled()-->arg="+arg);
	}
	@Override
	public void onProviderEnabled( String arg ) {
		Log.d(LOGTAG,"MapbarLocationListener onProviderEnabled()-->arg="+arg);
	}
	@Override
	public void onStatusChanged( String s, int status, Bundle bundle ) {
		// Only the provider name is logged; the status code and extras are not.
		Log.d(LOGTAG,"MapbarLocationListener onStatusChanged()-->s = "+s);
	}
	
}
