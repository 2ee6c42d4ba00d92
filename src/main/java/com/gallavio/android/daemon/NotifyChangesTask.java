/*
 * Runs after LazyContentObserver's delay and decides whether to send its notification. Unless
 * silenced, it waits through hasChanges and sends only if notified is still set and changes were
 * found.
 */
package com.gallavio.android.daemon;

/**
 * 当前延时通知任务，负责进行逻辑的判断
 * 
 *
 */
class NotifyChangesTask extends RunNoThrowable
{
    
    final LazyContentObserver owner;
    
    private final String prefix;
    
    NotifyChangesTask(LazyContentObserver owner,String prefix){
        this.owner = owner;
        this.prefix = prefix;
    }
    
    @Override
    public void rundo(){
        
        if(this.owner.silenced){
            DaemonLog.debug("LazyContentObserver", prefix+"[notified:"+this.owner.notified+"][2] notification silenced");
            
        }else{
            boolean changes = this.owner.hasChanges();
            if(this.owner.notified&&changes){
                
                // silenced is read again because hasChanges can block for a while, and setSilent
                // may be called during that time.
                if(this.owner.silenced){
                    DaemonLog.debug("LazyContentObserver", prefix+"[notified:true][changed:true][3] notification silenced");
                }else{
                    DaemonLog.debug("LazyContentObserver", prefix+"[notified:ture][changed:true] notify changes");
                    this.owner.sendNotify();
                }
            }else{
                DaemonLog.info("LazyContentObserver", prefix+"[notified:"+this.owner.notified+"][changed:"+changes+"] no notifications or changes");
            }
            
        }
        
        // Reset after either branch so that the owner's next onChange can schedule a new task.
        this.owner.notified = false;
        
    }

}
