/*
 * Lets another process read and change per-source sync settings through a remote stub. Each
 * per-source method looks up the named source through the controller set in init, edits or reads
 * that source's config, and commits any change. Failures are logged and reported through return
 * values (false, -1 or null) rather than exceptions. Timer interval and log level are global and
 * go to the shared Configuration instead. The constructor calls init, so the controller and
 * configuration are ready before any remote call arrives.
 */
package com.zalrelor.android.sync.biz;

import android.content.Context;
import android.os.RemoteException;

import com.zalrelor.android.sync.casi.SyncConfigurer;
import com.zalrelor.android.sync.casi.SyncSourceDescriptor;
import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.gallavio.android.App;
import com.gallavio.android.AppInitializer;
import com.zalrelor.android.dao.configration.Configuration;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SyncConfigurerImpl extends SyncConfigurer.Stub {

    private final static String TAG = "SyncConfigurerImpl";

    /**
     * Resolves source names to AppSyncSource objects for every per-source method; init sets it.
     */
    private CCSynchronizationController mCCSynchronizationController;
    /**
     * Fetched and initialised only when null, so calling init again reuses it and only refreshes
     * the controller and configuration fields.
     */
    private AppInitializer mInitializer;
    private Context mContext;
    private Configuration configuration;
    /**
     * Created by the first enableAutoSync that finds its source, then reused for every later
     * register or unregister.
     */
    private MonitorWraper mMonitorWraper;

    public SyncConfigurerImpl(Context context) {
        mContext = context;
        init();
    }

    public void init() {
        if (mInitializer == null) {
            mInitializer = App.getInstance().getAppInitializer(mContext);
            mInitializer.init();
        }
        mCCSynchronizationController = mInitializer.getController().getCcSynchronizationController();
        configuration = mInitializer.getConfiguration();
    }

    @Override
    public boolean setSyncType(String syncSource, int syncType) throws RemoteException {
        boolean result = false;
        // A null or empty name is rejected before lookup, so the result stays false and the
        // controller is never queried.
        if (syncSource != null && !syncSource.equals("")) {
            AppSyncSource ass = mCCSynchronizationController.getSyncSource(syncSource);
            if (ass == null) {
            	Log.error(TAG, " setSyncType can not find syncSource: " + syncSource);
                // error
            } else {
                // The mode is stored as given, with no range check on syncType, and then committed
                // like every setter here.
                ass.getConfig().setSyncMode(syncType);
                ass.getConfig().commit();
                result = true;
            }
        } else {
            Log.error(TAG, "getSyncType setSyncType: " + syncSource);
        }
        return result;
    }

    @Override
    public int getSyncType(String syncSource) throws RemoteException {
        // -1 is returned both for a null or empty name and for an unknown source, so callers
        // cannot tell these cases apart.
        int result = -1;
        if (syncSource != null && !syncSource.equals("")) {
            AppSyncSource ass = mCCSynchronizationController.getSyncSource(syncSource);
            if (ass == null) {
            	Log.error(TAG, "getSyncType can not find syncSource: " + syncSource);
                // error
            } else {
                result = ass.getConfig().getSyncMode();
            }
        } else {
            Log.error(TAG, "getSyncType syncSource: " + syncSource);
        }
        return result;
    }

    @Override
    public boolean setTimerInterval(long timer) throws RemoteException {
        // Saved under one fixed key in the shared configuration, not per source, with no
        // validation; the method always reports success.
        configuration.saveLongKey("SYNC_TIMER_INTERVAL", timer);
        return true;
    }

    @Override
    public boolean enableAutoSync(String syncSource, boolean enable) throws RemoteException {
        boolean result = false;
        if (syncSource != null && !syncSource.equals("")) {
            AppSyncSource ass = mCCSynchronizationController.getSyncSource(syncSource);
            if (ass == null) {
            	Log.error(TAG, "enable can not find syncSource: " + syncSource);
                // error
            } else {
            	Log.info(TAG, "syncSource is: " + syncSource + " enable is: " + enable);
                ass.getConfig().setAutoSyncEnabled(enable);
                // The flag is committed before the monitor is touched, so the stored setting is
                // updated even if the monitor call then throws.
                ass.getConfig().commit();
                if(mMonitorWraper == null) {
                	mMonitorWraper = new MonitorWraper();
                }
            	// For example, enable=true registers real-time sync for this source name and
            	// enable=false unregisters it; this runs on every call, even when the flag already
            	// had that value.
            	if(enable) {
            		mMonitorWraper.registerRealTimeSync(mContext, syncSource);
            	}else {
            		mMonitorWraper.unregisterRealTimeSync(mContext, syncSource);
            	}
                result = true;
            }
        } else {
            Log.error(TAG, "enable syncSource: " + syncSource);
        }
        return result;
    }

    @Override
    public SyncSourceDescriptor getSyncSourceDescriptor(String syncSource) throws RemoteException {
        // Stays null when the name is empty or unknown, which is how callers detect failure.
        SyncSourceDescriptor result = null;
        if (syncSource != null && !syncSource.equals("")) {
            AppSyncSource ass = mCCSynchronizationController.getSyncSource(syncSource);
            if (ass == null) {
            	Log.error(TAG, "getSyncSourceDescriptor can not find syncSource: " + syncSource);
                // error
            } else {
                result = new SyncSourceDescriptor();
                result.setSourceName(ass.getSyncSource().getName());
                result.setSourceId(ass.getId());
                result.setLastSyncStatus(ass.getConfig().getLastSyncStatus());
                result.setLastSyncTime(ass.getConfig().getLastSyncTimestamp());
                result.setAutoSyncEnable(ass.getConfig().getAutoSyncEnabled());
                result.setProgress(ass.getProgress());
                result.setSlowsyncStatus(ass.getConfig().getSlowSyncStatus());
                if(Log.isLoggable(3)) {
                	Log.debug(TAG, "getSyncSourceDescriptor SyncSourceSnapshot"
                        + result.toString());
                }
            }
        } else {
            Log.error(TAG, "getSyncSourceDescriptor syncSource: " + syncSource);
        }
        return result;
    }

    @Override
    public boolean setSyncSourceDescriptor(String syncSource, SyncSourceDescriptor descriptor)
            throws RemoteException {
        boolean result = false;
        // A null descriptor is rejected together with an empty name, before any lookup.
        if (syncSource != null && !syncSource.equals("") && descriptor != null) {
            AppSyncSource ass = mCCSynchronizationController.getSyncSource(syncSource);
            if (ass == null) {
            	Log.error(TAG, "setSyncSourceDescriptor can not find syncSource: " + syncSource);
                // error
            } else {
                // Only the id, last status, last time and auto-sync flag are written back; the
                // descriptor's name, progress and slow-sync status are not applied.
                ass.setId(descriptor.getSourceId());
                // Narrowed to int before it is passed to the config setter.
                ass.getConfig().setLastSyncStatus((int)descriptor.getLastSyncStatus());
                ass.getConfig().setLastSyncTimestamp(descriptor.getLastSyncTime());
                ass.getConfig().setAutoSyncEnabled(descriptor.isAutoSyncEnable());
                ass.getConfig().commit();
                result = true;
            }
        } else {
            Log.error(TAG, "setSyncSourceDescriptor syncSource: " + syncSource + "descriptor "
                    + descriptor);
        }
        return result;
    }

    @Override
    public boolean silent(String syncSource, boolean silent) throws RemoteException {
        boolean result = false;
        if (syncSource != null && !syncSource.equals("")) {
            AppSyncSource ass = mCCSynchronizationController.getSyncSource(syncSource);
            if (ass == null) {
            	Log.error(TAG, "silent can not find syncSource: " + syncSource);
                // error
            } else {
                // Stored and committed as given; nothing here checks the current silent interval.
                ass.getConfig().setIsSilent(silent);
                ass.getConfig().commit();
                result = true;
            }
        } else {
            Log.error(TAG, "silent syncSource: " + syncSource);
        }
        return result;
    }

    @Override
    public boolean setSilentInterval(String syncSource, long begin, long duration)
            throws RemoteException {
        boolean result = false;
        if (syncSource != null && !syncSource.equals("")) {
            AppSyncSource ass = mCCSynchronizationController.getSyncSource(syncSource);
            if (ass == null) {
            	Log.error(TAG, "setSilentInterval can not find syncSource: " + syncSource);
                // error
            } else {
                // Begin and duration are stored as given, with no check that duration is
                // non-negative; both are set before the single commit.
                ass.getConfig().setSilentBeginTime(begin);
                ass.getConfig().setSilentDurationTime(duration);
                ass.getConfig().commit();
                result = true;
            }
        } else {
            Log.error(TAG, "setSilentInterval  syncSource " + syncSource);
        }
        return result;
    }

	@Override
	public boolean setLogLevel(int logLevel) throws RemoteException {
        // The level is changed in memory, then save persists the configuration; the method always
        // returns true.
        configuration.setLogLevel(logLevel);
		configuration.save();
		return true;
	}

	@Override
	public List<SyncSourceSnapshot> getSyncSourceSnapshots() throws RemoteException {
		// Each element is later cast to AppSyncSource, so the controller's visible items must all
		// be of that type.
		Vector<?> vec = mCCSynchronizationController.computeVisibleItems();
        List<SyncSourceSnapshot> sssList = null;
        // When there are no visible items the result is null, not an empty list.
        if (vec != null && vec.size() > 0) {
        	sssList = new ArrayList<SyncSourceSnapshot>();
        	// The size is read once, so the loop assumes the vector is not resized while it runs.
        	int n = vec.size();
            for (int i = 0; i < n; ++i) {
                AppSyncSource appSource = (AppSyncSource) vec.elementAt(i);
                // the group source has no snapshot of its own
                if (!"cgroup".equals(appSource.getSyncSource().getName())) {
	                SyncSourceSnapshot sss = getSyncSourceSnapshot(appSource.getSyncSource().getName());
	                // On the first source whose snapshot cannot be built, the list gathered so far
	                // is returned and later sources are skipped; for visible sources A, B, C with
	                // B failing, the result holds only A.
	                if(sss == null) {
	                	Log.error(TAG, "getSyncSourceSnapshots can not find syncSource: sss == null , "
	                    		+ "sourceName is: " + appSource.getSyncSource().getName());
	                    return sssList;
	                } else {
	                	sssList.add(sss);
	                }
                }
            }	
        } else {
        	Log.error(TAG, "getSyncSourceSnapshots can not find syncSource: vec == null || vec.size() <= 0");
        }
		return sssList;
	}

	@Override
	public SyncSourceSnapshot getSyncSourceSnapshot(String syncSource) throws RemoteException {
	    // Copies the same fields as getSyncSourceDescriptor, but into the snapshot type that the
	    // snapshot list returns.
	    SyncSourceSnapshot ss = null;
	    if (syncSource != null && !syncSource.equals("")) {
	        AppSyncSource ass = mCCSynchronizationController.getSyncSource(syncSource);
	        if (ass == null) {
	        	Log.error(TAG, "getSyncSourceSnapshot can not find syncSource: " + syncSource);
	        } else {
	            ss = new SyncSourceSnapshot();
	            ss.setSourceName(ass.getSyncSource().getName());
	            ss.setSourceId(ass.getId());
	            ss.setLastSyncStatus(ass.getConfig().getLastSyncStatus());
	            ss.setLastSyncTime(ass.getConfig().getLastSyncTimestamp());
	            ss.setAutoSyncEnable(ass.getConfig().getAutoSyncEnabled());
	            ss.setProgress(ass.getProgress());
	            ss.setSlowsyncStatus(ass.getConfig().getSlowSyncStatus());
	            // The toString text is built only when this log check passes.
	            if(Log.isLoggable(3)) {
	            	Log.debug(TAG, "getSyncSourceSnapshot SyncSourceSnapshot" + ss.toString());
	            }
	        }
	    } else {
	    	Log.error(TAG, "getSyncSourceSnapshot can not find syncSource: " + syncSource);
	    }
	    return ss;
	}

}
