/*
 * Fans each callback out to every registered PrcListener in registration order. It holds one lock
 * that also guards add, remove and dispose, so listeners run on the dispatching thread, and a
 * registration from another thread waits until the current dispatch finishes.
 */
package com.zalrelor.android.sync.photorecover.controller;

import com.zalrelor.android.sync.photorecover.bean.Photo;
import com.zalrelor.android.sync.photorecover.bean.TaskInfo;
import com.zalrelor.android.sync.photorecover.controller.PrcListener.STATUS;

import java.util.ArrayList;
import java.util.List;

public class PrcListenerProxy
{
	private List<PrcListener> mPrcListeners;
	private Object lock = new Object();
	
	public PrcListenerProxy()
	{
		this.mPrcListeners = new ArrayList<PrcListener>();
	}
	
	/**
	 * Takes the lock, as dispatch does. After this call the list is null and any add, remove or
	 * dispatch throws.
	 */
	public void dispose()
	{
		synchronized (lock)
		{
			if (null != this.mPrcListeners)
			{
				this.mPrcListeners.clear();
				this.mPrcListeners = null;
			}
		}
	}
	
	/**
	 * Duplicates are kept, so a listener added twice is called twice for each event.
	 */
	public void addListener(PrcListener listener)
	{
		synchronized (lock)
		{
			this.mPrcListeners.add(listener);
		}
	}
	
	/**
	 * Removes one occurrence only; an unknown listener is ignored.
	 */
	public void removeListener(PrcListener listener)
	{
		synchronized (lock)
		{
			this.mPrcListeners.remove(listener);
		}
	}
	
	public void onGetRecPhotoDetailListener(STATUS status,List<Photo> list,int nextIndex)
	{
		synchronized (lock)
		{
			// A callback must not add or remove listeners: the list is being iterated on the same
			// thread, and the reentrant lock would not block the change.
			for (PrcListener listener : this.mPrcListeners)
			{
				listener.onGetRecPhotoDetailListener(status, list, nextIndex);
			}
		}
	}
	
	public void onGetRecoveryPhotoByPathListener(STATUS status,Photo p)
	{
		synchronized (lock)
		{
			for (PrcListener listener : this.mPrcListeners)
			{
				listener.onGetRecoveryPhotoByPathListener(status, p);
			}
		}
	}
	
	public void onGetRecoveryPhotoCountListener(STATUS status, int count)
	{
		synchronized (lock)
		{
			for (PrcListener listener : this.mPrcListeners)
			{
				listener.onGetRecoveryPhotoCountListener(status, count);
			}
		}
	}
	
	public void onDownloadImageListener(TaskInfo taskInfo)
	{
		synchronized (lock)
		{
			for (PrcListener listener : this.mPrcListeners)
			{
				listener.onDownloadImageListener(taskInfo);
			}
		}
	}
}
