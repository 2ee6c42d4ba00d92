/*
 * Registers at most one system broadcast receiver per kind, for password changes and network
 * changes, on the given context. Each received intent is passed to every callback in one shared
 * set. The receiver is created and registered only on the first register call for its kind; each
 * call then adds its callback. Because all kinds share one set, a callback added for one kind also
 * receives the other kind's events.
 */
package com.zalrelor.android.sync.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;

public class BroadcastManager {
	private Context mContext;

	private final String SET_PASSWORD_ACTION = "com.selrelia.android.usermgr.INFO_MODIFY";
	private final String FINISH_ACTIVITY = "com.android.zalrelor.finish.activity";
	
	/**
	 * A HashSet, so registering the same callback twice keeps one entry, and a single remove drops
	 * it.
	 */
	private HashSet<BroadcastReceiverCallback> mReceiverCallbacks;

	private BroadcastReceiver mSetPasswordBroadcastReceiver;
	private BroadcastReceiver mNetChangeBroadcastReceiver;
	private BroadcastReceiver mFinishActivityBroadcastReceiver;

	public BroadcastManager(Context context) {
		mContext = context;
		mReceiverCallbacks = new HashSet<BroadcastReceiverCallback>();
	}
	
	/**
	 * 注册设置密码广播
	 * @param brc 回调函数
	 */
	public void registerSetPasswordBroadcastReceiver(BroadcastReceiverCallback brc) {
		
		// Later calls skip this block and only add their callback to the shared set.
		if(mSetPasswordBroadcastReceiver == null) {
			mSetPasswordBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					doSetPasswordCallback(intent);
				}
			};
			
			if(mContext != null) {
				IntentFilter intentFilter = new IntentFilter(SET_PASSWORD_ACTION);
				mContext.registerReceiver(mSetPasswordBroadcastReceiver, intentFilter);
			}
		}
		
		if(mReceiverCallbacks != null && brc != null) {
			mReceiverCallbacks.add(brc);
		}
	}
	
	/**
	 * 删除设置密码广播
	 * @param brc 回调函数
	 */
	public void unregisterSetPasswordBroadcastreceiver(BroadcastReceiverCallback brc) {
		// The receiver is unregistered even if other callbacks are still in the set. They get no
		// further password events until a register call creates a new receiver.
		if(mSetPasswordBroadcastReceiver != null) {
			if(mContext != null) {
				mContext.unregisterReceiver(mSetPasswordBroadcastReceiver);
				mSetPasswordBroadcastReceiver = null;
			}
		}
		
		if(mReceiverCallbacks != null && brc != null) {
			mReceiverCallbacks.remove(brc);
		}
	}

	/**
	 * 业务逻辑结束使用，清理数据
	 */
	public void unnitData() {
		if(mReceiverCallbacks != null) {
			mReceiverCallbacks.clear();
			// After this, register calls add nothing and dispatches do nothing. Receivers already
			// registered stay registered until their unregister methods are called.
			mReceiverCallbacks = null;
		}
	}
	
	/**
	 * 注册网络状态改变广播
	 * @param brc 回调函数
	 */
	public void registerNetChangeBroadcastReceiver(BroadcastReceiverCallback brc) {
		
		if(mNetChangeBroadcastReceiver == null) {
			mNetChangeBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					doNetworkChangedCallback(intent);
				}
			};
			
			IntentFilter infil = new IntentFilter();
			// Both connectivity changes and Wi-Fi state changes trigger the same callback.
			infil.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			infil.addAction("android.net.wifi.STATE_CHANGE");
            
			if(mContext != null) {
				mContext.registerReceiver(mNetChangeBroadcastReceiver, infil);
			}
		}
		
		if(mReceiverCallbacks != null && brc != null) {
			mReceiverCallbacks.add(brc);
		}
	}
	
	/**
	 * 删除网络状态改变广播
	 * @param brc 回调函数
	 */
	public void unregisterNetChangeBroadcastreceiver(BroadcastReceiverCallback brc) {
		if(mNetChangeBroadcastReceiver != null) {
			if(mContext != null) {
				mContext.unregisterReceiver(mNetChangeBroadcastReceiver);
				mNetChangeBroadcastReceiver = null;
			}
		}
		
		if(mReceiverCallbacks != null && brc != null) {
			mReceiverCallbacks.remove(brc);
		}
	}
	
	/**
	 * 调用网络状态改变的回调函数
	 * @param intent Intent
	 */
	private void doNetworkChangedCallback(Intent intent) {
		if(mReceiverCallbacks != null) {
			// The caller thread's priority is saved, set to background before each callback, and
			// restored after the loop.
			int priority = android.os.Process.getThreadPriority(android.os.Process.myTid());
			for(BroadcastReceiverCallback brc : mReceiverCallbacks) {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				brc.onNetworkChangedCallback(intent);
			}
			android.os.Process.setThreadPriority(priority);
		}
	}
	
	/**
	 * 调用设置密码的回调函数
	 * @param intent Intent
	 */
	private void doSetPasswordCallback(Intent intent) {
		if(mReceiverCallbacks != null) {
			int priority = android.os.Process.getThreadPriority(android.os.Process.myTid());
			for(BroadcastReceiverCallback brc : mReceiverCallbacks) {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				brc.onSetPasswordCallback(intent);
			}
			android.os.Process.setThreadPriority(priority);
		}
	}
	
	/**
	 * 调用关闭activity的回调函数
	 */
	private void doFinishActivityCallback() {
		if(mReceiverCallbacks != null) {
			for(BroadcastReceiverCallback brc : mReceiverCallbacks) {
				brc.onFinishActivity();
			}
		}
	}
}
