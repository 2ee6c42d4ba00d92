package com.zenlalio.android.antitheft.deamon.http;

/**
 * 指定http 访问中访问网络的一些属性（比如是否是wifi, wap 等）
 *
 */
public interface NetworkInfo {
	/**
	 * 判断是否是wifi连接
	 *
	 * @return
	 */
	boolean isWiFiConnected();

	/**
	 * 判断是否是2.0的移动cm或者 联通cu的wap连接
	 *
	 * @return
	 */
	boolean isBobile();

	/**
	 * 当前连接的类型( 2G/3G/4G/WIFI)
	 *
	 * @return
	 */
	String getNetworkAccess();

	/**
	 * 判断当前是否有网络，包含了通用的连接的，包括wap,cmnet等
	 *
	 * @return
	 */
	boolean isAvalible();

	String getIsp();

	/**
	 * 获取IP
	 *
	 * @return
	 */
	String getIpAddress();

	/**
	 * 获取MAC地址
	 *
	 * @return
	 */
	String getWifiMAC();
}
