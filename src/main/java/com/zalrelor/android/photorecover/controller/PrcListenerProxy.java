/*
 * Fans each callback out to every registered PrcListener, in registration order. One private lock
 * guards the list, so registration and delivery never interleave. Callbacks run with that lock
 * held, on whichever thread raised the event.
 */
package com.zalrelor.android.photorecover.controller;

import com.zalrelor.android.download.provider.DownloadTask;
import com.zalrelor.android.download.provider.RecoveryPhoto;

import java.util.ArrayList;
import java.util.List;

public class PrcListenerProxy
{
  private Object lock = new Object();

  /**
   * Duplicates are allowed: a listener added twice gets each event twice, and one remove drops
   * only its first occurrence.
   */
  private List<PrcListener> mPrcListeners = new ArrayList<PrcListener>();

  /**
   * Only clears registrations; the proxy stays usable, and later events reach no one until
   * listeners are added again.
   */
  public void dispose() {
      synchronized (this.lock) {
          if(null != mPrcListeners) {
              mPrcListeners.clear();
          }
      }
  }

  public void addListener(PrcListener hl)
  {
    synchronized (this.lock) {
        this.mPrcListeners.add(hl);
    }
  }

  public void removeListener(PrcListener hl) {
    synchronized (this.lock) {
    	this.mPrcListeners.remove(hl);
    }
  }

  /**
   * Listeners must not add or remove listeners from inside a callback. The lock is reentrant, so
   * the list would change mid-iteration and the iterator would throw.
   */
  public void onGetRecPhotoDetailListener(PrcListener.STATUS status, List<RecoveryPhoto> rps, int nextIndex)
  {
    synchronized (this.lock) {
    	for(PrcListener prcListener : mPrcListeners) {
    		prcListener.onGetRecPhotoDetailListener(status,rps,nextIndex);
    	}
    }
  }

  public void onGetRecoveryPhotoByPathListener(PrcListener.STATUS status, RecoveryPhoto rp)
  {
    synchronized (this.lock) {
    	for(PrcListener prcListener : mPrcListeners) {
    		prcListener.onGetRecoveryPhotoByPathListener(status,rp);
    	}
    }
  }

  public void onGetRecoveryPhotoCountListener(PrcListener.STATUS status, int count)
  {
    synchronized (this.lock) {
    	for(PrcListener prcListener : mPrcListeners) {
    		prcListener.onGetRecoveryPhotoCountListener(status,count);
    	}
    }
  }

  public void onDownloadImageListener(DownloadTask task)
  {
    synchronized (this.lock) {
    	for(PrcListener prcListener : mPrcListeners) {
    		prcListener.onDownloadImageListener(task);
    	}
    }
  }
}
