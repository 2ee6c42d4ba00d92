/*
 * Receives sync result events from the default EventBus and turns each one into a call on one of
 * the abstract callbacks that a subclass implements. An instance must call register before events
 * arrive and unRegister to stop them; onEvent hands each event to processEvent, which picks
 * exactly one callback, or none, from the event's fields.
 */
package com.zalrelor.android.client.aidl;

import com.gallavio.sync.SyncResultEvent;
import com.gallavio.sync.SyncReport;

import de.greenrobot.event.EventBus;

public abstract class AbsSyncListener {

	/**
	 * Registers this instance with the process-wide default bus; registering the same instance
	 * twice makes EventBus throw, so pair each register with one unRegister.
	 */
	public void register() {
		EventBus.getDefault().register(this);
	}

	/**
	 * Without this call the default bus keeps a reference to the listener and keeps delivering
	 * events to it.
	 */
	public void unRegister() {
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * EventBus delivers SyncResultEvent events here because of the onEvent method name.
	 */
	public void onEvent(SyncResultEvent event){
		processEvent(event);
	}
	
	// dispatches a sync event to the callback matching its type
	private void processEvent(SyncResultEvent event){
		// Events with a code not listed below are dropped without any callback.
		// The quick-dial sender names its events otherwise: syncName, opt, eventType 0 begin, 1 progress, 2 end.
		if(event.syncName != null && event.eventType == 0){
			onBeginSync(event.opt, event.syncName);
		} else if(event.syncName != null && event.eventType == 1){
			// The quick-dial path carries no message text, so null is passed here and to onEndSync
			// below.
			onProgress(event.opt, event.syncName, null, event.progress);
		} else if(event.syncName != null && event.eventType == 2){
			onEndSync(event.opt, event.syncName, event.result, null, event.timestamp);
		} else if(event.m == 0){
			onBeginSync(event.o, event.n);
		} else if(event.m == 1){
			onProgress(event.o, event.n, event.x, event.q);
		} else if(event.m == 2){
			onEndSync(event.o, event.n, event.p, event.B, event.C);
		} else if(event.m == 3){
			onInit(event.p, event.B);
		} else if(event.m == 4){
			onError(event.o, event.n, event.p, event.B);
		} else if(event.m == 5){
			onSyncAttachment(event.o, event.n, event.p, event.q);
		} else if(event.m == 6){
			// The casts here and for codes 37 and 38 throw ClassCastException when the object is
			// of another type; for code 36, a null Boolean also fails when it is unboxed.
			onUploadSyncReport((SyncReport)event.z, event.D);
		} else if(event.m == 36){
			onAutoSyncSwitch(event.n, (Boolean)event.z);
		} else if(event.m == 35){
			onGetReveryNum(event.o, event.n, event.p, event.v);
		} else if(event.m == 37){
			onGetLocalSourceNum((SyncDataNum) event.z);
		} else if(event.m == 38){
			onGetServerSourceNum((SyncDataNum) event.z);
		} else if(event.m == 39){
			onInitCloudContact(event.p);
		}
	}

	public abstract void onBeginSync(int sourceId, String sourceName);

	public abstract void onProgress(int sourceId, String sourceName, String message, long progress);

	public abstract void onEndSync(int sourceId, String sourceName, int result, String message, long progress);

	public abstract void onInit(int result, String message);

	public abstract void onError(int sourceId, String sourceName, int result, String message);

	public abstract void onUploadSyncReport(SyncReport report, String reportInfo);

	public abstract void onSyncAttachment(int sourceId, String sourceName, int result, long progress);

	public abstract void onAutoSyncSwitch(String sourceName, boolean enableAutoSync);
	
	public abstract void onGetReveryNum(int sourceId, String sourceName, int result, int num);
	
	public abstract void onGetLocalSourceNum(SyncDataNum syncDataNum);
	
	public abstract void onGetServerSourceNum(SyncDataNum syncDataNum);

	public abstract void onInitCloudContact(int type);

}
