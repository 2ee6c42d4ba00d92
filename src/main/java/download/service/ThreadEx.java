/*
 * Thread base for request work that can be cancelled either through cancel() or by a broadcast
 * carrying the request's id. start() launches the thread and then caches getRequest(), and the
 * receiver compares incoming ids against that cached request. Subclasses register the receiver
 * before their work and unregister it afterwards, polling isCancel() meanwhile.
 */
package download.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.miraro.logger.Logger;

import download.beans.RequestBean;

public abstract class ThreadEx extends Thread
{
	/** 上下文 */ 
	protected Context mContext;
	
	/** 是否取消 */ 
	protected boolean mIsCancel;
	
	IntentFilter mFilter = new IntentFilter();
	
	/** 请求 */ 
	private RequestBean mRequest;
	
	/** 请求的广播接收器 */ 
	protected BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Broadcasts without a positive REQUEST_ID are ignored; a positive id must equal the
			// cached request's id to set the cancel flag.
			long expra = intent.getLongExtra("REQUEST_ID", -1);
			// 当广播相对的请求和当前的请求相同时
			if(0 < expra)
			if (action.equals("com.selrelia.intent.request.cancel") && expra == mRequest.getRequestID())
			{
				mIsCancel = true;
				Logger.info("ThreadEx onReceive()-->request cancel me");
			}
		}
		
	};
	
	public ThreadEx(Context context)
	{
		mContext = context;
	}

	public void cancel()
	{
		mIsCancel = true;
	}
	
	public boolean isCancel()
	{
		return mIsCancel;
	}
	
	// 获取请求
	public abstract RequestBean getRequest();
	
	@Override
	public synchronized void start()
	{
		super.start();
		mRequest = getRequest();
	}
	protected void registerQuestReceiver()
	{
		mFilter.addAction("com.selrelia.intent.request.cancel");
		mContext.registerReceiver(mReceiver, mFilter);
		Logger.info("ThreadEx registerQuestReceiver()-->register ok");
	}
	
	protected void unregisterQuestReceiver()
	{
		// Call only after registerQuestReceiver, since Android's unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		mContext.unregisterReceiver(mReceiver);
		Logger.info("ThreadEx unregisterQuestReceiver()-->unregister ok");
	}
}
