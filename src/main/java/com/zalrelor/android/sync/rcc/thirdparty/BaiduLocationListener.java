/*
 * Turns Baidu SDK callbacks into LocationMessage objects tagged "baidu" and passes them to the
 * LocationCallback given at construction. Ordinary fixes are marked non-POI, and after forwarding
 * one the owning BaiduLocation is stopped, so each start yields one fix. POI results are marked
 * POI and forwarded without stopping.
 */
package com.zalrelor.android.sync.rcc.thirdparty;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.gallavio.util.Log;

/**
* 定位回调接口
*/
public class BaiduLocationListener implements BDLocationListener {

	private final static String LOGTAG = "BaiduLocationListener";
	private final static String MAPVENDOR = "baidu";
	
	private LocationCallback mLocationCallback = null;
	
	private BaiduLocation mLocation = null;
	
	public BaiduLocationListener( LocationCallback locationCallback, BaiduLocation location ) {
		mLocationCallback = locationCallback;
		mLocation = location;
	}
	    
	@Override  
    public void onReceiveLocation( BDLocation location ) {
		if ( location == null ) {
			Log.error( LOGTAG, "onReceiveLocation location is null" );
		} else {
			// Logged at error level for every fix, and the type code is not checked before the fix
			// is forwarded.
			Log.error(LOGTAG, "onReceiveLocation latitude = " + location.getLatitude() 
	    	           + " getLongitude = " + location.getLongitude() 
	    	           + " error = " + location.getLocType() 
	    	           + " addr = " + location.getAddrStr());
			LocationMessage locationMessage = new LocationMessage();
			locationMessage.setMapVendor( MAPVENDOR );
			locationMessage.setBaiduPOI( false );
			locationMessage.setBaiduLocation( location );
			if ( mLocationCallback != null ) {
				mLocationCallback.onLocationChanged( locationMessage );
				// mLocation must be non-null whenever a callback is set; BaiduLocation passes
				// itself.
				mLocation.stop();
			} else {
				Log.error( LOGTAG, "onReceiveLocation mLocationCallback is null" );	
			}
		}
    }
	
	@Override
    public void onReceivePoi( BDLocation poiLocation ) {
		if ( poiLocation != null ) {
			
			LocationMessage locationMessage = new LocationMessage();
			locationMessage.setMapVendor( MAPVENDOR );
			locationMessage.setBaiduPOI( true );
			locationMessage.setBaiduLocation( poiLocation );
			if ( mLocationCallback != null ) {
				mLocationCallback.onLocationChanged( locationMessage );
			}
		}
	}
	    
}
