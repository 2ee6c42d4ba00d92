/*
 * Adapts the device call log to the sync engine. beginSync picks a manager from a database check,
 * and in restore modes it snapshots the local call log for duplicate detection, then broadcasts
 * that sync has started. applyChanges routes each incoming item to addItem, updateItem or
 * deleteItem, which queue work in crecordManager; it then commits and pairs the returned keys with
 * the new items in order. endSync and syncFailed release the manager's buffers and addHashMap and
 * broadcast the end. beginSync must run before applyChanges, because it replaces crecordManager
 * and fills list.
 */
package com.gallavio.sync.source.pim.crecord;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.dao.configration.DbUtil;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.pim.PIMSyncSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CrecordSyncSource extends PIMSyncSource<Crecord> {

	// ------------------------------------------------------------- Private data

	private static final String TAG_LOG = "CrecordSyncSource";

	/**
	 * Snapshot of local call log rows (id, number, date) taken in beginSync for modes 205 and 204;
	 * null in other modes, which turns off the duplicate check in addItem.
	 */
	private ArrayList<CrecordData> list = null;

	// ------------------------------------------------------------ Protected data
	protected CrecordManager crecordManager = null;

	// 标志是否为恢复操作
	private boolean isRecoverFlag = false;

	/**
	 * For each incoming record that matches a local row, maps that row's CallKey string to the
	 * incoming private mode as text; cleared and nulled when a sync ends or fails, and recreated
	 * lazily by addItem.
	 */
	private HashMap<String, String> addHashMap = new HashMap<String, String>();

	public CrecordSyncSource(SourceConfig cfg,
			ChangesTracker                               syncListener,
			Context                         context,
			Configuration configuration,AppSyncSource appSyncSource) {
		
		// The manager handed to the superclass here is replaced in beginSync by whichever manager
		// the database check selects.
		super(cfg, syncListener, context,configuration, appSyncSource, new CrecordManager(context));
	}

	// ------------------------------------------------------- SyncSource Methods

	@Override
	public void applyChanges(Vector items) throws SyncException {

		if (Log.isLoggable(4)) {
			Log.trace(TAG_LOG, "applyChanges" + items);
		}

		// Opens one transaction so every add, update and delete in the loop is buffered and
		// applied by the single commit below.
		crecordManager.beginTransaction();

		for (int i = 0; i < items.size(); ++i) {
			// Checked before each item, so a cancellation is noticed between items rather than
			// only after the whole batch.
			cancelIfNeeded();
			SyncItem item = (SyncItem) items.elementAt(i);

			if (item.getState() == SyncItem.STATE_NEW) {
				try {
					  item.setSyncStatus(addItem(item));
				} catch (Exception e) {
					Log.error(TAG_LOG, "Cannot add item", e);
					// Status 1 marks a failed item; addItem and updateItem return 0 on success.
					item.setSyncStatus(1);
				}

			} else if (item.getState() == SyncItem.STATE_UPDATED) {
				try {
					 
					item.setSyncStatus(updateItem(item));
				} catch (Exception e) {
					Log.error(TAG_LOG, "Cannot update item", e);
					item.setSyncStatus(1);
				}
			} else { 
				// delete operation

				try {
					// Any state other than new or updated is treated as a delete of the item's
					// key.
					item.setSyncStatus(deleteItem(item.getKey()));
				} catch (Exception e) {
					Log.error(TAG_LOG, "Cannot delete item", e);
					item.setSyncStatus(1);
				}
			}
		}

		// Now commit the changes
		try {
			// Commit yields one key per queued new item, in queue order; addItem queues an empty
			// string for records it did not insert.
			Vector keys = crecordManager.commit();

			if (keys == null || keys.size() <= 0) {
				// No items were added...
				return;
			}

			// keys is a vector of item.getKey() for all the items added. In
			// case
			// of update or delete the key is an empty string. We need to update
			// the status only for the newly created items.
			List<SyncItem> newItems = new ArrayList<SyncItem>();

			// i walks every item, while j advances only for accepted new items, so keys line up
			// with them. Example: items [new ok, updated, new failed, new ok] with keys ["12", ""]
			// give the first item key "12", skip the failed one, and mark the last with status 0
			// and no new key.
			for (int i = 0, j = 0; i < items.size(); ++i) {
				SyncItem crecordItem = (SyncItem) items.elementAt(i);

				if (crecordItem.getSyncStatus() == 1) {
					// This item was not added to the database. We don't have
					// to
					// set the sync status
					continue;
				}

				if (crecordItem.getState() == SyncItem.STATE_NEW) {
					String newKey = null;
					if (keys != null) {
						// More accepted new items than keys means the two lists disagree; this
						// exception is caught below and surfaces as "Cannot commit changes".
						if (j >= keys.size()) {
							Log.error(TAG_LOG,
									"Items mismatch while setting crecord keys");
							throw new SyncException(400,
									"Items mismatch");
						}

						newKey = (String) keys.elementAt(j);

						// An empty key means nothing was inserted (a duplicate or a skipped type),
						// so the item counts as a success and keeps its server key.
						if (newKey.length() == 0) {
							crecordItem.setSyncStatus(0);
							// Try to get next entry.
							++j;
							continue;
						}

						++j;
					}else {
						
						newKey = crecordItem.getKey();
					}
					
					// Replaces the server's key with the local key returned by the commit.
					crecordItem.setKey(newKey);
				}
				newItems.add(crecordItem);
			}

		} catch (Exception e) {
			// Any commit or key-matching failure, including the mismatch above, is reported as a
			// single SyncException with code 400.
			Log.error(TAG_LOG, "Cannot commit all changes", e);
			throw new SyncException(400,
					"Cannot commit changes");
		}

	}

	/**
	 * Build the temporary list of local calllog data
	 */
	@Override
	public void beginSync(int syncMode,boolean isFirstSync) throws SyncException {
		// Chooses the manager from DbUtil.isHasCallsStatId; when OldCrecordManager is chosen,
		// addItem skips certain call types.
		if (DbUtil.isHasCallsStatId(context)) {
			crecordManager = new CrecordManager(context);
		} else {
			crecordManager = new OldCrecordManager(context);
		}

		super.beginSync(syncMode, isFirstSync);

		// Notify that the calllog sync begins
		beginSyncCalllogAction() ;

		// 205: refresh from server, 204: one way from server
		if (syncMode == 205
				|| syncMode == 204) {
			// Reads the whole local call log so addItem can detect records that already exist;
			// isRecoverFlag also makes endSync send the change broadcast.
			list = getLocalCrecordData();
			isRecoverFlag = true;

		} else {
			list = null;
			isRecoverFlag = false;
		}

	}

	/**
	 * Release the temporary sync data
	 */
	@Override
	public void endSync() throws SyncException {
		// release memory of crecordManager
		if (crecordManager != null && crecordManager.ops != null) {
			// Drops the manager's buffered operations and index; beginSync builds a fresh manager
			// for the next sync.
			crecordManager.ops.clear();
			crecordManager.ops = null;
		}
		if (crecordManager != null && crecordManager.crecordIdx != null) {
			crecordManager.crecordIdx.clear();
			crecordManager.crecordIdx = null;
		}

		if (addHashMap != null) {
			addHashMap.clear();
			addHashMap = null;
		}

		// Sends the change broadcast only after a restore-mode sync, and only on API level 14 or
		// higher.
		if (context != null && isRecoverFlag
				&& android.os.Build.VERSION.SDK_INT >= 14) {
			Intent intent = new Intent(
					"com.zenlalio.android.callsstat.changed");
			context.sendBroadcast(intent);
		}
		endSyncCalllogAction();

		// The call log end action runs before the superclass ends the sync.
		super.endSync();

	}

	/**
	 * Begin to do sync calllog action
	 */
	public void beginSyncCalllogAction(){
		if (context != null){
			Intent intent = new Intent("com.android.coolwind.action.CALLLOG_SYNC_STRAT");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * End up to do sync calllog action
	 */
	public void endSyncCalllogAction() {
		if (context != null) {
			// Resets the "android.sync.status" system setting to "0" before broadcasting the end
			// action.
			android.provider.Settings.System.putString(
					context.getContentResolver(), "android.sync.status", "0");
			Intent intent = new Intent("com.android.coolwind.action.CALLLOG_SYNC_END");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * This override, like the empty ones that follow, does nothing for call records.
	 */
	@Override
	public void insertMapping(Map<String, String> mapping) {

	}

	@Override
	public void deleteAll() throws IOException {

	}

	@Override
	public void deleteMappings() throws IOException {

	}

	@Override
	public String getC2SMapping(SlowSyncReport report) {
		// Always returns null.
		return null;
	}

	@Override
	public String createDataFile(int threadId, String type) {
		// Always returns null.
		return null;
	}

	/**
	 * Returns 0 when the record was queued or recognised as a duplicate, and 1 when it was
	 * rejected or parsing failed.
	 */
	@Override
	public int addItem(SyncItem syncItem) {
		Log.info(TAG_LOG, "New item " + syncItem.getKey()
				+ "crecord from server.");

		int ret = 0;
		byte[] syncData = syncItem.getContent();

		// 203: refresh from client, 202: one way from client
		if (syncMode != 203
				&& syncMode != 202) {

			try {
				// addHashMap is nulled at the end of each sync, so it is recreated here on first
				// use.
				if (addHashMap == null) {
					addHashMap = new HashMap<String, String>();
				}

				Crecord crecord = new Crecord();
				crecord.setXml(syncData);

				CallKey ck = new CallKey();
				boolean isCrecordDuplicate = false;

				// Linear search for a local row with the same number and date, compared ignoring
				// case; the first match wins. A record without a number or begin time throws here
				// and is reported as 1.
				if (list != null) {
					String number = crecord.getNumber();
					String begintime = crecord.getBeginTime();
					int size = list.size();
					for (int i = 0; i < size; i++) {
						if (number.equalsIgnoreCase(list.get(i).number)
								&& begintime.equalsIgnoreCase(list.get(i).date)) {
							ck.date = list.get(i).date;
							ck.id = list.get(i).id;
							// Keyed by the CallKey built from the matched local row's date and id,
							// not by anything from the incoming record.
							addHashMap.put(ck.toString(), crecord
									.getPrivateMode()
									+ "");

							isCrecordDuplicate = true;
							break;
						}
					}
				}

				/**
				 * If current record already exists, ignore it (use the existing
				 * one). Else, add it onto the DB.
				 */
				if (!isCrecordDuplicate) {
					// With OldCrecordManager, records whose type is 5, 4 or 10 are not inserted;
					// an empty placeholder key is queued so the commit's key list stays aligned
					// with the accepted new items.
					if (crecordManager instanceof OldCrecordManager) {

		                if (5 == crecord.getTelType() || 4 == crecord.getTelType() || 10 == crecord.getTelType()){
		                	crecordManager.newKeys.addElement("");
		                }else {
		                	crecordManager.add(crecord);
		                }
					} else {
						crecordManager.add(crecord);
					}
				} else {
					// A duplicate also queues an empty key, which applyChanges treats as success
					// without a new local key.
					crecordManager.newKeys.addElement("");
				}
			} catch (Throwable t) {
				Log.error(TAG_LOG, "Cannot save crecord", t);
				ret = 1;
			}
		} else {
			// Modes 203 and 202 reject incoming adds with status 1.
			Log.error(TAG_LOG,
					"Server is trying to update calllog items for a one way sync! ");
			ret = 1;
		}

		return ret;
	}

	@Override
	public void slowSyncEnd() throws SyncException {

	}

	@Override
	public void insertData(int threadId, String type, List<String> waitingList,
			int waitingListSize, String tableName, SlowSyncReport slowSyncReport) {

	}

	@Override
	public void updateData(int threadId, String type, List<String> waitingList,
			int waitingListSize, String tableName, SlowSyncReport slowSyncReport) {

	}

	@Override
	public int updateItem(SyncItem syncItem) {
		// Starts as failure and becomes 0 only after the update is queued; the change reaches the
		// database at applyChanges' commit.
		int ret = 1;
		Log.info(TAG_LOG, "Updated item " + syncItem.getKey() + " from server.");

		if (syncMode != 203
				&& syncMode != 202) {
			try {
				Crecord crecord = new Crecord();
				crecord.setXml(syncItem.getContent());

				crecordManager.update(syncItem.getKey(), crecord);
				ret = 0;

			} catch (Throwable t) {
				Log.error(TAG_LOG, "Cannot update crecord", t);
				ret = 1;
			}
		} else {
			Log.error(
					TAG_LOG,
					"Server is trying to update items for a one way sync! (syncMode: "
							+ syncMode + ")");

			ret = 1;
		}

		return ret;
	}

	@Override
	protected SyncItem getItemContent(SyncItem syncItem) throws SyncException {

		SyncItem ret;

		try {
			// Copies the item, then replaces its content with the stored record serialised as XML.
			ret = new SyncItem(syncItem);

			// A load or serialization failure is logged and raises 400, as does a failure to copy
			// the item.
			try {
				Crecord crecord = crecordManager.load(syncItem.getKey());

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				crecord.toXml(stream);
				ret.setContent(stream.toByteArray());

				stream.flush();
				stream.close();
			} catch (Exception e) {
				Log.error(TAG_LOG, "Cannot  load crecord sync", e);
				throw e;
			}

		} catch (Throwable t) {

			Log.error(TAG_LOG,
					"Cannot get crecord content for " + syncItem.getKey(), t);
			throw new SyncException(400,
					"Cannot get crecord content");
		}

		return ret;
	}

	@Override
	public int getAllItemsCount() {
		int count = 0;
		try {
			// An IOException is printed and the count falls back to 0.
			count = crecordManager.getAllCount();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public Enumeration getAllItemsKeys() throws SyncException {

		try {
			// Returns the manager's key enumeration directly; an IOException becomes a
			// SyncException with code 400.
			return crecordManager.getAllKeys();

		} catch (IOException e) {
			Log.error(TAG_LOG, "Cannot get all keys", e);
			throw new SyncException(400,
					"Cannot get all keys");
		}
	}

	/**
	 * Called by the sync engine if the sync fails
	 * 
	 * @throws SyncException
	 */
	@Override
	public void syncFailed() throws SyncException {
		// Same cleanup and broadcasts as endSync, except that the superclass endSync is not
		// called.
		if (crecordManager != null && crecordManager.ops != null) {
			crecordManager.ops.clear();
			crecordManager.ops = null;
		}
		if (crecordManager != null && crecordManager.crecordIdx != null) {
			crecordManager.crecordIdx.clear();
			crecordManager.crecordIdx = null;
		}

		if (addHashMap != null) {
			addHashMap.clear();
			addHashMap = null;
		}

		if (context != null && isRecoverFlag
				&& android.os.Build.VERSION.SDK_INT >= 14) {
			Intent intent = new Intent(
					"com.zenlalio.android.callsstat.changed");
			context.sendBroadcast(intent);
		}

		endSyncCalllogAction();
	}

	public ArrayList<CrecordData> getLocalCrecordData() {

		ArrayList<CrecordData> crecordDataList = new ArrayList<CrecordData>();
		// Queries every call log row in ascending _id order with all columns; a null cursor yields
		// an empty list.
		Cursor fcursor = resolver.query(CallLog.Calls.CONTENT_URI, null, null,
				null, "_id asc");
		if (fcursor != null) {
			try {
				if (fcursor.moveToFirst()) {
					do {

						CrecordData cdata = new CrecordData();

						// getColumnIndexOrThrow throws if the provider lacks the column, which
						// aborts the snapshot.
						cdata.id = fcursor.getString(fcursor
								.getColumnIndexOrThrow(CallLog.Calls._ID));
						cdata.number = fcursor.getString(fcursor
								.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
						cdata.date = fcursor.getString(fcursor
								.getColumnIndexOrThrow(CallLog.Calls.DATE));
						crecordDataList.add(cdata);

					} while (fcursor.moveToNext());
				}
			} finally {
				if (fcursor != null) {
					fcursor.close();
				}
			}

		}

		return crecordDataList;
	}

	/**
	 * Holds one call log row as raw strings; date is compared against the incoming record's begin
	 * time.
	 */
	public class CrecordData {

		public String id = "";

		public String number = "";

		public String date = "";
	}
}
