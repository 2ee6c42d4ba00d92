/*
 * Reads and writes per-source sync settings held by AndroidAppSyncSourceManager, and fetches data
 * counts for a source. Each setter looks the source up by name, changes its config and commits it;
 * it returns false when the name is empty or unknown. The auto-sync switch also posts a
 * SyncResultEvent and registers or unregisters real-time monitoring, and it mirrors a contacts
 * change onto cgroup. The local and server count queries run on the biz_moni_num executor and
 * deliver their result as an EventBus event rather than a return value.
 */
package com.zalrelor.android.client.sync;

import android.content.Context;

import com.zalrelor.android.client.aidl.SyncDataNum;
import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.gallavio.android.daemon.RunNoThrowable;
import com.gallavio.sync.SyncResultEvent;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SyncConfigurer {
	
	private static final String TAG = "SyncConfigurer";

	/**
	 * Created lazily on the first successful setAutoSyncSwitch and reused for every later
	 * registration.
	 */
	private MonitorWraper mMonitorWraper;
	
	/**
	 * Opened lazily on the userconfig preferences by either user-config method.
	 */
	private UserConfigurePreferences mUcp;
	
	Context mContext;
	public SyncConfigurer(Context context) {
		mContext = context;
	}
	

	public boolean setAutoSyncSwitch(String sourceName, boolean enable) {
		boolean ret = false;
		if (sourceName == null || sourceName.equals("")) {
			// An empty or null name is logged, and false is returned without touching any source.
			Log.error(TAG, "enable syncSource: " + sourceName);
			return ret;
		}
		AppSyncSource ss = AndroidAppSyncSourceManager.getInstance(mContext).getSource(sourceName);
		if (ss == null) {
			Log.error(TAG, "enable can not find syncSource: " + sourceName);
		} else {
			Log.info(TAG, "setAutoSyncSwitch syncSource is: " + sourceName + " enable is: " + enable);
			ss.getConfig().setAutoSyncEnabled(enable);
			ss.getConfig().commit();
			SyncResultEvent event = new SyncResultEvent();
			event.m = 36;
			event.z = enable;
			event.n = sourceName;
			EventBus.getDefault().post(event);
			if(mMonitorWraper == null)
				mMonitorWraper = new MonitorWraper();
			// Switching contacts also switches cgroup and its monitoring, keeping the two in step.
			// cgroup's monitoring changes even when its source is not found.
			if("contacts".equals(sourceName)) {
				ss = AndroidAppSyncSourceManager.getInstance(mContext).getSource("cgroup");
				if (ss != null) {
					ss.getConfig().setAutoSyncEnabled(enable);
					ss.getConfig().commit();
				}
				if(enable)
					mMonitorWraper.registerRealTimeSync(mContext, "cgroup");
				else {
					mMonitorWraper.unregisterRealTimeSync(mContext, "cgroup");
				}
			}
			if(enable)
				mMonitorWraper.registerRealTimeSync(mContext, sourceName);
			else {
				mMonitorWraper.unregisterRealTimeSync(mContext, sourceName);
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * The enable argument is not read. The result is the stored auto-sync flag, or false for an
	 * empty or unknown name.
	 */
	public boolean getAutoSyncSwitch(String sourceName, boolean enable) {
		boolean ret = false;
		if (sourceName == null || sourceName.equals("")) {
			Log.error(TAG, "enable syncSource: " + sourceName);
			return ret;
		}
		AppSyncSource ss = AndroidAppSyncSourceManager.getInstance(mContext).getSource(sourceName);
		if (ss == null) {
			Log.error(TAG, "enable can not find syncSource: " + sourceName);
		}else { 
			ret = ss.getConfig().getAutoSyncEnabled();
		}
		return ret;
	}
	
	public boolean setSyncInWifiSwitch(String sourceName, boolean enable) {
		boolean ret = false;
		if (sourceName == null || sourceName.equals("")) {
			Log.error(TAG, "enable In wifi syncSource: " + sourceName);
			return ret;
		}
		AppSyncSource ss = AndroidAppSyncSourceManager.getInstance(mContext).getSource(sourceName);
		if (ss == null) {
			Log.error(TAG, "enable In wifi can not find syncSource: " + sourceName);
		} else {
			Log.info(TAG, "setSyncInWifiSwitch syncSource is: " + sourceName + " enable In wifi is: " + enable);
			ss.getConfig().setAutoSyncInWifiEnabled(enable);
			ss.getConfig().commit();
			ret = true;
		}
		return ret;
	}

	/**
	 * As in getAutoSyncSwitch, enable is unused, and false also covers an empty or unknown name.
	 */
	public boolean getSyncInWifiSwitch(String sourceName, boolean enable) {
		boolean ret = false;
		if (sourceName == null || sourceName.equals("")) {
			Log.error(TAG, "enable In wifi syncSource: " + sourceName);
			return ret;
		}
		AppSyncSource ss = AndroidAppSyncSourceManager.getInstance(mContext).getSource(sourceName);
		if (ss == null) {
			Log.error(TAG, "enable In wifi can not find syncSource: " + sourceName);
		}else { 
			ret = ss.getConfig().getAutoSyncInWifiEnabled();
		}
		return ret;
	}

	public List<SyncSourceSnapshot> getSyncSourceSnapshots() {
		List<SyncSourceSnapshot> ssss = null;
		// Returns null when the manager gives no enumeration, and an empty list when no source is
		// registered.
		Enumeration vec = AndroidAppSyncSourceManager.getInstance(mContext).getRegisteredSources();
		if (vec == null) {
			Log.error(TAG, "getSyncSourceSnapshots can not find syncSource: vec == null || vec.size() <= 0");
			return ssss;
		}
		ssss = new ArrayList<SyncSourceSnapshot>();
		
		while (vec.hasMoreElements()) {
			AppSyncSource source = (AppSyncSource) vec.nextElement();
			// cgroup is left out of the list and shows up only through the contacts progress
			// fallback.
			if("cgroup".equals(source.getSyncSource().getName()))
				continue;
			SyncSourceSnapshot sss = getSyncSourceSnapshot(source.getSyncSource().getName());
			if (sss == null) {
				Log.error(TAG, "getSyncSourceSnapshots can not find syncSource: sss == null , sourceName is: " + source.getSyncSource().getName());
				// Stops at the first source that has no snapshot and returns the sources gathered
				// so far, not null.
				return ssss;
			}
			ssss.add(sss);
		}
		return ssss;
	}

	public SyncSourceSnapshot getSyncSourceSnapshot(String sourceName) {
		SyncSourceSnapshot sss = null;
		if (sourceName == null || sourceName.equals("")) {
			Log.error(TAG, "getSyncSourceSnapshot can not find syncSource: " + sourceName);
			return sss;
		}
		AppSyncSource ss = AndroidAppSyncSourceManager.getInstance(mContext).getSource(sourceName);
		if (ss == null) {
			Log.error(TAG, "getSyncSourceSnapshot can not find syncSource: " + sourceName);
		} else {
			int progress = ss.getSyncSource().getSyncEvent().q;
			// When contacts reports zero or less, cgroup's q is scaled to 30 percent with integer
			// division. For example, q 50 gives 50 * 30 / 100 = 15, and q 3 gives 0.
			if(progress <= 0 && "contacts".equals(sourceName)) {
				AppSyncSource tmp = AndroidAppSyncSourceManager.getInstance(mContext).getSource("cgroup");
				if(tmp != null) {
					progress = tmp.getSyncSource().getSyncEvent().q * (100-70) / 100;
				}
			}
			sss = new SyncSourceSnapshot();
			sss.setSourceName(ss.getSyncSource().getName());
			sss.setSourceId(ss.getId());
			sss.setLastSyncStatus(ss.getConfig().getLastSyncStatus());
			sss.setLastSyncTime(ss.getConfig().getLastSyncTimestamp());
			sss.setAutoSyncEnable(ss.getConfig().getAutoSyncEnabled());
			sss.setProgress(progress);
			sss.setSlowsyncStatus(ss.getConfig().getSlowSyncStatus());
		}
		return sss;
	}

	public boolean setTimingSyncInterval(long interval) {
		
		return false;
	}

	public long getTimingSyncInterval() {
		return 0;
	}

	public boolean silent(String sourceName, boolean enable) {
		boolean ret = false;
		if (sourceName == null || sourceName.equals("")) {
			Log.error(TAG, "silent syncSource: " + sourceName);
			return ret;
		}
		AppSyncSource ss = AndroidAppSyncSourceManager.getInstance(mContext).getSource(sourceName);
		if (ss == null) {
			Log.error(TAG, "silent can not find syncSource: " + sourceName);
		} else {
			// Only the silent flag is stored here. The silent begin time and duration are set
			// separately through setSilentInterval.
			ss.getConfig().setIsSilent(enable);
			ss.getConfig().commit();
			ret = true;
		}
		return ret;
	}

	public boolean setSilentInterval(String sourceName, long beginTime, long durationTime) {
		boolean ret = false;
		if (sourceName == null || sourceName.equals("")) {
			Log.error(TAG, "setSilentInterval  syncSource " + sourceName);
			return ret;
		}
		AppSyncSource ss = AndroidAppSyncSourceManager.getInstance(mContext).getSource(sourceName);
		if (ss == null) {
			Log.error(TAG, "setSilentInterval can not find syncSource: " + sourceName);
		} else {
			// Both times are stored as given, with no range check.
			ss.getConfig().setSilentBeginTime(beginTime);
			ss.getConfig().setSilentDurationTime(durationTime);
			ss.getConfig().commit();
			ret = true;
		}
		return ret;
	}

	public boolean setLogLevel(int logLedvel) {
		return false;
	}
	
	public void getLocalSourceNum(final String sourceName) {
		final SyncResultEvent event = new SyncResultEvent();
		event.m = 37;
		event.n =  sourceName;
		// An empty name is answered at once on the caller's thread with both results set to -1, in
		// the same m 37 event that the async path posts.
		if (sourceName == null || sourceName.equals("")) {
			SyncDataNum syncDataNum = new SyncDataNum();
			syncDataNum.clientResult = -1;
			syncDataNum.serverResult = -1;
			event.z = syncDataNum;
			EventBus.getDefault().post(event);
			return;
		}
		// With zero delay, the count runs as soon as the executor is free, and the event is posted
		// from that executor thread.
		SyncExecutorManager.getInstance().getSyncExecutor("biz_moni_num").schedule(new RunNoThrowable() {

			@Override
			public void rundo() {
				// group counts are taken from the contacts source
				String snTmp = sourceName.equals("cgroup") ? "contacts" : sourceName;
		        AppSyncSource ss = AndroidAppSyncSourceManager.getInstance(mContext).getSource(snTmp);
		        // ss is null for an unknown name and is passed to the builder as it is.
		        SyncDataNum syncDataNum = new SyncDataNumBuilder(TAG + ", getLocalSourceNum").initLocalSyncDataNum(ss, null); 
		        event.z = syncDataNum;
				EventBus.getDefault().post(event);
			}
		   }, 0, TimeUnit.MICROSECONDS);
	}

	public void getServerSourceNum(final String sourceName) {
		final SyncResultEvent event = new SyncResultEvent();
		// Same flow as getLocalSourceNum, but m is 38 and the count comes from
		// SyncDataNumBuilder.create.
		event.m = 38;
		event.n = sourceName;
		if (sourceName == null || sourceName.equals("")) {
			SyncDataNum syncDataNum = new SyncDataNum();
			syncDataNum.clientResult = -1;
			syncDataNum.serverResult = -1;
			event.z = syncDataNum;
			EventBus.getDefault().post(event);
			return;
		}
		SyncExecutorManager.getInstance().getSyncExecutor("biz_moni_num").schedule(new RunNoThrowable() {

			@Override
			public void rundo() {
				// group counts are taken from the contacts source
				String snTmp = sourceName.equals("cgroup") ? "contacts" : sourceName;
				AppSyncSource ss = AndroidAppSyncSourceManager.getInstance(mContext).getSource(snTmp);
					SyncDataNum syncDataNum = new SyncDataNumBuilder(TAG + ", getServerSourceNum").create(ss, null);
				event.z = syncDataNum;
			EventBus.getDefault().post(event);
			}
		   }, 0, TimeUnit.MICROSECONDS);
	}
	
	/**
	 * 获取云联系人数量
	 * @return SyncDataNum
	 */
	public SyncDataNum getCloudContactSourceNum() {
		SyncDataNum syncDataNum;
		// Unlike the other count methods, this one runs on the caller's thread and returns the
		// SyncDataNum directly.
		AppSyncSource ss = AndroidAppSyncSourceManager.getInstance(mContext).getSource("cloudcontact");
		syncDataNum = new SyncDataNumBuilder(TAG + ", getCloudContactSourceNum").initCloudContactServerSyncDataNum(ss, null);
		return syncDataNum;
	}
	
	public void setUserConfigurerValue(String key, String value) {
		if(mUcp == null)
			mUcp = new UserConfigurePreferences(mContext, "userconfig");
		mUcp.putString(key, value);
	}
	
	public String getUserConfigurerValue(String key, String defaultValue) {
		if(mUcp == null)
			mUcp = new UserConfigurePreferences(mContext, "userconfig");
		return mUcp.getString(key, defaultValue);
	}
}
