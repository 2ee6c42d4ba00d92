package com.zalrelor.android.sync.biz;

import android.content.Intent;

/**
 * Every hook defaults to a no-op, so subclasses override only the events they handle.
 */
public abstract class BroadcastReceiverCallback {

	/**
	 * 设置密码回调函数
	 * @param intent Intent
	 */
	public void onSetPasswordCallback(Intent intent) {}
	
	/**
	 * 网络状态改变回调函数
	 * @param intent Intent
	 */
	public void onNetworkChangedCallback(Intent intent) {}
	
	/**
	 * 关闭activity回调函数
	 */
	public void onFinishActivity() {}
}
