/*
 * Runs the configuration upgrade between versions: UpgradeInformation exports all stored
 * information, and any exception there is logged rather than thrown. A finally block then applies
 * two compatibility settings, each in its own try so that a failure in one does not skip the
 * other. After that the daemon schedules startup with no delay, so startup follows the upgrade
 * whenever no Error escapes.
 */
package com.gallavio.android.daemon;

import com.zalrelor.android.client.SyncAgent;
import com.zalrelor.android.client.sync.UpgradeInformation;
import com.zalrelor.android.dao.UserConfigurePreferences;

/**
 * 配置信息升级任务
 * 
 * 主要是在不同的版本间有兼容处理
 * 
 *
 */
class ConfigUpgradeTask extends RunNoThrowable{
    
    private final ZalrelorAutoSyncDaemon daemon;
    
    private final String prefix;
    
    ConfigUpgradeTask(ZalrelorAutoSyncDaemon daemon,String prefix){
        super();
        this.daemon = daemon;
        this.prefix = prefix;
    }
    
    @Override
	public void rundo() {
    	// Times the export so that the info log can report how long it took, in milliseconds.
    	try {
		    long stime = System.currentTimeMillis(); 
	        DaemonLog.debug("ZalrelorAutoSyncDaemon", prefix + " upgrade configuration"); 
	        UpgradeInformation upgrade = new UpgradeInformation(daemon.getApplicationContext());
	        upgrade.exportAllInfo(daemon.getContext());
	        long etime = System.currentTimeMillis(); 
	        DaemonLog.info("ZalrelorAutoSyncDaemon", prefix + "[time:"+(etime - stime)+"] upgrade configuration ok");      
		} catch (Exception e) {
			DaemonLog.errorWithCause("ZalrelorAutoSyncDaemon", prefix + " upgrade configuration exception", e);
		}finally{
			try {
				if(daemon.isLogon()){
				    SyncAgent.getInstance(daemon.getApplicationContext()).setUserConfigurerValue("ALL_ALLOW_FLAG", "TRUE");
				}			
			} catch (Exception e) {
				DaemonLog.errorWithCause("ZalrelorAutoSyncDaemon", prefix + " set allow flag exception", e);
			}
			try {
				/**原来的照片同步开关,不存在wifi,ENABLED-16应该跟ENABLED_IN_WIFI-16一致*/
				UserConfigurePreferences data=new UserConfigurePreferences(daemon.getApplicationContext(), "userconfig");
				// A missing photo_net counts as wifi, so only an explicit 3g value skips this
				// step. The wifi key is written only when it is absent, which keeps any value
				// already stored.
				if(!"3g".equals(data.getString("photo_net", "wifi"))
				        && data.getBoolean("SYNC_SOURCE_ENABLED-16", false)){
				    String k = "SYNC_SOURCE_ENABLED_IN_WIFI-16";
				    if(!data.isKeyExist(k)){
				        data.putBoolean(k, true);
				    }
				}
			} catch (Exception e) {
				DaemonLog.errorWithCause("ZalrelorAutoSyncDaemon", prefix + " photo UserConfigurePreferences error: ", e);
			}
		}
    	
        daemon.scheduleStartup(prefix,0L);
    }


}
