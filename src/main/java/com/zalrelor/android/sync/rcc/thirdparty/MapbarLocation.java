/*
 * start and stop have empty bodies, so this class requests no fixes itself. The context
 * constructor only builds a MapbarLocationListener bound to the inner callback. That callback
 * stores any non-null message in the shared LocationManager singleton and sets its success flag.
 */
package com.zalrelor.android.sync.rcc.thirdparty;

import android.content.Context;

/**
* 定位类
*/
public class MapbarLocation {
	
	private final static String LOGTAG = "MapbarLocation";
	
	private MapbarLocationListener mListener = null;
	
	/**
	 * 构造函数
	 */
	public MapbarLocation() {}
	
	/**
	 * 定位类的构造函数
	 * @param context
	 */
	public MapbarLocation( Context context ) {
		mListener = new MapbarLocationListener( new MapbarLocationCallback(), this );	
	}
	
	/**
	 * 开启定位
	 * 
	 */
	public void start() {
	}
	
	/**
	 * 停止
	 */
	public void stop() {
	}
	
	/**
	 * 回调
	 */
	public class MapbarLocationCallback implements LocationCallback {
		
		public MapbarLocationCallback() {}
		
	    @Override
		public void onLocationChanged( LocationMessage locationMessage ) {
	    	if ( locationMessage != null ) {
	    		// Calls the outer stop, which currently has no body.
	    		stop();
	    		LocationManager.getInstance().setSuccess( true );
				LocationManager.getInstance().saveMessage( locationMessage );  
	    	}
		}
	}
}
