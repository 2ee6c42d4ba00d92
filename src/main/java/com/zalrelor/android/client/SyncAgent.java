/*
 * Offers the sync engine as a process-wide singleton. Each method packs its arguments into a
 * Bundle under fixed keys and passes it, with an operation name, to either the remote or the local
 * agent. isSupportRSI makes that choice on each call and returns false while forceInvokeLocal is
 * true. Because forceInvokeLocal is set to true and not changed in this class, every call goes to
 * SyncLocalAgent, and init posts a success event instead of binding the remote service. Boolean
 * answers come back as strings, and only "1" means true.
 */
package com.zalrelor.android.client;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.android.client.aidl.SyncDataNum;
import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.client.sync.MonitorWraper;
import com.zalrelor.android.client.sync.SyncInitializer;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncResultEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SyncAgent {
	
	private SyncRemoteAgent mSyncRemoteAgent;
	private SyncLocalAgent mSyncLocalAgent;
	/**
	 * volatile lets threads that read the field outside the lock in getInstance see a fully built
	 * instance.
	 */
	private static volatile SyncAgent mInstance;
	private static Object lock=new Object();
	/**
	 * Set to true and never reassigned in this class, so the remote agent is never asked whether
	 * it is supported.
	 */
	private boolean forceInvokeLocal=true;
	
	/**
	 * The agents are read from SyncInitializer only after init has run with this context.
	 */
	private SyncAgent(Context context){
		SyncInitializer.init(context);
		mSyncRemoteAgent=SyncInitializer.geSyncRemoteAgent();
		mSyncLocalAgent=SyncInitializer.geSyncLocalAgent();
		new MonitorWraper().startMoitor(context);
	}
	
	/**
	 * Double-checked locking: the first read skips the lock when the instance already exists. The
	 * second check under the lock stops two threads that both got past the first read from each
	 * building an agent. Only the context from the first call is used; contexts passed later are
	 * ignored.
	 */
	public static SyncAgent getInstance(Context context){
		if(mInstance!=null){
			return mInstance;
		}else{
			synchronized (lock) {
				if(mInstance==null){
					mInstance=new SyncAgent(context);
				}
				return mInstance;
			}
		}
	}

	
	//**************************通用接口*****************************//

	public void init() {
		// Posts the event to the default EventBus on the calling thread, so subscribers receive a
		// success result even though no service is bound.
		if(forceInvokeLocal){
			SyncResultEvent event=new SyncResultEvent();
			event.m=3;
			event.p=SyncListener.SUCCESS;
			event.B="success!";
			EventBus.getDefault().post(event);
		}else{
			mSyncRemoteAgent.initRemoteService();
		}
	}

	/**
	 * The bundle keys form the contract with both agents and must match the keys they read,
	 * exactly as spelled.
	 */
	public void synchronize(String sourceName, int triggerType, int business, long delayMillis) {
		Bundle bundle=new Bundle();
		bundle.putString("sourceName", sourceName);
		bundle.putInt("triggerType", triggerType);
		bundle.putInt("bisiness", business);
		bundle.putLong("delayMillis", delayMillis);
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("synchronize", bundle);
		}else{
			mSyncLocalAgent.invoke("synchronize", bundle);
		}
	}

	public void setRecoveryCondition(String sourceName, int subbisiness, long num, String filter1, String filter2) {
		Bundle bundle=new Bundle();
		bundle.putString("sourceName", sourceName);
		bundle.putInt("subbisiness", subbisiness);
		bundle.putLong("num", num);
		bundle.putString("filter1", filter1);
		bundle.putString("filter2", filter2);
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("setRecoveryCondition", bundle);
		}else{
			mSyncLocalAgent.invoke("setRecoveryCondition", bundle);
		}
	}

	public void getRecoveryNum(String sourceName, int subbisiness, String filter1, String filter2) {
		Bundle bundle=new Bundle();
		bundle.putString("sourceName", sourceName);
		bundle.putInt("subbisiness", subbisiness);
		bundle.putString("filter1", filter1);
		bundle.putString("filter2", filter2);
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("getRecoveryNum", bundle);
		}else{
			mSyncLocalAgent.invoke("getRecoveryNum", bundle);
		}
	}

	public void setRecyclebinCondition(String condition) {
		Bundle bundle=new Bundle();
		bundle.putString("condition", condition);
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("setRecyclebinCondition", bundle);
		}else{
			mSyncLocalAgent.invoke("setRecyclebinCondition", bundle);
		}
	}
	
	/**
	 * Returns true only for the exact string "1"; any other string or null gives false.
	 */
	public boolean isSynchronizing(String sourceName){
		Bundle bundle=new Bundle();
		bundle.putString("sourceName", sourceName);
		if(isSupportRSI()){
			return "1".equals(mSyncRemoteAgent.invoke("isSynchronizing", bundle));
		}else{
			return "1".equals(mSyncLocalAgent.invoke("isSynchronizing", bundle));
		}
	}
	
	/**
	 * Cancels one source by name, while cancelAll sends an empty bundle.
	 */
	public void cancel(String sourceName){
		Bundle bundle=new Bundle();
		bundle.putString("sourceName", sourceName);
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("cancel", bundle);
		}else{
			mSyncLocalAgent.invoke("cancel", bundle);
		}
	}
	
	public void cancelAll(){
		Bundle bundle=new Bundle();
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("cancelAll", bundle);
		}else{
			mSyncLocalAgent.invoke("cancelAll", bundle);
		}
	}
	
	public void initCloudContactData(){
		Bundle bundle=new Bundle();
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("initCloudContactData", bundle);
		}else{
			mSyncLocalAgent.invoke("initCloudContactData", bundle);
		}
	}


	/**
	 * Always returns true; whatever the agent returns is discarded.
	 */
	public boolean setAutoSyncSwitch(String syncSource, boolean defaultEnable) {
		Bundle bundle=new Bundle();
		bundle.putString("syncSource", syncSource);
		bundle.putBoolean("defaultEnable", defaultEnable);
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("setAutoSyncSwitch", bundle);
		}else{
			mSyncLocalAgent.invoke("setAutoSyncSwitch", bundle);
		}
		return true;
	}



	public boolean getAutoSyncSwitch(String syncSource, boolean defaultEnable) {
		Bundle bundle=new Bundle();
		bundle.putString("syncSource", syncSource);
		bundle.putBoolean("defaultEnable", defaultEnable);
		if(isSupportRSI()){
			return "1".equals(mSyncRemoteAgent.invoke("getAutoSyncSwitch", bundle));
		}else{
			return "1".equals(mSyncLocalAgent.invoke("getAutoSyncSwitch", bundle));
		}
	}
	

	/**
	 * Like setAutoSyncSwitch, this reports true regardless of the agent.
	 */
	public boolean setSyncInWifiSwitch(String syncSource, boolean defaultEnable) {
		Bundle bundle=new Bundle();
		bundle.putString("syncSource", syncSource);
		bundle.putBoolean("defaultEnable", defaultEnable);
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("setSyncInWifiSwitch", bundle);
		}else{
			mSyncLocalAgent.invoke("setSyncInWifiSwitch", bundle);
		}
		return true;
	}


	public boolean getSyncInWifiSwitch(String syncSource, boolean defaultEnable) {
		Bundle bundle=new Bundle();
		bundle.putString("syncSource", syncSource);
		bundle.putBoolean("defaultEnable", defaultEnable);
		if(isSupportRSI()){
			return "1".equals(mSyncRemoteAgent.invoke("getSyncInWifiSwitch", bundle));
		}else{
			return "1".equals(mSyncLocalAgent.invoke("getSyncInWifiSwitch", bundle));
		}
	}


	/**
	 * The remote agent has a typed method for this, while the local agent's invoke result is cast.
	 * A result of another type throws ClassCastException here, and null passes through unchanged.
	 */
	public List<SyncSourceSnapshot> getSyncSourceSnapshots() {
		List<SyncSourceSnapshot> sourceSnapShotList;
		if(isSupportRSI()){
			sourceSnapShotList=mSyncRemoteAgent.getSyncSourceSnapshots();
		}else{
			Bundle bundle=new Bundle();
			sourceSnapShotList=(List<SyncSourceSnapshot>) mSyncLocalAgent.invoke("getSyncSourceSnapshots", bundle);
		}
		return sourceSnapShotList;
	}
	
	/**
	 * Same split as getSyncSourceSnapshots; only the local bundle carries the source name.
	 */
	public SyncSourceSnapshot getSyncSourceSnapshot(String syncSource){
		SyncSourceSnapshot mSyncSourceSnapSnot;
		if(isSupportRSI()){
			mSyncSourceSnapSnot=mSyncRemoteAgent.getSyncSourceSnapshot(syncSource);
		}else{
			Bundle bundle=new Bundle();
			bundle.putString("syncSource", syncSource);
			mSyncSourceSnapSnot=(SyncSourceSnapshot) mSyncLocalAgent.invoke("getSyncSourceSnapshot", bundle);
		}
		return mSyncSourceSnapSnot;
	}
	

	public boolean silent(String syncSource, boolean silent) {
		Bundle bundle=new Bundle();
		bundle.putString("syncSource", syncSource);
		bundle.putBoolean("silent", silent);
		if(isSupportRSI()){
			return "1".equals(mSyncRemoteAgent.invoke("silent", bundle));
		}else{
			return "1".equals(mSyncLocalAgent.invoke("silent", bundle));
		}
	}



	/**
	 * begin and duration are passed on unchanged as longs; the result is true only when the agent
	 * answers "1".
	 */
	public boolean setSilentInterval(String syncSource, long begin, long duration) {
		Bundle bundle=new Bundle();
		bundle.putString("syncSource", syncSource);
		bundle.putLong("begin", begin);
		bundle.putLong("duration", duration);
		if(isSupportRSI()){
			return "1".equals(mSyncRemoteAgent.invoke("setSilentInterval", bundle));
		}else{
			return "1".equals(mSyncLocalAgent.invoke("setSilentInterval", bundle));
		}
	}



	/**
	 * Returns nothing, so any count the agent produces is not passed back through this method.
	 */
	public void getLocalSourceNum(String syncSource) {
		Bundle bundle=new Bundle();
		bundle.putString("syncSource", syncSource);
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("getLocalSourceNum", bundle);
		}else{
			mSyncLocalAgent.invoke("getLocalSourceNum", bundle);
		}
	}


	public void getServerSourceNum(String syncSource) {
		Bundle bundle=new Bundle();
		bundle.putString("syncSource", syncSource);
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("getServerSourceNum", bundle);
		}else{
			mSyncLocalAgent.invoke("getServerSourceNum", bundle);
		}
	}
	
	public SyncDataNum getCloudContactSourceNum(){
		SyncDataNum sourceNum;
		if(isSupportRSI()){
			sourceNum=mSyncRemoteAgent.getCloudContactSourceNum();
		}else{
			Bundle bundle=new Bundle();
			sourceNum = (SyncDataNum) mSyncLocalAgent.invoke("getCloudContactSourceNum", bundle);
		}
		return sourceNum;
	}

	

	public void setUserConfigurerValue(String key, String value) {
		Bundle bundle=new Bundle();
		bundle.putString("key", key);
		bundle.putString("value", value);
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("setUserConfigurerValue", bundle);
		}else{
			mSyncLocalAgent.invoke("setUserConfigurerValue", bundle);
		}
	}
	
	/**
	 * The remote invoke already returns a String, so only the local result needs a cast.
	 */
	public String getUserConfigurerValue(String key, String value){
		Bundle bundle=new Bundle();
		bundle.putString("key", key);
		bundle.putString("value", value);
		if(isSupportRSI()){
			return mSyncRemoteAgent.invoke("getUserConfigurerValue", bundle);
		}else{
			return (String)mSyncLocalAgent.invoke("getUserConfigurerValue", bundle);
		}
	}
	
	

	public void setSessionId(String sessionId) {
		Bundle bundle=new Bundle();
		bundle.putString("sessionId", sessionId);
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("setSessionId", bundle);
		}else{
			mSyncLocalAgent.invoke("setSessionId", bundle);
		}
	}

	public void setUserId(String userId) {
		Bundle bundle=new Bundle();
		bundle.putString("userId", userId);
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("setUserId", bundle);
		}else{
			mSyncLocalAgent.invoke("setUserId", bundle);
		}
	}


	public void setUserNickName(String nickName) {
		Bundle bundle=new Bundle();
		bundle.putString("nickName", nickName);
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("setUserNickName", bundle);
		}else{
			mSyncLocalAgent.invoke("setUserNickName", bundle);
		}
	}
	

	public void setPassword(String password) {
		Bundle bundle=new Bundle();
		bundle.putString("password", password);
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("setPassword", bundle);
		}else{
			mSyncLocalAgent.invoke("setPassword", bundle);
		}
	}


	public void setPhotoUrl(String photoUrl) {
		Bundle bundle=new Bundle();
		bundle.putString("photoUrl", photoUrl);
		if(isSupportRSI()){
			mSyncRemoteAgent.invoke("setPhotoUrl", bundle);
		}else{
			mSyncLocalAgent.invoke("setPhotoUrl", bundle);
		}
	}
	
	public String getSessionId() {
		Bundle bundle=new Bundle();
		if(isSupportRSI()){
			return mSyncRemoteAgent.invoke("getSessionId", bundle);
		}else{
			return (String)mSyncLocalAgent.invoke("getSessionId", bundle);
		}
	}

	public String getUserId() {
		Bundle bundle=new Bundle();
		if(isSupportRSI()){
			return mSyncRemoteAgent.invoke("getUserId", bundle);
		}else{
			return (String)mSyncLocalAgent.invoke("getUserId", bundle);
		}
	}


	public String getUserNickName() {
		Bundle bundle=new Bundle();
		if(isSupportRSI()){
			return mSyncRemoteAgent.invoke("getUserNickName", bundle);
		}else{
			return (String)mSyncLocalAgent.invoke("getUserNickName", bundle);
		}
	}
	

	public String getPassword() {
		Bundle bundle=new Bundle();
		if(isSupportRSI()){
			return mSyncRemoteAgent.invoke("getPassword", bundle);
		}else{
			return (String)mSyncLocalAgent.invoke("getPassword", bundle);
		}
	}


	public String getPhotoUrl() {
		Bundle bundle=new Bundle();
		if(isSupportRSI()){
			return mSyncRemoteAgent.invoke("getPhotoUrl", bundle);
		}else{
			return (String)mSyncLocalAgent.invoke("getPhotoUrl", bundle);
		}
	}
	
    /**
     * The agent receives the operation name isAllAutoSyncSourceEnable; a null or other answer
     * reads as disabled.
     */
    public boolean isSyncSourceEnable() {
    	String isEnable;
    	Bundle bundle=new Bundle();
		if(isSupportRSI()){
			isEnable = mSyncRemoteAgent.invoke("isAllAutoSyncSourceEnable", bundle);
		}else{
			isEnable = (String)mSyncLocalAgent.invoke("isAllAutoSyncSourceEnable", bundle);
		}
		return isEnable != null && "1".equals(isEnable);
    }
    
    /**
     * The forced flag is checked first, so isSupportRS is not called while local calls are forced.
     */
    private boolean isSupportRSI(){
    	if(forceInvokeLocal){
    		return false;
    	}
    	return mSyncRemoteAgent.isSupportRS();
    }

}
