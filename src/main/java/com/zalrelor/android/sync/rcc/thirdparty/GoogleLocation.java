/*
 * Wraps Android's system location service for GPS fixes. The context constructor fetches the
 * service and builds a GoogleLocationListener with the inner GoogleLocationCallback, plus a
 * GPSListener. start registers both listeners; each non-null fix that reaches the callback removes
 * the listeners and stores the message in the shared LocationManager singleton with success set.
 * The no-argument constructor leaves every field null, so start and stop then do nothing.
 */
package com.zalrelor.android.sync.rcc.thirdparty;

import android.content.Context;
import android.location.Criteria;

/**
* 定位类
*/
public class GoogleLocation {

	private final static String LOGTAG = "GoogleLocation";
	
	private android.location.LocationManager mLocationManager = null;
	
	private GoogleLocationListener mGoogleLocationListener = null;
	
	private GPSListener mGpsListener = null;
	
	/**
	 * 定位类
	 */
	public GoogleLocation() {}
	
	/**
	 * 定位类的构造函数
	 * @param context
	 */
	public GoogleLocation( Context context ) {
		mLocationManager = ( android.location.LocationManager ) context.getSystemService( Context.LOCATION_SERVICE );
		mGoogleLocationListener = new GoogleLocationListener( new GoogleLocationCallback(), mLocationManager );
		mGpsListener = new GPSListener();
	}
	
	/**
	 * 开启定位
	 * 
	 */
	public void start() {
		if( mLocationManager != null ) {
			mLocationManager.addGpsStatusListener( mGpsListener );
			// Requests updates from the GPS provider only, at most once every 1000 ms and after at
			// least 1 m of movement.
			mLocationManager.requestLocationUpdates( android.location.LocationManager.GPS_PROVIDER, 1000, 1, mGoogleLocationListener );
		}
	}
	
	/**
	 * 停止
	 */
	public void stop() {
		if( mLocationManager != null ) {
			if( mGpsListener != null ) {
				mLocationManager.removeGpsStatusListener( mGpsListener );
			}
			if( mGoogleLocationListener != null ) {
				mLocationManager.removeUpdates( mGoogleLocationListener );
			}
		}
	}
	
	/**
	 * 获取criteria对象
	 * @return 返回criteria
	 */
	private Criteria getCriteria(){  
        // Asks for fine accuracy at low power with cost allowed, and does not require speed,
        // bearing or altitude.
        Criteria criteria = new Criteria();  
        //设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细  
        criteria.setAccuracy(Criteria.ACCURACY_FINE);  
        //设置是否要求速度  
        criteria.setSpeedRequired(false);  
        // 设置是否允许运营商收费  
        criteria.setCostAllowed(true);   
        //设置是否需要方位信息  
        criteria.setBearingRequired(false);  
        //设置是否需要海拔信息  
        criteria.setAltitudeRequired(false);   
        // 设置对电源的需求  
        criteria.setPowerRequirement(Criteria.POWER_LOW);  
        
        return criteria;  
    }  
	
	/**
	 * 回调
	 */
	public class GoogleLocationCallback implements LocationCallback {
		
		public GoogleLocationCallback() {}
	    @Override
		public void onLocationChanged( LocationMessage locationMessage ) {
	    	if ( locationMessage != null ) {
	    		// The listeners are removed before the message is stored, so one fix ends the
	    		// session.
	    		stop();
	    		LocationManager.getInstance().setSuccess( true );
				LocationManager.getInstance().saveMessage( locationMessage ); 
	    	}
		}
	}
}
