/*
 * Holds the latest LocationMessage and a success flag for the whole process; the vendor callbacks
 * write both and other code reads them through the synchronized getters.
 */
package com.zalrelor.android.sync.rcc.thirdparty;

/**
* 定位管理类
*/
public final class LocationManager {
	
	private final static String LOGTAG = "LocationManager"; 
	
	private static LocationManager mInstance = null; 
	
	private LocationMessage mLocationMessage = null;
	
	private boolean mSuccess = false;
	
	/**
	 * 定位管理类的单例
	 * @return
	 */
	public static LocationManager getInstance() {
		// Created lazily on the first call, and every later call returns the same instance.
		if ( mInstance == null ) {
			mInstance = new LocationManager();
		}
		return mInstance;
	}
	
	/**
	 * 保存LocationMessage
	 * @param lm
	 */
	public synchronized void saveMessage( LocationMessage lm ) {
		// A null message is ignored, so the previous one is kept.
		if(  lm != null ) {
			mLocationMessage = lm;
		}
	}
	
	/**
	 * 读取
	 * @return
	 */
	public synchronized LocationMessage readMessage() {
		return mLocationMessage == null ? null : mLocationMessage;
	}
	
	/**
	 * 成功标志
	 * @return
	 */
	public synchronized boolean getSuccess() {
		return mSuccess;
	}
	
	/**
	 * 成功标志
	 * @param success
	 */
	public synchronized void setSuccess( boolean success ) {
		// Stays set until someone passes false here.
		mSuccess = success;
	}
}
