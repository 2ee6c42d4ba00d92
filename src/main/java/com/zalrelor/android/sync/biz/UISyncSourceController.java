/*
 * Turns sync-engine listener callbacks for one app sync source into progress percentages, storing
 * each on the source and forwarding it, with a total of 100, to the proxy listener taken from the
 * controller. Values set per callback: startSession 0, startConnecting 5, startSyncing 8,
 * syncStarted 10, receiving and sending steps of 5 capped at 90, endSyncing 90, startFinalizing
 * 92, endFinalizing 95, and 100 from endSession on an OK or RUNNING report. endSession also saves
 * a sync record and uploads the report. Each RemoteException from forwarding is printed and
 * swallowed, and progress is stored before forwarding, so the stored value stays updated even when
 * forwarding fails.
 */
package com.zalrelor.android.sync.biz;

import android.os.RemoteException;

import com.zalrelor.android.sync.business.SlowSyncReport;
import com.zalrelor.android.sync.provider.preferences.SyncRecordPreferences;
import com.gallavio.client.controller.Controller;
import com.zalrelor.android.dao.configration.Customization;
import com.zalrelor.android.apk.Localization;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.app.AppSyncSourceManager;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncReport;
import com.gallavio.syncml.spds.SyncStatus;
import com.gallavio.util.Log;

public class UISyncSourceController implements SyncListener {
    
    private static final String TAG_LOG = "UISyncSourceController";    
    private Localization localization = null;
    private Customization customization = null;
    private AppSyncSourceManager appSyncSourceManager = null;
    private Controller controller = null;
    /**
     * Holds the progress value between callbacks; startReceiving, endReceiving and endSending read
     * it back and add to it.
     */
    private AppSyncSource appSource = null;
    
    /**
     * Cached from appSource's sync source; onBeginSync and the session callbacks forward this
     * name, while the other on* callbacks forward their own source argument.
     */
    private String sourceName;
    
    /**
     * Receives every forwarded progress and data-change event; it comes from the controller, so
     * the controller passed in must be non-null.
     */
    private ProxySyncListerImpl mProxySyncListerImpl;

    /**
     * Leaves every field null; init must run before any progress callback, since those dereference
     * appSource and the proxy listener.
     */
    public UISyncSourceController() {
    }

    public UISyncSourceController(Customization customization, Localization localization, 
    		AppSyncSourceManager appSyncSourceManager, Controller controller, AppSyncSource appSource) {
    	// A null appSource throws here before any field is set; a null controller throws on the
    	// next line after only sourceName is set.
    	this.sourceName = appSource.getSyncSource().getName();    	
    	this.mProxySyncListerImpl = controller.getProxySyncListerImpl();
        this.customization = customization;
        this.localization = localization;
        this.appSyncSourceManager = appSyncSourceManager;
        this.controller = controller;
        this.appSource = appSource;
    }    
    
    /**
     * Same assignments as the five-argument constructor, for an instance made with the no-arg one;
     * calling it again rebinds this controller to another source and proxy listener.
     */
    public void init(Customization customization, Localization localization, 
    		AppSyncSourceManager appSyncSourceManager, Controller controller, AppSyncSource appSource) {
    	this.sourceName = appSource.getSyncSource().getName();            	
        this.customization = customization;
        this.localization = localization;
        this.appSyncSourceManager = appSyncSourceManager;
        this.controller = controller;
        this.appSource = appSource;
        
    	this.mProxySyncListerImpl = controller.getProxySyncListerImpl();        
    }

    public void enable() {
    }

    public void disable() {
    }

    public void resetStatus() {
    }

    public boolean isSyncing() {
        return false;
    }

    public void setSelected(boolean selected, boolean fromUI) {
    }

    public void attachToSession() {
    }

    public void startCancelling() {

    }

    public void startSession() {
    	Log.debug(TAG_LOG, "startSession ");
    	
    	try {
    		this.appSource.setProgress(0);
    		mProxySyncListerImpl.onProgress(appSource.getBusiness(), sourceName, "startSession", 0, 100);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }

    public void endSession(SyncReport report) {
    	Log.debug(TAG_LOG, "endSession ");
    	
        try {
    		// Only OK (128) and RUNNING (158) move progress to 100; any other code, such as
    		// CANCELED (148), leaves the last stored value and sends nothing here, but the record
    		// is still saved and uploaded below.
    		if (report.getStatusCode() == (int)SyncViewConst.SYNC_RESULT_RUNNING 
    				|| report.getStatusCode() == (int)SyncViewConst.SYNC_RESULT_OK) {
    			this.appSource.setProgress(100);
    			mProxySyncListerImpl.onProgress(appSource.getBusiness(), sourceName, "endSession", 100, 100);
    		}
        	
        	// A failure while saving or uploading is logged and ends this block, so if creating
        	// the record throws, the upload is skipped, but the final log line still runs.
        	try {
        		// Converts the source's numeric trigger into a label before the record is written,
        		// so the saved and uploaded report both carry it.
        		report.setTriggerType(getTriggerType(appSource.getTriggerType()));
        		
        		SyncReportUploader reportUploader = new SyncReportUploader(appSource.getSyncSource().getConfig().getContext());
        		
        		SyncRecordPreferences sync = new SyncRecordPreferences(
        				appSource.getSyncSource().getConfig().getContext(), "sync_records");
        		
        		// A report that is neither SyncStatus nor SlowSyncReport is not saved to
        		// preferences and leaves slow-sync status untouched, yet it is still uploaded.
        		if (report instanceof SyncStatus) {
        			sync.createSyncRecord(report);
        			// 201 is the slow sync alert code
        			if (((SyncStatus) report).getAlertedSyncMode() == 201) {
        				this.appSource.getConfig().setSlowSyncStatus(((SyncStatus) report).getStatusCode());
					}
        		} else if (report instanceof SlowSyncReport) {
        			sync.createSyncRecordSlow((SlowSyncReport) report);        			
        			this.appSource.getConfig().setSlowSyncStatus(((SlowSyncReport) report).getStatusCode());
        		}
        		reportUploader.upload(report);
        	} catch (Exception e) {
        		Log.error(TAG_LOG, "save sync record error", e);
        	}
        	
    	} catch (RemoteException e) {
    		e.printStackTrace();
    	}
    	// Runs after both catch blocks, so the report is logged even when forwarding or saving
    	// failed; a null report would already have thrown at the status check above.
    	Log.info(TAG_LOG, report.toString());
    }

    public void startConnecting() {
    	Log.debug(TAG_LOG, "startConnecting ");
    	
    	try {
    		this.appSource.setProgress(5);
    		mProxySyncListerImpl.onProgress(appSource.getBusiness(), sourceName, "startConnecting", 5, 100);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }

    public void endConnecting(int alertCode) {
    	Log.debug(TAG_LOG, "endConnecting ");
    }

    public void syncStarted(int alertCode) {
    	Log.debug(TAG_LOG, "syncStarted ");
        try {
    		this.appSource.setProgress(10);
    		mProxySyncListerImpl.onProgress(appSource.getBusiness(), sourceName, "syncStarted", 10, 100);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }

    public void endSyncing() {
    	Log.debug(TAG_LOG, "endSyncing ");    	
        try {
    		this.appSource.setProgress(90);
    		mProxySyncListerImpl.onProgress(appSource.getBusiness(), sourceName, "endSyncing", 90, 100);
		} catch (RemoteException e) {
			e.printStackTrace();
		}    	
    }

    public void startFinalizing() {
    	Log.debug(TAG_LOG, "startFinalizing ");
        try {
    		this.appSource.setProgress(92);
    		mProxySyncListerImpl.onProgress(appSource.getBusiness(), sourceName, "startFinalizing", 92, 100);
		} catch (RemoteException e) {
			e.printStackTrace();
		}    	
    }

    public void endFinalizing() {
    	Log.debug(TAG_LOG, "endFinalizing ");    	
        try {
    		this.appSource.setProgress(95);
    		mProxySyncListerImpl.onProgress(appSource.getBusiness(), sourceName, "endFinalizing", 95, 100);
		} catch (RemoteException e) {
			e.printStackTrace();
		}    	
    }

    public void startReceiving(int totalItems, int itemsReceived) {
    	Log.debug(TAG_LOG, "startReceiving ");
    	// Adds 5 per item received so far, not per call, to the stored value, then caps at 90;
    	// from 10, calls with itemsReceived 1, 2 and 3 give 15, 25 and 40.
    	int currentProgress = this.appSource.getProgress();
    	currentProgress = currentProgress + 5 * itemsReceived;
    	currentProgress = currentProgress > 90 ? 90:currentProgress;
		try {
			this.appSource.setProgress(currentProgress);
			// Only the first item is forwarded; later calls update the stored value silently, so
			// the next forwarded value, for example from endReceiving, can jump.
			if (itemsReceived == 1) {
				mProxySyncListerImpl.onProgress(appSource.getBusiness(), sourceName, "startReceiving", currentProgress, 100);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}    	
    }

    public void itemAddReceivingStarted(String key, String itemType, long size) {
    	Log.debug(TAG_LOG, "itemAddReceivingStarted ");    	
    }

    public void itemAddReceivingEnded(String key, String itemType) {
    	Log.debug(TAG_LOG, "itemAddReceivingEnded ");    	
    }

    public void itemAddReceivingProgress(String key, String itemType, long increment) {
    	Log.debug(TAG_LOG, "itemAddReceivingProgress ");    	
    }

    public void itemReplaceReceivingStarted(String key, String itemType, long size) {
    	Log.debug(TAG_LOG, "itemReplaceReceivingStarted ");    	
    }

    public void itemReplaceReceivingEnded(String key, String itemType) {
    	Log.debug(TAG_LOG, "itemReplaceReceivingEnded ");    	
    }

    public void itemReplaceReceivingProgress(String key, String itemType, long increment) {
    	Log.debug(TAG_LOG, "itemReplaceReceivingProgress ");    	
    }

    public void itemDeleted(SyncItem item) {
    	Log.debug(TAG_LOG, "itemDeleted ");
    	
    }

    public void endReceiving(int itemsReceived) {
    	Log.debug(TAG_LOG, "endReceiving ");    	
		try {
	    	int currentProgress = this.appSource.getProgress();
    		// Adds a flat 5 and caps at 90; from 88 the result is 90, not 93.
    		currentProgress = currentProgress + 5;
        	currentProgress = currentProgress > 90 ? 90:currentProgress;
	    	
    		this.appSource.setProgress(currentProgress);
    		mProxySyncListerImpl.onProgress(appSource.getBusiness(), sourceName, "endReceiving", currentProgress, 100);
		} catch (RemoteException e) {
			e.printStackTrace();
		}    	
    }

    public void startSending(int totalNewItems, int totalUpdatedItems,
            int totalDeletedItems, int totalSentItems) {
    	Log.debug(TAG_LOG, "startSending ");    	
    	// Only the first sent item resets progress to 10, which can lower a larger stored value;
    	// other calls change nothing.
    	if (totalSentItems == 1) {
			try {
				this.appSource.setProgress(10);
				mProxySyncListerImpl.onProgress(appSource.getBusiness(), sourceName, "startSending", 10, 100);
			} catch (RemoteException e) {
				e.printStackTrace();
			}    		
    	}
    }

    public void itemAddSendingStarted(String key, String itemType, long size) {
    	Log.debug(TAG_LOG, "itemAddSendingStarted ");    	
    }

    public void itemAddSendingEnded(String key, String itemType) {
    	Log.debug(TAG_LOG, "itemAddSendingEnded ");    	
    }

    public void itemAddSendingProgress(String key, String itemType, long increment) {
    	Log.debug(TAG_LOG, "itemAddSendingProgress ");    	
    }

    public void itemReplaceSendingStarted(String key, String itemType, long size) {
    	Log.debug(TAG_LOG, "itemReplaceSendingStarted ");    	
    }

    public void itemReplaceSendingEnded(String key, String itemType) {
    	Log.debug(TAG_LOG, "itemReplaceSendingEnded ");    	
    }

    public void itemReplaceSendingProgress(String key, String itemType, long increment) {
    	Log.debug(TAG_LOG, "itemReplaceSendingProgress ");    	
    }

    public void itemDeleteSent(SyncItem item) {
    	Log.debug(TAG_LOG, "itemDeleteSent ");    	
    }

    public void endSending(int totalSentItems) {
    	Log.debug(TAG_LOG, "endSending ");    	
		try {
    		// Same flat step of 5 capped at 90 as endReceiving, so receiving and sending steps
    		// together never pass 90.
    		int currentProgress = this.appSource.getProgress();
    		currentProgress = currentProgress + 5;
    		currentProgress = currentProgress > 90 ? 90:currentProgress;
    		
    		this.appSource.setProgress(currentProgress);
    		mProxySyncListerImpl.onProgress(appSource.getBusiness(), sourceName, "endSending", currentProgress, 100);
		} catch (RemoteException e) {
			e.printStackTrace();
		}    	
    }

    /**
     * Returns true whether or not forwarding succeeds.
     */
    public boolean startSyncing(int syncMode, Object devInf) {
    	Log.debug(TAG_LOG, "startSyncing ");    	
		try {
	    	this.appSource.setProgress(8);
	    	mProxySyncListerImpl.onProgress(appSource.getBusiness(), sourceName, "endSending", 8, 100);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return true;
    }

	@Override
	public void onBeginSync(String source, String sence) {
		try {
	    	this.appSource.setProgress(8);
	    	mProxySyncListerImpl.onProgress(appSource.getBusiness(), sourceName, "endSending", 8, 100);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEndSync(String source, String sence) {
		try {
	    	this.appSource.setProgress(100);
	    	// Forwards the source argument rather than the cached sourceName, unlike onBeginSync.
	    	mProxySyncListerImpl.onProgress(appSource.getBusiness(), source, "endSending", 100, 100);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgress(String source, String sence, String process, int progress) {
		try {
			this.appSource.setProgress(progress);
			mProxySyncListerImpl.onProgress(appSource.getBusiness(), source, process, progress, 100);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInitSync(String source, String sence) {
		try {
			this.appSource.setProgress(8);
	    	mProxySyncListerImpl.onProgress(appSource.getBusiness(), source, "endSending", 8, 100);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSyncAttachment(int business, String source, int total, long offset) {
		try {
			this.appSource.setProgress((int)offset);
	    	mProxySyncListerImpl.onSyncAttachment(business, source, total, offset);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClientDataChanged(int business, String source, String cmd, int itemsChanged) {
		try {
	    	mProxySyncListerImpl.onClientDataChanged(business, source, cmd, itemsChanged);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onServerDataChanged(int business, String source, String cmd, int itemsChanged) {
		try {
	    	mProxySyncListerImpl.onServerDataChanged(business, source, cmd, itemsChanged);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	// 1 = manual, 2 = push, 3 = data change, 4 = timer
	private String getTriggerType(int triggerType) {
		return triggerType == 1 ? "trigger_manual" : 
				triggerType == 2 ? "trigger_push" :
					triggerType == 3 ? "trigger_data_change" :
						triggerType == 4 ? "trigger_timer" : "unkwon trigger type";
	}
}
