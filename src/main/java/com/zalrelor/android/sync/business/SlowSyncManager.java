/*
 * Chooses and runs the command that performs a contacts or contact-group slow sync. createSyncCmd
 * must be called before sync(). It gathers client and server item counts through getStrategyCount,
 * then picks a C2SCmd, S2CCmd or TwoWayCmd and stores it in mCmd. The choice comes either from
 * those counts (getCmdByCount) or from the strategy saved in the "userconfig" preferences
 * (getCmdByUserChooser). Each path also writes the chosen strategy code into the shared init
 * response bean, which is passed to the command's constructor. sync() only runs mCmd, and cancel()
 * stops and drops it, so a sync after cancel needs a fresh createSyncCmd.
 */
package com.zalrelor.android.sync.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.bean.InitResponseBean;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncListener;
import com.gallavio.sync.SyncManagerI;
import com.gallavio.sync.SyncSource;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.pim.cgroup.ContactGroupSyncSource;
import com.gallavio.sync.source.pim.contact.ContactSyncSource;
import com.gallavio.syncml.spds.SyncConfig;

import java.util.HashMap;
import java.util.Map;

public class SlowSyncManager implements SyncManagerI {
	private final static String TAG = "SlowSyncManager";
	private boolean isPacketTrans = false; // 数据是否打包发送
	/**
	 * Init bean shared with every command built here; its syncInfo.syncStrategy and clientCount
	 * are overwritten during selection, and its serverCount and cgroupServerCount feed the count
	 * logic.
	 */
	private InitResponseBean mInitResposeBean;
	private HttpTransport mHttpTransport;
	/**
	 * Command chosen by createSyncCmd; null until then and again after cancel(), in which case
	 * sync() throws 400.
	 */
	private Cmd mCmd;
	private SyncConfig mConfig;

	public SlowSyncManager(InitResponseBean initBean,
			HttpTransport httpTransport, SyncConfig config) {
		this.mInitResposeBean = initBean;
		this.mHttpTransport = httpTransport;
		this.mConfig = config;
	}

	/**
	 * isC2SCmcc takes precedence: it only writes strategy 602 into the bean, without computing
	 * counts or assigning mCmd. Otherwise, with isForceComp the saved user strategy decides and a
	 * missing one throws 400; without it the counts decide.
	 */
	public void createSyncCmd(SyncSource source, boolean isForceComp,
			boolean isC2SCmcc) {// isForceComp: 是否手动选择了同步策略
		if (isC2SCmcc) {
			Log.info(TAG, "C2SCgroupContactCmd create!");
			mInitResposeBean.syncInfo.syncStrategy = "602";
		} else {
			// Index 0 is the client count, 1 the server count and 2 the status flag, where 1
			// forces a two-way command in getCmdByCount.
			Integer[] intCounts = getStrategyCount(source);
			int clientCount = intCounts[0];
			int serverCount = intCounts[1];
			int status = intCounts[2];
			if (isForceComp) {
				// Null here means no strategy is saved; an unknown saved code throws inside the
				// call instead.
				mCmd = getCmdByUserChooser(source.getConfig().getContext(),
						source.getName());
				if (mCmd == null) {
					Log.error(TAG, "can not getCmd! source is : "
							+ source.getName());
					throw new SyncException(400,
							"can not createCmd! source is : "
									+ source.getName());
				}

			} else {
				mCmd = getCmdByCount(source.getConfig().getContext(),
						source.getName(), clientCount, serverCount, status);
				if (mCmd == null) {
					if (showChooser(source.getConfig().getContext(),
							source.getName(), clientCount, serverCount)) {
						Lock.lock("sync");
						String words = Lock.get("sync_key");
						if (words != null && !words.equals("")
								&& words.equals("cancel")) {
							Log.error(TAG,
									"user select cancel in syncModeActivity");
							throw new SyncException(5, "SlowSyncManager sync got cancelled");
						}
						mCmd = getCmdByCount(source.getConfig().getContext(),
								source.getName(), clientCount, serverCount,
								status);
						if (mCmd == null) {
							Log.error(TAG, "can not getCmd! source is : "
									+ source.getName() + " clientCount is:  "
									+ clientCount + " serverCount is: "
									+ serverCount);
							throw new SyncException(400,
									"can not createCmd! source is : "
											+ source.getName()
											+ " clientCount is:  " + clientCount
											+ " serverCount is: " + serverCount);
						}
					} else {
						// no ui exexute on silence. - >normal 2way sync background.
						UserConfigurePreferences sp = new UserConfigurePreferences(
								source.getConfig().getContext(), "userconfig");
						sp.putString("sync_strategy_contacts", "332");
						mCmd = getCmdByUserChooser(source.getConfig()
								.getContext(), source.getName());
						if (mCmd == null) {
							Log.error(TAG, "can not getCmd!!!! source is : "
									+ source.getName());
							throw new SyncException(400,
									"can not createCmd! source is : "
											+ source.getName());
						}
					}
				}
			}
		}
	}

	/**
	 * Starts a background thread that launches SyncModeActivity as a new task, passing both counts
	 * and forceSync=false, with "cgroup" sent as "contacts". Returns false when the class cannot
	 * be resolved or an exception is thrown before the thread starts; failures inside the thread
	 * are not seen here, so true only means the launch was attempted.
	 */
	private boolean showChooser(final Context context, final String sourceName,
			final int clientCount, final int serverCount) {
		try {
			final Class<?> syncModeActivity = CDataDefine
					.getClassByName("com.zalrelor.android.sync.view.SyncModeActivity");
			if (syncModeActivity == null) {
				return false;
			}
			new Thread(new Runnable() {
				public void run() {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					final Bundle bundle = new Bundle();
					String type = sourceName;
					if (sourceName.equals("cgroup")) {
						type = "contacts";
					}
					if (syncModeActivity != null) {
						bundle.putString("sourceName", type);
						bundle.putInt("clientCount", clientCount);
						bundle.putInt("serverCount", serverCount);
						bundle.putBoolean("forceSync", false);
						intent.putExtras(bundle);
						intent.setClass(context, syncModeActivity);
						context.startActivity(intent);
					}
				}
			}).start();
					 
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public void sync(SyncSource source) throws SyncException {
		sync(source, source.getSyncMode(), false);
	}

	@Override
	public void sync(SyncSource source, boolean forceTwoWaySync) throws SyncException {
		sync(source, source.getSyncMode(), forceTwoWaySync);
	}

	@Override
	public void sync(SyncSource source, int syncMode) throws SyncException {
		sync(source, syncMode, false);
	}

	/**
	 * syncMode and forceTwoWaySync are not consulted; the command chosen in createSyncCmd alone
	 * decides the sync, and the three overloads above all end here.
	 */
	@Override
	public void sync(SyncSource source, int syncMode, boolean forceTwoWaySync)
			throws SyncException {
		if (mCmd == null) {
			Log.error(TAG, "mCmd is null! source is : " + source.getName());
			throw new SyncException(400,
					"mCmd is null! source is : " + source.getName());
		} else {
			mCmd.exe(source);
		}

	}

	/**
	 * Clearing mCmd makes a later sync() fail with 400 until createSyncCmd runs again.
	 */
	@Override
	public void cancel() {
		if (mCmd != null) {
			mCmd.cancel();
			mCmd = null;
		}
	}

	/**
	 * Both branches read the same "sync_strategy_contacts" key, so cgroup and contacts share one
	 * saved choice. The value is written to the bean before it is checked, so an unknown code
	 * throws and also stays in syncStrategy. Example: a saved "322" sets syncStrategy to "322" and
	 * returns an S2CCmd.
	 */
	private Cmd getCmdByUserChooser(Context context, String sourceName) {
		String syncSence;
		UserConfigurePreferences sp = new UserConfigurePreferences(context, "userconfig");
		if (sourceName.equals("cgroup")) {
			syncSence = sp.getString("sync_strategy_contacts", "");

		} else {
			syncSence = sp.getString("sync_strategy_contacts", "");
		}
		// An empty choice returns null and leaves the bean's strategy unchanged.
		if (syncSence == null || syncSence.equals("")) {
			Log.info(TAG, "not set syncStrategy");
			return null;
		} else {
			mInitResposeBean.syncInfo.syncStrategy = syncSence;
		}

		Cmd cmd = null;
		if (syncSence.equals("312")) {
			cmd = new C2SCmd(mHttpTransport, mInitResposeBean, mConfig);
		} else if (syncSence.equals("322")) {
			cmd = new S2CCmd(mHttpTransport, mInitResposeBean, mConfig);
		} else if (syncSence.equals("332")) {
			cmd = new TwoWayCmd(mHttpTransport, mInitResposeBean, mConfig);
		} else {
			Log.error(TAG, "sync sence unkown sence is: " + syncSence);
			throw new SyncException(SyncListener.SCENE_UNKOWN_ERROR, "sync sence unkown sence is: " + syncSence);
		}
		return cmd;
	}

	/**
	 * Maps counts to a command, writing the strategy code first. Client only (5, 0) gives 102 and
	 * C2SCmd; server only (0, 5) gives 202 and S2CCmd; both empty (0, 0) also gives 102 and
	 * C2SCmd. Any negative count throws SLOW_SYNC_COUNT_ERROR. Every branch either assigns a
	 * command or throws.
	 */
	private Cmd getCmdByCount(Context context, String sourceName,
			int clientCount, int serverCount, int status) {
		Cmd cmd = null;
		if (clientCount > 0 && serverCount == 0) {
			mInitResposeBean.syncInfo.syncStrategy = String
					.valueOf("102");
			cmd = new C2SCmd(mHttpTransport, mInitResposeBean, mConfig);
		} else if (clientCount == 0 && serverCount > 0) {
			mInitResposeBean.syncInfo.syncStrategy = String
					.valueOf("202");
			cmd = new S2CCmd(mHttpTransport, mInitResposeBean, mConfig);
		} else if (clientCount > 0 && serverCount > 0) {
			// When both sides have data, status 1 from getStrategyCount forces 332 and TwoWayCmd
			// without reading preferences.
			if (status == 1) {
				mInitResposeBean.syncInfo.syncStrategy = "332";
				cmd = new TwoWayCmd(mHttpTransport, mInitResposeBean, mConfig); // for startsync forcecomp
			} else {
				String syncSence;
				UserConfigurePreferences sp = new UserConfigurePreferences(context, "userconfig");
				if (sourceName.equals("cgroup")) {
					 syncSence = sp.getString( 
								"sync_strategy_contacts", "");
				} else {
					syncSence = sp.getString( 
								"sync_strategy_contacts", "");
				}
		 
				// The saved code is stored first. An empty one is then replaced by 332, so syncs
				// with data on both sides default to TwoWayCmd. An unrecognised code throws
				// SCENE_UNKOWN_ERROR.
				mInitResposeBean.syncInfo.syncStrategy = syncSence;
				if (syncSence == null || syncSence.equals("")) {
					Log.info(TAG, "not set syncStrategy, clientCount is : "
							+ clientCount + " serverCount is : " + serverCount);
					mInitResposeBean.syncInfo.syncStrategy = "332";
					cmd = new TwoWayCmd(mHttpTransport, mInitResposeBean, mConfig);
				} else {
					if (syncSence.equals("312")) {
						cmd = new C2SCmd(mHttpTransport, mInitResposeBean,
								mConfig);
					} else if (syncSence.equals("322")) {
						cmd = new S2CCmd(mHttpTransport, mInitResposeBean,
								mConfig);
					} else if (syncSence.equals("332")) {
						cmd = new TwoWayCmd(mHttpTransport, mInitResposeBean,
								mConfig);
					} else {
						Log.error(TAG, "sync sence unkown sence is: "
								+ syncSence);
						throw new SyncException(SyncListener.SCENE_UNKOWN_ERROR, "sync sence unkown sence is: "
								+ syncSence);
					}
				}

			}

		} else if (clientCount == 0 && serverCount == 0) {
			mInitResposeBean.syncInfo.syncStrategy = String
					.valueOf("102");
			cmd = new C2SCmd(mHttpTransport, mInitResposeBean, mConfig);
		} else {
			Log.error(TAG,
					"sync not started because client is not satisfied: clientCount is: "
							+ clientCount + " serverCount " + serverCount);
			throw new SyncException(SyncListener.SLOW_SYNC_COUNT_ERROR,
					"sync not started because client is not satisfied: clientCount is: "
							+ clientCount + " serverCount " + serverCount);

		}

		return cmd;
	}

	/**
	 * Returns {clientCount, serverCount, status}. For cgroup it first pairs the local contacts
	 * count with the bean's cgroupServerCount and uses them with status 0 if both are non-zero.
	 * Otherwise it falls back to the local group count and the bean's serverCount, setting status
	 * 1 when both are positive and otherwise saving that pair under the cgoup_* preference keys.
	 * Any other source name throws GET_SOURCE_COUNT_ERROR.
	 */
	private Integer[] getStrategyCount(SyncSource source)  {
		int clientCount = 0;
		int serverCount = 0;
		int status = 0;
		if (source.getName().equals("cgroup")) {
			clientCount = getClientDataCount("contacts", source.getConfig()
					.getContext());
			serverCount = mInitResposeBean.cgroupServerCount;

			// Stores the group source's own count in the bean whichever branch follows.
			mInitResposeBean.clientCount = getClientDataCount(source, source
					.getConfig().getContext());

			if (clientCount != 0 && serverCount != 0) {
				status = 0;
			} else {
				clientCount = mInitResposeBean.clientCount;
				serverCount = mInitResposeBean.serverCount;
				if (clientCount > 0 && serverCount > 0) {
					status = 1;// 表示需要强制双向
				} else {
					UserConfigurePreferences sp = new UserConfigurePreferences(source
							.getConfig().getContext(), "userconfig");
					Map<String, Integer> map = new HashMap<String, Integer>();
					// These keys are read back by the contacts branch below when its own counts
					// are both zero.
					map.put("cgoup_clientCount", clientCount);
					map.put("cgoup_serverCount", serverCount);
					sp.putAll(map);
					status = 0;
				}

			}

		} else if (source.getName().equals("contacts")) {
			mInitResposeBean.clientCount = getClientDataCount(source, source
					.getConfig().getContext());
			clientCount = mInitResposeBean.clientCount;
			serverCount = mInitResposeBean.serverCount;
			// Example: contacts counts 0 locally and serverCount is 0, but a cgroup pass saved 4
			// and 0; the counts become 4 and 0, which getCmdByCount turns into 102 and C2SCmd.
			if (clientCount == 0 && serverCount == 0) {
				UserConfigurePreferences sp = new UserConfigurePreferences(source
						.getConfig().getContext(), "userconfig");
				clientCount = sp.getInt("cgoup_clientCount", 0);
				serverCount = sp.getInt("cgoup_serverCount", 0);
				status = 0;
			} else {
				status = 0;
			}
		} else {
			throw new SyncException(SyncListener.GET_SOURCE_COUNT_ERROR,
					"getStrategyCount source unkown sourceName : "
							+ source.getName());
		}
		Log.error(TAG, "getStrategyCount: clientCount: " + clientCount
				+ " serverCount: " + serverCount + "isForcecomp" + status);
		return new Integer[] { clientCount, serverCount, status };
	}

	/**
	 * 获取客户端联系人的数目
	 */
	private int getClientDataCount(String sourceName, Context context) {
		int clientCount = 0;

		// Looks the source up by name through AndroidAppSyncSourceManager, so the cgroup path can
		// count the contacts source rather than the one being synced. Only contact and
		// contact-group sources are counted; anything else throws GET_SOURCE_COUNT_ERROR.
		SyncSource source = AndroidAppSyncSourceManager
				.getInstance(context).getSource(sourceName).getSyncSource();
		if (source instanceof ContactSyncSource) {
			clientCount = ((ContactSyncSource) source).getAllItemsCount();

		} else if (source instanceof ContactGroupSyncSource) {
			clientCount = ((ContactGroupSyncSource) source).getAllItemsCount();
		} else {
			throw new SyncException(SyncListener.GET_SOURCE_COUNT_ERROR,
					"getClientContactCount source unkown sourceName : "
							+ sourceName);
		}

		return clientCount;
	}

	/**
	 * Same counting as the name-based overload, applied to the given source directly.
	 */
	private int getClientDataCount(SyncSource source, Context context){
		int clientCount = 0; 	 
	 
		if (source instanceof ContactSyncSource) {
			clientCount = ((ContactSyncSource) source).getAllItemsCount();
		} else if (source instanceof ContactGroupSyncSource) {
			clientCount = ((ContactGroupSyncSource) source).getAllItemsCount();
		} else {
			throw new SyncException(SyncListener.GET_SOURCE_COUNT_ERROR,
					"getClientContactCount source unkown sourceName : "
							+ source.getName());
		} 
		return clientCount;
	}
}
