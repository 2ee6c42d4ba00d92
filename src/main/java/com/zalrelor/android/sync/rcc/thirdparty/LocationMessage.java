package com.zalrelor.android.sync.rcc.thirdparty;

import android.location.Location;

import com.baidu.location.BDLocation;

/**
* 定位信息
*/
public final class LocationMessage {
	
	/**
	 * Each listener fills either mBDLocation (Baidu) or mLocation (Google, Mapbar); mMapVendor
	 * tells which one is set.
	 */
	private final static String LOGTAG = "LocationMessage";
	
	//坐标系
	private String mMapVendor;
	
	//坐标获取时间
	private String mLocationTime;
	
	//访问时间
	private String mAccessTime;
	
	//百度
	private BDLocation mBDLocation;
	//是否POI定位
	private boolean mIsBaiduPOI;
	
	//谷歌
	private Location mLocation;
	
	/**
	 * 构造函数
	 */
	public LocationMessage() {}
	
	/**
	 * 获取坐标图类型
	 * @return 返回接口
	 */
	public String getMapVendor() {
		return mMapVendor;
	}
	
	/**
	 * 设置坐标类型接口
	 * @param mapVendor
	 */
	public void setMapVendor( String mapVendor ) {
		mMapVendor = mapVendor;
	}
	
	/**
	 * 获取坐标系生成时间
	 * @return 返回时间
	 */
	public String getLocationTime() {
		return mLocationTime;
	}
	
	/**
	 * 设置坐标系时间
	 * @param locationTime 生成时间
	 */
	public void setLocationTime( String locationTime ) {
		mLocationTime = locationTime;
	}
	
	/**
	 * 获取访问时间
	 * @return
	 */
	public String getAccessTime() {
		return mAccessTime;
	}
	
	/**
	 * 设置访问时间
	 * @param accessTime
	 */
	public void setAccessTime( String accessTime ) {
		mAccessTime = accessTime;
	}
	
	/**
	 * 设置位置数据
	 * @param bdLocation
	 */
	public void setBaiduLocation( BDLocation bdLocation ) {
		// Stores the reference as given; later changes to the BDLocation show through.
		mBDLocation = bdLocation;
	}
	
	/**
	 * 获取位置数据
	 * @return
	 */
	public BDLocation getBaiduLocation() {
		return mBDLocation;
	}
	
	/**
	 * 设置是否POI定位
	 * @param flag
	 */
	public void setBaiduPOI( boolean flag ) {
		// Only Baidu POI results set this to true; every other message leaves it false.
		mIsBaiduPOI = flag;
	}
	
	/**
	 * 是否POI定位
	 * @return
	 */
	public boolean getBaiduPOI() {
		return mIsBaiduPOI;
	}
	
	/**
	 * 获取数据
	 * @return
	 */
	public Location getLocation() {
		return mLocation;
	}
	
	/**
	 * 设置数据
	 * @param location
	 */
	public void setLocation( Location location ) {
		mLocation = location;
	}
	
}
