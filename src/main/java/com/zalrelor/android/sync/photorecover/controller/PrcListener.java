/*
 * Callbacks for the controller's requests and for download tasks. Each asynchronous request
 * reports START first, then SUCESS, NETWORK_ERROR or GENEROR_ERROR, and a nextIndex of -1 marks
 * the last page.
 */
package com.zalrelor.android.sync.photorecover.controller;

import com.zalrelor.android.sync.photorecover.bean.Photo;
import com.zalrelor.android.sync.photorecover.bean.TaskInfo;

import java.util.List;

public interface PrcListener
{
	public enum STATUS
	{
		START,
		RUNNING,
		SUCESS,
		GENEROR_ERROR,
		NETWORK_ERROR,
		CANCELED,
	}
	
	public void onGetRecPhotoDetailListener(STATUS status,List<Photo> list,int nextIndex);
	public void onGetRecoveryPhotoByPathListener(STATUS status,Photo p);
	public void onGetRecoveryPhotoCountListener(STATUS status, int count);
	public void onDownloadImageListener(TaskInfo taskInfo);
}
