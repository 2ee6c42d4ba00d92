/*
 * Fans sync, backup, find-phone and home-screen events out to registered SyncScreenCallback
 * listeners. Listeners join through registerScreenCallback and leave through
 * unRegisterScreenCallback. Most event methods walk the list under the shared lock and call the
 * matching listener method in registration order; onShowToast reaches only one listener.
 * Registration and dispatch take the same lock, so they never interleave across threads. Once
 * dispose has nulled the list, registration is refused and every event method does nothing, with
 * no way to restore the list on the same instance.
 */
package com.zalrelor.android.sync.biz;

import android.graphics.Bitmap;

import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.sync.view.interfaces.SyncCallback;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProxySyncScreenCallback {
    private static final String TAG = "ProxySyncScreenCallback";
    /**
     * Every method that reads or changes mSyncScreenCallbackLists holds this lock;
     * unRegisterScreenCallback takes it even before its null check.
     */
    private Object lock = new Object();
	/**
	 * Holds listeners in registration order; it is null only after dispose, and every method
	 * checks for that before touching it.
	 */
	private List<SyncScreenCallback> mSyncScreenCallbackLists = new ArrayList<SyncScreenCallback>();

	/**
	 * Null is rejected before the lock is taken.
	 */
	public void registerScreenCallback(SyncScreenCallback ssc){
		if(ssc == null){
			Log.error(TAG, "SregisterScreenCallback yncScreenCallback is empty");
			return;
		}
		synchronized (lock) {
			// A listener already present is not added twice, because contains compares with
			// equals, so each listener gets each event once. After dispose the list is null, so
			// registration is logged and refused rather than recreating the list.
			if(mSyncScreenCallbackLists == null || mSyncScreenCallbackLists.contains(ssc)){
				Log.error(TAG, " registerScreenCallback mSyncScreenCallbackLists is empty " +
						"or mSyncScreenCallbackLists contains SyncScreenCallback" + 
						"mSyncScreenCallbackLists is :" + mSyncScreenCallbackLists);
				return;
			}
			mSyncScreenCallbackLists.add(ssc);
		}		
	}
	
	/**
	 * Removing a null listener, one never registered, or any listener after dispose changes
	 * nothing.
	 */
	public void unRegisterScreenCallback(SyncScreenCallback ssc){
		synchronized (lock) {
			if(ssc == null){
				Log.error(TAG, "unRegisterScreenCallback SyncScreenCallback is empty");
				return;
			}
			if(mSyncScreenCallbackLists != null){
				if(mSyncScreenCallbackLists.contains(ssc)){
					mSyncScreenCallbackLists.remove(ssc);
				}
			}
		}
	}
	
	/**
	 * Clearing and then nulling means later events reach no one and later registrations fail; this
	 * instance cannot be revived.
	 */
	public void dispose(){
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				mSyncScreenCallbackLists.clear();
				mSyncScreenCallbackLists = null;
			}
		}
	}
	
	/**
	 * Each listener call runs while the lock is held, so other threads that register or dispatch
	 * wait until the loop ends. The lock is reentrant, so a listener that registers or unregisters
	 * from inside the callback changes the ArrayList mid-iteration, and its iterator throws
	 * ConcurrentModificationException.
	 */
	public void onSyncProgress(String source, String process, long progress, long total) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				// If a listener throws, the listeners after it are skipped and the exception
				// reaches the caller of this method, with the lock released on the way out.
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onSyncProgress(source, process, progress, total);
				}
			}
		}
	}
	
	public void onBeginSync(String source){
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onBeginSync(source);
				}
			}
		}
	}

	public void onEndSync(String source, int status, long endTimeMillis) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onEndSync(source, status, endTimeMillis);
				}
			}
		}
	}
	
	public void onBackupProgress(String source, String process,long progress, long total) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onBackupProgress(source,process,progress,total);
				}
			}
		}
	}

	public void onBeginBackup(String source) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onBeginBackup(source);
				}
			}
		}
	}

	public void onEndBackup(String source, int result,long endTimeMillis) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onEndBackup(source, result,endTimeMillis);
				}
			}
		}
	}
	
	public void onSyncAttachment(int business,String source,int result,long progress) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onSyncAttachment(business,source, result, progress);
				}
			}
		}
	}
	public void onClientDataChanged(int business,String source, String changeType, int number) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onClientDataChanged(business,source, changeType,number);
				}
			}
		}
	}
	
	public void onServerDataChanged(int business,String source, String changeType, int number) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onServerDataChanged(business,source, changeType, number);
				}
			}
		}
	}
	
	/**
	 * All listeners receive the same Map instance, so a change one listener makes is seen by those
	 * called after it.
	 */
	public void onLocationResult(int resultCode,Map result){
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onLocationResult(resultCode,result);
				}
			}
		}
	}
	
	/**
	 * Dispatches to the listener method onRccSwitchResult, whose name differs from this one.
	 */
	public void onRccResult(int resultCode){
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onRccSwitchResult(resultCode);
				}
			}
		}
	}

	public void onFindPhoneReqResult(String result, int type) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onFindPhoneReqResult(result, type);
				}
			}
		}
	}
	
	/**
	 * The same List instance goes to every listener in turn, so no listener gets its own copy.
	 */
	public void onFindPhonePhotoHistoryResult(List<Map> bitmapInfo){
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onFindPhonePhotoHistoryResult(bitmapInfo);
				}
			}
		}
	}
	
	public void onFindPhoneOperationRecordsResult(List<Map> records){
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onFindPhoneOperationRecordResult(records);
				}
			}
		}
	}

	public void onFindPhoneNewExecuteResult(String deviceId, int newType) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onFindPhoneNewResult(deviceId, newType);
				}
			}
		}
	}
	
	public void onFindPhoneTraceLocationsResult(List Locations){
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					// Each listener is logged at error level just before it is called.
					Log.error(TAG,"ssc = " + ssc);
					ssc.onFindPhoneTraceLocationResult(Locations);
				}
			}
		}
	}
	
	public void onTraceEnableResult(String deviceId, int status) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					Log.error(TAG,"ssc = " + ssc);
					ssc.onFindPhoneTraceEnableResult(deviceId, status);
				}
			}
		}
	}

	public void onAdvResult(Bitmap result,String flag) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onAdvResult(result,flag);
				}
			}
		}
	}
	public void onShowToast(Object toast) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				// only the first registered callback shows the toast
				Iterator<SyncScreenCallback> iterator = mSyncScreenCallbackLists.iterator();
				// With an empty list nothing is shown. With listeners A, B and C registered in
				// that order, A gets the toast; if A is then unregistered, B moves to the front
				// and gets it next.
				if(iterator.hasNext()){
					SyncScreenCallback ssc = iterator.next();
					ssc.onShowToast(toast);
				}
			}
		}
	}
	
	public void onRefreshAutoSyncSwitch(String source,boolean isAutoSyncOn) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onRefreshAutoSyncSwitch(source,isAutoSyncOn);
				}
			}
		}
	}
	
	public void onLogOut() {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onLogout();
				}
			}
		}
	}
	
	public void onHomeSyncScreenFinished(){
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onHomeSyncScreenFinish();
				}
			}
		}
	}
	
	public void onSyncDataNumLocal(SyncDataNum num) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onSyncDataNumLocal(num);
				}
			}
		}
	}
	
	public void onSyncDataNumServer(SyncDataNum num) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onSyncDataNumServer(num);
				}
			}
		}
	}
	
	public void onAlarm() {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onAlarm();
				}
			}
		}
	}
	
	public void onInitSingleSource(SyncSourceSnapshot source){
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onInitSingleSource(source);
				}
			}
		}
	}
	
	public void onBeginRecycle(String account){
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onBeginRecycle(account);
				}
			}
		}
	}
	
	public void onEndRecycle(String account,int status){
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onEndRecycle(account,status);
				}
			}
		}
	}
	
	public void onMoreScreen(){
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onMoreScreen();
				}
			}
		}
	}
	
	public void onEndCloudContact(){
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onEndCloudContact();
				}
			}
		}
	}
	
	public void onRedDotHomeScreen(boolean contact, boolean more){
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onRedDotHomeScreen(contact,more);
				}
			}
		}
	}

	/**
	 * A nested enum is implicitly static, so callers refer to ProxySyncScreenCallback.InitSync
	 * without needing an instance.
	 */
	public enum InitSync {
		INIT_ADV, INIT_CONTACT, INIT_CONTACT_NUM, INIT_GUARD, INIT_MORE_LIST, INIT
	}

	/**
	 * Hands the caller's SyncCallback and contentUri unchanged to each listener; this method
	 * returns nothing itself.
	 */
	public void onLoadDataNum(SyncCallback syncCallback, String contentUri) {
		synchronized (lock) {
			if(mSyncScreenCallbackLists != null){
				for(SyncScreenCallback ssc :mSyncScreenCallbackLists){
					ssc.onLoadDataNum(syncCallback,contentUri);	
				}
			}
		}
	}
}
