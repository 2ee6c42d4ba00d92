/*
 * Turns Bundle-packed requests into calls on the three objects SyncInitializer exposes: the sync
 * scheduler, the sync configurer and the user-info configurer. Each method reads its named keys
 * from the Bundle, using the given default or Bundle's own null, 0 or false when a key is absent.
 * It forwards the values unchanged and does no validation of its own. Boolean answers are returned
 * as the strings "1" and "0", and methods declared void return nothing to the caller. The class
 * keeps no state, so any instance can serve any request.
 */
package com.zalrelor.android.client.sync;

import android.os.Bundle;

import com.zalrelor.android.client.SyncApplication;
import com.zalrelor.android.client.aidl.SyncDataNum;
import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.dao.configration.ConfigureUtil;

import java.util.List;

/**
 * 所有同步相关功能的封装与分发
 */
public class SyncDispacher {
    
    /**
     * 同步调度：按参数触发同步对象的同步
     */
    public void synchronize(Bundle params) {
        // A missing sourceName is forwarded as null rather than rejected here.
        String sourceName = params.getString("sourceName");
        int triggerType = params.getInt("triggerType", 1);
        int bisiness = params.getInt("bisiness", 0);
        long delayMillis = params.getLong("delayMillis", 0);
        SyncInitializer.getSyncScheduler().synchronize(sourceName, triggerType, bisiness, delayMillis);
    }
    
    /**
     * 设置恢复条件
     */
    public void setRecoveryCondition(Bundle params) {
        String sourceName = params.getString("sourceName");
        int subbisiness = params.getInt("subbisiness", 0);
        // num and both filters are forwarded as read; absent filters arrive as null.
        long num = params.getLong("num", 0);
        String filter1 = params.getString("filter1");
        String filter2 = params.getString("filter2");
        SyncInitializer.getSyncScheduler().setRecoveryCondition(sourceName, subbisiness, num, filter1, filter2);
    }
    
    /**
     * 获得恢复数量
     */
    public void getRecoveryNum(Bundle params) {
        String sourceName = params.getString("sourceName");
        int subbisiness = params.getInt("subbisiness", 0);
        String filter1 = params.getString("filter1");
        String filter2 = params.getString("filter2");
        // Declared void, so the count never comes back through this method's return value.
        SyncInitializer.getSyncScheduler().getRecoveryNum(sourceName, subbisiness, filter1, filter2);
    }
    
    /**
     * 设置回收站条件
     */
    public void setRecyclebinCondition(Bundle params) {
        // The single condition string is passed through untouched, or null when absent.
        String condition = params.getString("condition");
        SyncInitializer.getSyncScheduler().setRecyclebinCondition(condition);
    }
    
    public String isSynchronizing(Bundle params) {
        String sourceName = params.getString("sourceName");
        // "1" while the scheduler reports the named source as synchronizing, otherwise "0".
        return SyncInitializer.getSyncScheduler().isSynchronizing(sourceName) ? "1" : "0";
    }
    
    public void cancel(Bundle params) {
        String sourceName = params.getString("sourceName");
        SyncInitializer.getSyncScheduler().cancel(sourceName);
    }
    
    public void cancelAll(Bundle params) {
        // params is not read; the Bundle parameter keeps the signature uniform with the other
        // methods.
        SyncInitializer.getSyncScheduler().cancelAll();
    }
    
    public void initCloudContactData(Bundle params) {
        SyncInitializer.getSyncScheduler().initCloudContactData();
    }
    
    /**
     * 同步配置：设置同步对象的自动同步开关
     */
    public String setAutoSyncSwitch(Bundle params){
        String syncSource = params.getString("syncSource");
        // getBoolean without a default yields false when defaultEnable is absent.
        boolean defaultEnable = params.getBoolean("defaultEnable");
        return SyncInitializer.getSyncConfigurer().setAutoSyncSwitch(syncSource, defaultEnable) ? "1" : "0";
    }
    
    public String getAutoSyncSwitch(Bundle params){
        String syncSource = params.getString("syncSource");
        boolean defaultEnable = params.getBoolean("defaultEnable");
        // defaultEnable is handed to the configurer together with the source name, and the
        // configurer's boolean is encoded as "1" or "0".
        return SyncInitializer.getSyncConfigurer().getAutoSyncSwitch(syncSource, defaultEnable) ? "1" : "0";
    }
    
    public String isAllAutoSyncSourceEnable(Bundle params) {
    	
    	// Ignores params and returns "1" only when the enabled-source list is null or empty,
    	// otherwise "0".
    	List sourcelist = ConfigureUtil.getInstance().getEnableSyncSourceName(SyncApplication.getContext());
    	return sourcelist == null || sourcelist.size()<=0 ? "1":"0";
    }
    
    public String setSyncInWifiSwitch(Bundle params){
        String syncSource = params.getString("syncSource");
        boolean defaultEnable = params.getBoolean("defaultEnable");
        return SyncInitializer.getSyncConfigurer().setSyncInWifiSwitch(syncSource, defaultEnable) ? "1" : "0";
    }
    
    public String getSyncInWifiSwitch(Bundle params){
        String syncSource = params.getString("syncSource");
        boolean defaultEnable = params.getBoolean("defaultEnable");
        return SyncInitializer.getSyncConfigurer().getSyncInWifiSwitch(syncSource, defaultEnable) ? "1" : "0";
    }
    
    public List<SyncSourceSnapshot> getSyncSourceSnapshots(Bundle params) {
    	// The configurer's list is returned as is, with no copying or filtering here.
    	return SyncInitializer.getSyncConfigurer().getSyncSourceSnapshots();
    }
    
    public SyncSourceSnapshot getSyncSourceSnapshot(Bundle params) {
    	String syncSource = params.getString("syncSource");
    	return SyncInitializer.getSyncConfigurer().getSyncSourceSnapshot(syncSource);
    }
    
    public String silent(Bundle params) {
    	String syncSource = params.getString("syncSource");
    	// silent defaults to false when the key is absent.
    	boolean silent = params.getBoolean("silent");
        return SyncInitializer.getSyncConfigurer().silent(syncSource, silent) ? "1" : "0";
    }
    
    public String setSilentInterval(Bundle params) {
    	String syncSource = params.getString("syncSource");
    	// begin and duration default to 0 when absent and are forwarded as longs.
    	long begin = params.getLong("begin");
    	long duration = params.getLong("duration");
        return SyncInitializer.getSyncConfigurer().setSilentInterval(syncSource, begin, duration) ? "1" : "0";
    }
    
    public void getLocalSourceNum(Bundle params) {
    	String syncSource = params.getString("syncSource");
    	// Declared void like getServerSourceNum, so the count does not come back through this
    	// call.
    	SyncInitializer.getSyncConfigurer().getLocalSourceNum(syncSource);
    }
    
    public void getServerSourceNum(Bundle params) {
    	String syncSource = params.getString("syncSource");
        SyncInitializer.getSyncConfigurer().getServerSourceNum(syncSource);
    }
    
    public SyncDataNum getCloudContactSourceNum(Bundle params) {
    	// Ignores params and returns the configurer's SyncDataNum directly.
    	return SyncInitializer.getSyncConfigurer().getCloudContactSourceNum();
    }
    
    public void setUserConfigurerValue(Bundle params) {
        String key = params.getString("key");
        String value = params.getString("value");
        SyncInitializer.getSyncConfigurer().setUserConfigurerValue(key, value);
    }
    
    /**
     * The "value" entry is passed along with key as the second argument, and the configurer's
     * string is returned unchanged.
     */
    public String getUserConfigurerValue(Bundle params) {
        String key = params.getString("key");
        String value = params.getString("value");
        return SyncInitializer.getSyncConfigurer().getUserConfigurerValue(key, value);
    }
    
    public void setSessionId(Bundle params) {
        String sessionId = params.getString("sessionId");
        // This setter and the ones that follow forward a single string, which is null when its key
        // is absent.
        SyncInitializer.getUserInfoConfigurer().setSessionId(sessionId);
    }
    
    public void setUserId(Bundle params) {
        String userId = params.getString("userId");
        SyncInitializer.getUserInfoConfigurer().setUserId(userId);
    }
    
    public void setUserNickName(Bundle params) {
        String nickName = params.getString("nickName");
        SyncInitializer.getUserInfoConfigurer().setUserNickName(nickName);
    }
    
    public void setPassword(Bundle params) {
        String password = params.getString("password");
        SyncInitializer.getUserInfoConfigurer().setPassword(password);
    }
    
    public void setPhotoUrl(Bundle params) {
        String photoUrl = params.getString("photoUrl");
        SyncInitializer.getUserInfoConfigurer().setPhotoUrl(photoUrl);
    }
    
    public String getSessionId(Bundle params) {
        // This getter and the ones that follow ignore params and return the user-info configurer's
        // string as is.
        return SyncInitializer.getUserInfoConfigurer().getSessionId();
    }

    public String getUserId(Bundle params) {
        return SyncInitializer.getUserInfoConfigurer().getUserId();
    }

    public String getPassword(Bundle params) {
        return SyncInitializer.getUserInfoConfigurer().getPassword();
    }

    public String getUserNickName(Bundle params) {
        return SyncInitializer.getUserInfoConfigurer().getUserNickName();
    }

    public String getPhotoUrl(Bundle params) {
        return SyncInitializer.getUserInfoConfigurer().getPhotoUrl();
    }

}
