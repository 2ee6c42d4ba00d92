package com.zalrelor.android.sync.rcc.thirdparty;

/**
* 回调接口
*/
public interface LocationCallback {
	
	/**
	 * 成功回调
	 * @param locationMessage
	 */
	public void onLocationChanged( LocationMessage locationMessage );  

}
