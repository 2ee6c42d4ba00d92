/*
 * Reacts to a change in network state. When the network is available, it posts what=3, arg1=1 to
 * the daemon's static handler and, only if logged on, starts the scheduler and push. Otherwise it
 * destroys the scheduler and then posts what=3, arg1=0.
 */
package com.gallavio.android.daemon;

import android.os.Message;

/**
 * 处理网络变化事件任务
 *
 */
class NetworkChangeTask extends RunNoThrowable{
    
    private final ZalrelorAutoSyncDaemon daemon;
    
    private final String prefix;
    
    NetworkChangeTask(ZalrelorAutoSyncDaemon daemon,String prefix){
        super();
        this.daemon = daemon;
        this.prefix = prefix;
    }
    
    @Override
	public void rundo() {
    	
		if(daemon.isNetworkAvailable()){
		    Message m=new Message();
		    m.what=3;
		    m.arg1=1;
		    ZalrelorAutoSyncDaemon.handler.sendMessage(m);
            if(daemon.isLogon()){
            	DaemonLog.info("ZalrelorAutoSyncDaemon", prefix + "[network available][logon] start scheduler and push");	            	
            	daemon.startScheduler();	            	
            	daemon.startPush();  
            }else{  
                DaemonLog.debug("ZalrelorAutoSyncDaemon", prefix + "[network available][logoff] nothing to do");
            }
		}else{
		    DaemonLog.info("ZalrelorAutoSyncDaemon", prefix + "[network unavailable] destroy scheduler");
		    // The scheduler is torn down before the unavailable message is posted, whatever the
		    // logon state.
		    daemon.destroyScheduler();
	         
		    Message m=new Message();
            m.what=3;
            m.arg1=0;
            ZalrelorAutoSyncDaemon.handler.sendMessage(m);
		}
        
    }


}
