/*
 * Picks and installs the SyncManager a source uses for its next sync. Sources other than contacts
 * and cgroup always get a plain SyncManager. For contacts and cgroup, it gathers data counts from
 * the contacts source, may clear cgroup and contacts mappings, and clears photo transfer records
 * when the user chose the sync mode. It then uses the plain manager if slow-sync status is
 * SYNC_RESULT_OK; otherwise it sends an init request and installs a SlowSyncManager only when the
 * server answers syncType 201. The HttpTransport created for init is handed to the
 * SlowSyncManager, or cancelled when unused or when init throws.
 */
package com.zalrelor.android.sync.biz;

import com.zalrelor.android.sync.bean.InitResponseBean;
import com.zalrelor.android.sync.business.InitCmd;
import com.zalrelor.android.sync.business.SlowSyncManager;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.provider.preferences.MappingsPreferences;
import com.gallavio.android.App;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.syncml.spds.SyncConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.syncml.spds.DeviceConfig;
import com.gallavio.syncml.spds.SyncMLAnchor;
import com.gallavio.syncml.spds.SyncManager;
import com.gallavio.syncml.spds.SyncStatus;
import com.gallavio.util.Log;

import java.io.IOException;

/**
 * 
 * @description   manager的选择器，根据是否需要走慢刷选择合适的sync manager
 *
 */
public class SyncManagerChooser {
	private static final String TAG = "SyncManagerChooser";

	public SyncManagerChooser(){
	}
	
	public void chooser(AppSyncSource source, SyncConfig config,
			DeviceConfig dc, boolean chooserFromUserConfig) {
	  if (source.getSyncSource().getName().equals("contacts")
	      || source.getSyncSource().getName().equals("cgroup")) {
	    AppSyncSource ass = source;
	    if (source.getSyncSource().getName().equals("cgroup")) {
	      ass = App.getInstance().getAppInitializer(source.getSyncSource().getConfig().getContext())
	          .getAppSyncSourceManager().getSource("contacts");
	    }
	    // Counts are taken from the contacts source even for cgroup, and only checkClearMapping
	    // reads them.
	    SyncDataNum sd = getSyncDataNum(ass);
	    boolean isBackup = false;
	    if (isBackup) {
	        SlowSyncManager sm = new SlowSyncManager(null, null, config);
	        sm.createSyncCmd(source.getSyncSource(), chooserFromUserConfig,
	            true);
	        source.setSyncManager(sm);
	    } else {
	        // Clearing runs before slow-sync status is read below. Because clearMappingData sets
	        // that status to 0, any clearing forces the init request path.
	        checkClearMapping(source, chooserFromUserConfig, sd);
	        
	        // 清除联系人图片标记
	        clearContactPhotoRecord(source, chooserFromUserConfig);

	        if (source.getConfig().getSlowSyncStatus() == SyncViewConst.SYNC_RESULT_OK) {
	          Log.info(TAG, "SlowSyncStatus is 128, so SyncManager create");
	          SyncManager sm = new SyncManager(config, dc);
	          source.setSyncManager(sm);
	        } else {
	          HttpTransport httpTransport = new HttpTransport(source
	              .getSyncSource().getConfig().getContext(),
	              SyncManagerChooser.class);
	          InitResponseBean irb;
	          // SyncException is caught here too, since chooser declares no checked exceptions.
	          // The transport is cancelled before the exception propagates.
	          try {
	            irb = init(source, httpTransport, config);
	          } catch (RuntimeException e) {
	            httpTransport.cancel();
	            throw e;
	          }
	          // A null bean or any syncType other than 201 falls back to the plain manager, and
	          // the unused transport is cancelled.
	          if (irb != null && irb.syncType == 201) {
	            Log.info(TAG, "server said synctype is 201, so SlowSyncManager create");
	            SlowSyncManager sm = new SlowSyncManager(irb, httpTransport, config);
	            sm.createSyncCmd(source.getSyncSource(),chooserFromUserConfig,false);
	            source.setSyncManager(sm);
	          } else {
	            Log.info(TAG, "server said synctype is not 201 or init failed, so SyncManager create");
	            if (httpTransport != null) {
	              httpTransport.cancel();
	            }
	            SyncManager sm = new SyncManager(config, dc);
	            source.setSyncManager(sm);
	          }
	        }
	    }
	  } else {
	      SyncManager sm = new SyncManager(config, dc);
	      source.setSyncManager(sm);
	  }
	}

	private void clearContactPhotoRecord(AppSyncSource source, boolean chooserFromUserConfig) {
      // Runs only for a user-chosen sync mode with a context. Errors are logged and do not stop
      // manager selection.
      if (chooserFromUserConfig && source.getSyncSource().getConfig().getContext() != null) {
        try {
          MappingsPreferences contactsPhotoDownPreferences = new MappingsPreferences(
              source.getSyncSource().getConfig().getContext(),
              "contacts_photo_down");
          contactsPhotoDownPreferences.clear();
     
          MappingsPreferences contactsPhotoUpPreferences = new MappingsPreferences(
              source.getSyncSource().getConfig().getContext(),
              "contacts_photo_up");
          contactsPhotoUpPreferences.clear();
        } catch (Exception e) {
          Log.error(TAG, "clearContactPhotoRecord error", e);
        }
      }
	}

	private InitResponseBean init(AppSyncSource source,
			HttpTransport httpTransport, SyncConfig config)
			throws SyncException {
		InitCmd initCmd = new InitCmd(httpTransport, config);
		return initCmd.exe(source.getSyncSource());
	}

	private InitResponseBean init(AppSyncSource source,
			HttpTransport httpTransport, SyncConfig config, String sourceUri)
			throws SyncException {
		InitCmd initCmd = new InitCmd(httpTransport, config, sourceUri);
		return initCmd.exe(source.getSyncSource());
	}

	/**
	 * cgroup同步前，根据联系人的慢同步状态和数据量决定是否清除cgroup和联系人的映射
	 */
	private void checkClearMapping(AppSyncSource source,
			boolean chooserFromUserConfig, SyncDataNum sd) {
	  // Acts only for cgroup; contacts sources pass through untouched.
	  String sourceName = source.getSyncSource().getName();
    if (sourceName.equals("cgroup")) {
      sourceName = "contacts";
      AppSyncSource ass = App.getInstance().getAppInitializer(
              source.getSyncSource().getConfig().getContext())
          .getAppSyncSourceManager().getSource(sourceName);

      // Both mappings are cleared when contacts need a slow sync or the user chose the mode, so
      // cgroup cannot fast-sync against slow-synced contacts.
      if (ass.getConfig().getSlowSyncStatus() != SyncViewConst.SYNC_RESULT_OK
          || chooserFromUserConfig == true) {
        Log.info(TAG, "contact slowsyncstatus is "
            + ass.getConfig().getSlowSyncStatus()
            + "chooserFromUserConfig is " + chooserFromUserConfig
            + ", so clear cgroup mapping firstly to avoid cgroup fast sync and contact slow sync");
        clearMappingData(source);
        clearMappingData(ass);
      } else if (source.getConfig().getSlowSyncStatus() != SyncViewConst.SYNC_RESULT_OK &&
              ass.getConfig().getSlowSyncStatus() == SyncViewConst.SYNC_RESULT_OK) {
          Log.info(TAG, "contact slowsyncstatus is 128group slowsyncstatus is " 
                  + source.getConfig().getSlowSyncStatus()
                  + ", so clear cgroup mapping and contacts mapping");
          clearMappingData(source);
          clearMappingData(ass);
      } else {
        // Both sources are marked OK here. Example: serverDataNum 0 with clientDataNum 50 still
        // clears both mappings, so the next pass goes through init.
        if (sd.serverDataNum == 0
            || sd.clientDataNum == 0
            || chooserFromUserConfig == true) {
          clearMappingData(source);
          clearMappingData(ass);
          Log.info(TAG, "clearMappingData reason is:  sd.serverDataNum : "
              + sd.serverDataNum + " sd.clientDataNum : " + sd.clientDataNum
              + " sd.clientResult: " + sd.clientResult + " sd.serverResult: "
              + sd.serverResult + " chooserFromUserConfig : "
              + chooserFromUserConfig);
        }
      }
    }
	}

	/**
	 * 获得本地和服务器端数据量
	 * 
	 * @param source
	 * @return
	 */
	private SyncDataNum getSyncDataNum(AppSyncSource source) {
		// The builder string is only a label. initLocalSyncDataNum is given the source and a null
		// second argument.
		SyncDataNum sd = new SyncDataNumBuilder("getSyncDataNum")
				.initLocalSyncDataNum(source, null);

		return sd;
	}

	/**
	 * 清除映射
	 * 
	 * @param source
	 */
	private void clearMappingData(final AppSyncSource source) {
		// A null source is logged and skipped, leaving anchors and status untouched.
		if (source == null) {
			Log.error(TAG, "clearMappingData error");
		} else {
			Log.info(TAG, "clearMappingData called sourceName is: "+source.getSyncSource().getName());
			try {
				// Only contacts keep a SyncStatus record to reset. Failures there are logged and
				// do not stop the mapping deletion.
				if (source.getSyncSource().getName()
						.equals("contacts")) {
				
					SyncStatus syncStatus = new SyncStatus(
							source.getConfig().getContext(), source.getSyncSource().getName());
					syncStatus.reset();
				}
			} catch (Exception e) {
				Log.error(TAG, "delete syncstatus", e);
			}
			try {
				// A mapping delete failure aborts with SyncException 400 before the anchors and
				// status are reset.
				source.getSyncSource().deleteMappings();
			} catch (IOException e) {
				throw new SyncException(400,
						"del mapmping error!");
			}
			// Zeroing both anchors, slow-sync status and the last timestamp makes the next chooser
			// call treat the source as never synced.
			SyncMLAnchor sa = (SyncMLAnchor) source.getSyncSource()
					.getConfig().getSyncAnchor();
			sa.setLast(0);
			sa.setNext(0);

			source.getConfig().setSlowSyncStatus(0);
			// 清空时间戳
			source.getConfig().setLastSyncTimestamp(0);
		}
	}
}
