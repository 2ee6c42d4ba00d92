/*
 * Picks and installs the sync manager for one sync source, first clearing stored mappings when the
 * local record can no longer be relied on. For contacts and contact groups, it clears mappings
 * using data counts and slow-sync status, and optionally drops the contact-photo records. It then
 * either builds a plain SyncManager directly or runs an init exchange and lets the server's sync
 * type choose between a SlowSyncManager and a plain one. Any other source gets a plain
 * SyncManager, with mappings cleared first only for calendar, note or bookmark sources. The choice
 * is stored with setSyncManager, where SyncRooter reads it for contacts and groups.
 */
package com.zalrelor.android.client.sync;

import com.zalrelor.android.client.SyncApplication;
import com.zalrelor.android.client.aidl.SyncDataNum;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.MappingsPreferences;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.dao.configration.ConfigureUtil;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.bean.InitResponseBean;
import com.zalrelor.android.sync.bean.InitResult;
import com.zalrelor.android.sync.business.InitCmd;
import com.zalrelor.android.sync.business.SlowSyncManager;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.syncml.spds.DeviceConfig;
import com.gallavio.syncml.spds.SyncConfig;
import com.gallavio.syncml.spds.SyncManager;
import com.gallavio.syncml.spds.SyncStatus;

/**
 * @ClassName: SyncManagerChooser
 */
public class SyncManagerChooser {

	private static final String TAG = "SyncManagerChooser";

	/**
	 * Exceptions from clearing or from init propagate to the caller, and then this method sets no
	 * manager on the source.
	 */
	public void chooser(AppSyncSource source, SyncConfig syncConfig,
			DeviceConfig deviceConfig,boolean chooserFromUserConfig) {
		
		if (source.getSyncSource().getName().equals("contacts")
				|| source.getSyncSource().getName().equals("cgroup")) {

			AppSyncSource contactSource = source;

			// Group同步时，数据量从contact那里获得
			if (source.getSyncSource().getName().equals("cgroup")) {
				// The data counts for a group sync come from the contacts source; the group source
				// itself is still the one whose mappings and manager are handled below.
				contactSource = AndroidAppSyncSourceManager.getInstance(
						source.getSyncSource().getConfig().getContext())
						.getSource("contacts");
			}

			// 重要：清理Group/contact mapping; 本地、服务包端数据量为0，不可信，清理。慢同步不可信，清理
			SyncDataNum sd = getSyncDataNum(contactSource);
			// This overload acts only for "cgroup"; for "contacts" it does nothing.
			checkClearMapping(source, chooserFromUserConfig, sd);
			//sync by user config : clear contact photo mapping
			clearContactPhotoRecord(source, chooserFromUserConfig);
			// 根据客户端的slowsync状态决定是否直接创建慢同步，
			if (source.getConfig().getSlowSyncStatus() == 128L) {
				Log.info(TAG,
						"SlowSyncStatus is 128, so SyncManager create");
				// With status 128, no init request is sent and no transport is opened.
				source.setSyncManager(new SyncManager(syncConfig, deviceConfig));
			} else {
				// The transport is created before init so it can be handed to SlowSyncManager;
				// every path that does not hand it over cancels it.
				HttpTransport httpTransport = new HttpTransport(source
						.getSyncSource().getConfig().getContext(),
						SyncManagerChooser.class);
				InitResult rc;
				// clearMappingData throws SyncException without declaring it, so SyncException is
				// unchecked and init failures also land in this catch; the transport is cancelled
				// before rethrowing.
				try {
					rc = init(source,
							httpTransport, syncConfig, chooserFromUserConfig);
				} catch (RuntimeException e) {
					httpTransport.cancel();
					throw e;
				}
				// 如果是201，就创建SlowSyncManager，否则，创建SyncManager
				if (rc != null
						&& rc.syncType == 201) {
					Log.info(TAG,
									"server said synctype is 201, so SlowSyncManager create");
					// The transport is passed on here instead of being cancelled.
					SlowSyncManager ssm = new SlowSyncManager((InitResponseBean) rc, httpTransport,
							syncConfig);
					ssm.createSyncCmd(source.getSyncSource(),
							chooserFromUserConfig, false);
					source.setSyncManager(ssm);
				} else {
					// This branch is reached both when init returned null and when the syncType is
					// anything but 201.
					Log.info(
									TAG,
									"server said synctype is not 201 or init failed, so SyncManager create");
					if (httpTransport != null) {
						httpTransport.cancel();
					}
					source.setSyncManager(new SyncManager(syncConfig, deviceConfig));
				}
			}
		} else {
			// 日历，便签，书签按同步策略清理mapping
			checkClearMapping(source, chooserFromUserConfig);
			source.setSyncManager(new SyncManager(syncConfig, deviceConfig));
		}
	}

	/**
	 * The photo records are cleared for group sources too. Any error is logged rather than thrown.
	 */
	private void clearContactPhotoRecord(AppSyncSource source,
			boolean chooserFromUserConfig) {

		if (chooserFromUserConfig) {
			if (source.getSyncSource().getConfig().getContext() != null) {
				try {
					MappingsPreferences contactePhotoDown = new MappingsPreferences(source.getSyncSource().getConfig().getContext(), "contacts_photo_down");
					contactePhotoDown.clear();
					MappingsPreferences contactePhotoUp = new MappingsPreferences(source.getSyncSource().getConfig().getContext(), "contacts_photo_up");
					contactePhotoUp.clear();
				} catch (Exception e) {
					Log.error(TAG, "clearContactPhotoRecord error", e);
				}
			}
		}
	}

	/** A user's forced resync names the stored choice in its init, which the server answers with 201. */
	private InitResult init(AppSyncSource source, HttpTransport transport,
			SyncConfig syncConfig, boolean chooserFromUserConfig) throws SyncException {
		// For a user-config choice, the strategy is always read from "sync_strategy_contacts",
		// even when the source is "cgroup".
		InitCmd initCmd = new InitCmd(transport, syncConfig);
		if (chooserFromUserConfig) {
			initCmd.syncStrategy = new UserConfigurePreferences(source.getSyncSource().getConfig().getContext(),
					"userconfig").getString("sync_strategy_contacts");
		}
		return initCmd.exe(source.getSyncSource());
	}

	private InitResult init(AppSyncSource source, HttpTransport transport,
			SyncConfig syncConfig, String extra) throws SyncException {
		return new InitCmd(transport, syncConfig, extra).exe(source
				.getSyncSource());
	}

	/**
	 * The strategy key is "sync_strategy_" plus the source name, so "note" reads
	 * "sync_strategy_note". A missing value defaults to "" and clears nothing.
	 */
	private void checkClearMapping(AppSyncSource source,
			boolean chooserFromUserConfig) {

		// 非同步日历／便签／书签，直接返回
		if (chooserFromUserConfig
				&& (source.getSyncSource().getName().equals("calendar")
						|| source.getSyncSource().getName().equals("note") || source
						.getSyncSource().getName().equals("bookmark"))) {

			if ("332".equals(new UserConfigurePreferences(source
					.getSyncSource().getConfig().getContext(), "userconfig")
					.getString("sync_strategy_" + source.getSyncSource().getName(), ""))) {
				
				clearMappingData(source);
			}
		}
	}

	/**
	 * Both the group and contacts mappings are cleared in every case but one: contacts and group
	 * both have slow-sync status 128, the choice is not manual, and both counts are non-zero. For
	 * example, with contacts at 128, group at 0 and not manual, both are cleared whatever the
	 * counts.
	 */
	private void checkClearMapping(AppSyncSource source,
			boolean isManual, SyncDataNum sd) {
		// /<3>、重要：清理Group/contact mapping； 特别地，Group单独同步的情况要清理两个mapping：group mapping和contact
		// mapping
		// 本地、服务包端数据量为0，不可信。
		if (source.getSyncSource().getName().equals("cgroup")) {
			AppSyncSource contactSource = AndroidAppSyncSourceManager
					.getInstance(SyncApplication.getContext()).getSource(
							"contacts");
			
			if (contactSource.getConfig().getSlowSyncStatus() == 128L
					&& !isManual) {
				if (source.getConfig().getSlowSyncStatus() != 128L
						&& contactSource.getConfig().getSlowSyncStatus() == 128L) {

					Log.info(
									TAG,
									"contact slowsyncstatus is 128"
											+ "group slowsyncstatus is "
											+ source.getConfig()
													.getSlowSyncStatus()
											+ ", so clear cgroup mapping and contacts mapping");

					clearMappingData(source);
					clearMappingData(contactSource);

				} else if (sd.serverDataNum == 0 || sd.clientDataNum == 0
						|| isManual) {

					// 清理group mapping和contact mapping
					clearMappingData(source);
					clearMappingData(contactSource);
					
					Log.info("SyncManagerChooser", "clearMappingData reason is: " 
							+ " sd.serverDataNum : " + sd.serverDataNum
							+ " sd.clientDataNum : " + sd.clientDataNum
							+ " sd.clientResult: " + sd.clientResult
							+ " sd.serverResult: " + sd.serverResult
							+ " chooserFromUserConfig : " + isManual);
				}
				
			} else {
				Log.info(
						TAG,
						"contact slowsyncstatus is "
								+ contactSource.getConfig()
										.getSlowSyncStatus()
								+ "chooserFromUserConfig is "
								+ isManual
								+ ", so clear cgroup mapping firstly to avoid cgroup fast sync and contact slow sync");
				// 此处目的，保证group和contact同步步调一致
				clearMappingData(source);
				clearMappingData(contactSource);
			}
		}
	}

	private SyncDataNum getSyncDataNum(AppSyncSource source) {
		SyncDataNumBuilder sb = new SyncDataNumBuilder(
				"SyncManagerChooser, getSyncDataNum");
		return sb.create(source, null);
	}

	/**
	 * A status-reset failure is only logged. A mapping-delete failure is tolerated only when its
	 * message contains "no such table"; otherwise it becomes SyncException 400, which skips the
	 * slow-sync reset and propagates out of chooser.
	 */
	private void clearMappingData(AppSyncSource source) {
		if (source == null) {
			Log.error(TAG, "clearMappingData error");
			return;
		}
		
		Log.info(TAG, "clearMappingData called sourceName is: " + source.getSyncSource().getName());

		try {
			// 先清理客户端slowsyncStatus之类的信息
			if (source.getSyncSource().getName().equals("contacts")) {
				SyncStatus status = new SyncStatus(SyncApplication.getContext(),
						source.getSyncSource().getName());
				status.reset();
			}

		} catch (Exception e) {
			Log.error(TAG, "delete syncstatus", e);
		}

		// 再清理mapping信息
		try {
			source.getSyncSource().deleteMappings();
		} catch (Exception e) {
			if (e != null && e.getMessage() != null && e.getMessage().contains("no such table")) {
				Log.info("SyncManagerChooser", "del mapmping" + e.getMessage());
			} else {
				throw new SyncException(400, "del mapmping error!");
			}
		}
		
        ConfigureUtil.getInstance().resetSlowSync(SyncApplication.getContext(),source.getSyncSource().getName());
	}
}
