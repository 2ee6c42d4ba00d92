/*
 * Asks another component, by broadcast, to back up or restore quick-dial data, and reports the
 * outcome to a QuickDialListener. exe arms a 45-second timeout, registers a receiver for the
 * progress action, and then sends the request with that action as notify_action.
 * sendQuickDialBroadcast sets isCallback. The first reply or the timeout clears it and drops the
 * shared timer, so each request yields one onResult. The receiver stays registered until
 * unregisterReceiver is called.
 */
package com.zalrelor.android.client.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class QuickDialBackupRecovery {
	
	private final String TAG = "QuickDialBackupRecovery";
	private Context mContext;
	private BroadcastReceiver mPhoneSetingReceiver;
	//result passed to the listener on timeout, also returned by exe()
	int result = -1; //初始值为失败
	Timer timer = null;
	/**
	 * True only while a request awaits its first outcome. The receiver ignores replies while it is
	 * false, and cancelling the timer stops the timeout from firing.
	 */
	boolean isCallback = false;
	
	 QuickDialListener mQuickDialListener;
	/**
	 * 备份回调接口函数
	 * 
	 * */
	public interface QuickDialListener {
		/**
		 *
		 * @param result 0 on success, -1 on failure or timeout
		 */
		public void onResult(int result);
	}
	
	public QuickDialBackupRecovery(Context context) {
		this.mContext = context;
	}
	
	/**
	 * 开始备份或恢复
	 */
	public int exe(int type, QuickDialListener listener) {
		
		if(timer == null) {
			// A fresh Timer is needed here because every earlier outcome cancelled the old one and
			// set it to null.
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {
            public void run() {
            	Log.info(TAG, "timer onResult, result" + result);
            	isCallback = false;
            	if(timer != null){
            		timer.cancel();
            		timer = null;
            	}
            	if(mQuickDialListener != null){
            		mQuickDialListener.onResult(result);
            	}
            }
        }, 45000);
		this.mQuickDialListener = listener;
		registerReceiver();
		sendQuickDialBroadcast(type);
        return result;
    }
	
	private void registerReceiver() {
	    if (mPhoneSetingReceiver == null) {
	      mPhoneSetingReceiver = new BroadcastReceiver() {
	        public void onReceive(Context context, Intent intent) {
	        	if (intent != null && intent.getAction().equals("com.android.coolwind.action.BACKUPPROGRESS")) {
	        		// A reply without the return extra reads as 0 and counts as failure. Values
	        		// other than 1, 0 and -1 are ignored, which leaves the request to time out.
	        		int backupResult = intent.getIntExtra("return", 0);
	        		if (backupResult == 1 && isCallback){
	        			isCallback = false;
	        			if(timer != null){
	        				timer.cancel();
	        				timer = null;
	        			}
	        			//success
	        			if(mQuickDialListener != null){
	        				mQuickDialListener.onResult(0);
	        			}
	        		}else if((backupResult == 0 && isCallback) ||
	        				 (backupResult == -1 && isCallback)){
	        			isCallback = false;
	        			if(timer != null){
	        				timer.cancel();
	        				timer = null;
	        			}
	        			if(mQuickDialListener != null){
	        				mQuickDialListener.onResult(-1);
	        			}
	        		}
	        	}
	        }
	      };
	      // A failed registration is only logged. exe still sends the request, so the timeout
	      // becomes the only possible outcome.
	      try {
	        mContext.registerReceiver(mPhoneSetingReceiver, new IntentFilter("com.android.coolwind.action.BACKUPPROGRESS"));
	      } catch (Exception e) {
	        Log.error(TAG, "registerReceiver Exception is: ", e);
	      }
	    }
	  }
	
	  public void unregisterReceiver() {
	    try {
	    	if(mPhoneSetingReceiver != null){
	    		mContext.unregisterReceiver(mPhoneSetingReceiver);
	    		mPhoneSetingReceiver = null;
	    	}
	    } catch (Exception e) {
	      Log.error(TAG, "unregisterReceiver Exception is: ", e);
	    }
	}
	
	 public void sendQuickDialBroadcast(int opType) {
		isCallback = true;
	    Intent intent = new Intent("com.zenlalio.android.backup.action.BACKUPQUICKDIAL");
	    intent.putExtra("application", "quickdial"); //备份模块
	    intent.putExtra("opr_type",opType);    //备份或恢复
	    intent.putExtra("folder_path", getQuikDialDirctory(mContext));
	    intent.putExtra("notify_action", "com.android.coolwind.action.BACKUPPROGRESS"); //备份行为
	    intent.putExtra("identity", System.currentTimeMillis());//时间标识，用于区分每次备份
	    mContext.sendBroadcast(intent);
	  }
	 
	 public String getQuikDialDirctory(Context context) {
 		String sdcardCacheDir = CDataDefine.getExternalCacheDir(context);;
 		// No separator is added, so the path is the cache dir string followed directly by
 		// quikdial. The mkdirs result is not checked, and the path is returned either way.
 		String dfaultPath = sdcardCacheDir+"quikdial";
 		File fileDirctory = new File(dfaultPath);
 		if(fileDirctory != null && !fileDirctory.exists()){
 			fileDirctory.mkdirs();
 		}
 		return dfaultPath;
	}
}
