package com.gallavio.android.source.pim.crecord;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;
import android.provider.Settings;

import com.zalrelor.android.sync.business.SlowSyncReport;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.android.source.pim.PIMSyncSource;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.source.AppSyncSource;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.client.ChangesTracker;
import com.gallavio.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Sync source for call records. Server adds and updates are applied through crecordManager, and
 * the call log app is told by broadcasts when a sync starts and ends.
 */
public class CrecordSyncSource extends
		PIMSyncSource<Crecord> {
	
	private static final String TAG_LOG = "CrecordSyncSource";
	
	private ArrayList<CrecordData> list = null;
	
	protected CrecordManager crecordManager = null;
	
	private boolean is_Recover_Flag = false;
	private HashMap<String, String> addHashMap = new HashMap<String, String>();

	/**
	 * The field crecordManager here stays null until beginSync assigns it, so the methods that use
	 * it rely on beginSync having run.
	 */
	public CrecordSyncSource(SourceConfig sourceConfig,
			ChangesTracker changesTracker, Context context,
			Configuration conf, AppSyncSource appSource) {

		super(sourceConfig, changesTracker, context, conf, appSource, new CrecordManager(context));
	}

	/**
	 * Applies one batch of server changes. A failing item gets status 1 and the loop goes on with
	 * the rest. Only the commit step can make the whole call throw.
	 */
	@Override
	public void applyChanges(Vector items) throws SyncException {

		if ( Log.isLoggable(4) ) {
            Log.trace(TAG_LOG, "applyChanges" + items);
        }
		
		// Adds, updates and deletes below are queued by the manager and written at commit.
		crecordManager.beginTransaction();

		for (int i = 0 ; i < items.size(); ++i) {
			
			// Checked once per item, so a cancel takes effect before the next item is applied.
			cancelIfNeeded();

			SyncItem curItem = (SyncItem)items.elementAt(i);
			if (curItem.getState() == 'N') {
				int newStatus = 0;

				try {
					newStatus = addItem(curItem);
					
				} catch (Exception e) {
					Log.error(TAG_LOG, "Cannot add item", e);

					newStatus = 1;					
				}	
				curItem.setSyncStatus(newStatus);
			} else if (curItem.getState() == 'U') {
				int newStatus = 0;

				try {
					newStatus = updateItem(curItem);
					
				} catch (Exception e) {
					Log.error(TAG_LOG, "Cannot update item", e);

					newStatus = 1;
				}
				curItem.setSyncStatus(newStatus);
			} else {
				// Any other state means the item has to be deleted
				int newStatus = 0;

				try {
					newStatus = deleteItem(curItem.getKey());
					
				} catch (Exception e) {
					Log.error(TAG_LOG, "Cannot delete item", e);
					newStatus = 1;
				}
				curItem.setSyncStatus(newStatus);
			}
		}

		try {
			
			// Keys are returned in the order the adds were queued. The "" placeholders that
			// addItem queues for records already present locally are included.
			Vector newCalllogKeys = crecordManager.commit();
			
			if (newCalllogKeys != null && newCalllogKeys.size() > 0) {

				int k = 0;
				
				ArrayList<SyncItem> itemList = new ArrayList<SyncItem>();

				for (int i = 0 ; i < items.size(); ++i) {				
					SyncItem curItem = (SyncItem)items.elementAt(i);
	 
					// Failed items are skipped without consuming a key. This assumes a failing add
					// queued no key.
					if (curItem.getSyncStatus() == 1) {
						// the item already failed, leave it as it is.
						continue;
					}
					if (curItem.getState() == 'N') {
						String key = null;
						if (newCalllogKeys != null) {
                            // More successful adds than keys throws. The throw is inside this try,
                            // so the catch below turns it into "Cannot commit changes".
                            if (k >= newCalllogKeys.size()) {
                                Log.error(TAG_LOG, "Items mismatch while setting crecord keys");
                                throw new SyncException(400, "Items mismatch");
                            }
                            key = (String)newCalllogKeys.elementAt(k);

                            // An empty key marks a record matched in addItem. The item counts as
                            // done and keeps the local id that addItem gave it.
                            if (key.length() == 0) {
                                // the calllog already exists locally and was not imported
                                curItem.setSyncStatus(0);
                                ++k;
                                continue;
                            }
                            ++k;
                        } else {
                            key = curItem.getKey();
                        }
						curItem.setKey(key);	
					
					}
				    itemList.add(curItem);						
				}

			}
		} catch (Exception e) {
			Log.error(TAG_LOG, "Cannot commit all changes", e);
			throw new SyncException(400,
					"Cannot commit changes");
		}
	}
	
	/**
	 * Begin a synchronization. Picks the crecord manager matching the device
	 * call log storage and, for the recover sync modes, loads the local call
	 * log so that records already present are not added twice.
	 * @throws SyncException if it happens an unrecoverable error
	 */
	@Override
	public void beginSync(int syncMode, boolean noc) throws SyncException {
		
		// The manager is rebuilt every sync. OldCrecordManager is used when
		// DbUtil.isHasCallsStatId reports false.
		if (DbUtil.isHasCallsStatId(context)) {
		    crecordManager = new CrecordManager(context);
        } else {
            crecordManager = new OldCrecordManager(context);
        }
		
		super.beginSync(syncMode, noc);
		
		beginSyncCalllogAction();
		
		// Modes 205 and 204 take a snapshot of the local call log so addItem can skip duplicates.
		// The flag also triggers the changed broadcast when the sync ends.
		if (syncMode == 205 || syncMode == 204) {
	        list=getLocalCrecordData();
	        is_Recover_Flag = true;
	    } else {
            is_Recover_Flag = false;
	    }
	}
	
	/**
	 * At the end of the synchronization this method is called to allow the
	 * source to perform operations at the end of the sync, such as releasing
	 * allocated resources.
	 * @throws SyncException if it happens an unrecoverable error
	 */
	@Override
	public void endSync() throws SyncException {
		
		// Per-sync state is released. syncFailed repeats the same cleanup.
		if (crecordManager != null && crecordManager.ops != null) {
			crecordManager.ops.clear();
			crecordManager.ops = null;
		}
		if (crecordManager != null && crecordManager.crecordIdx != null) {
			crecordManager.crecordIdx.clear();
			crecordManager.crecordIdx = null;
		}
		// Setting the map to null is fine, because addItem recreates it on first use.
		if (addHashMap != null) {
			addHashMap.clear();
			addHashMap = null;
		}
		
		// Sent only after a 205 or 204 sync, and only on API level 14 or higher.
		if (context != null && is_Recover_Flag && Build.VERSION.SDK_INT >= 14) {
		    Intent callIntent = new Intent("com.zenlalio.android.callsstat.changed");
	        context.sendBroadcast(callIntent);
		}
		
		endSyncCalllogAction();
		
		super.endSync();
	}
	
	/**
	 * Announces the start of a call log sync. Nothing is sent without a context.
	 */
	public void beginSyncCalllogAction() {
		if (context != null) {
			Intent intent = new Intent("com.android.coolwind.action.CALLLOG_SYNC_STRAT");
			this.context.sendBroadcast(intent);
		}
	}

	public void endSyncCalllogAction() {
		if (context != null) {
			// Resets the "android.sync.status" system setting to "0" before the end broadcast.
			Settings.System.putString(context.getContentResolver(),
					"android.sync.status", "0");
			Intent intent = new Intent("com.android.coolwind.action.CALLLOG_SYNC_END");
			this.context.sendBroadcast(intent);
		}
	}

	/**
	 * Adds the given item to the storage.
	 * 
	 * @param item
	 *            the item to be added
	 * @return 0 on success, 1 on error
	 * @see SyncItem
	 */
	@Override
	public int addItem(SyncItem item) {

		Log.info(TAG_LOG, "New item " + item.getKey() + "crecord from server.");
		byte[] content = item.getContent();
		int status = 0;
		// New items from the server are rejected in these one way sync modes
		if ((syncMode != 203) &&
	            syncMode != 202) {
		    try {
		        // Load from parser and insert into db
		        if (addHashMap == null) {
		            addHashMap = new HashMap<String, String>();
		        }
		        Crecord crecord = new Crecord();
		        crecord.setXml(content);

                // A server record matches a local one when number and begin time are equal,
                // ignoring case. The scan is linear over the snapshot for every added item.
                boolean isMatch = false;
                CallKey callKey = new CallKey();
                // The list is null outside the recover modes, so every item is then inserted.
                if (list!=null){
                    String number = crecord.getNumber();
                    String date = crecord.getBeginTime();
                    int listCount = list.size();
                    for (int i = 0; i < listCount; i++) {

                        // A record without a number or begin time throws here, and the item ends
                        // with status 1.
                        if (number.equalsIgnoreCase(list.get(i).number) && date.equalsIgnoreCase(list.get(i).date)) {

                            callKey.date = list.get(i).date;
                            callKey.id = list.get(i).id;
                            isMatch = true;
                            // Stores the private mode of the matched record under
                            // callKey.toString().
                            addHashMap.put(callKey.toString(),
                                    "" + crecord.getPrivateMode());
                            item.setKey(list.get(i).id);
                            break ;
                        }
                    }
                }

                // Records already present locally get an empty key instead of being inserted
                if (!isMatch){
                    crecordManager.add(crecord);
                } else {
                    // The placeholder keeps newKeys aligned one to one with the added items, which
                    // applyChanges depends on.
                    crecordManager.newKeys.addElement("");
                }
		    } catch (Throwable t) {
		        Log.error(TAG_LOG, "Cannot save crecord", t);
		        status = 1;
		    }
		} else {
			Log.error(TAG_LOG, "Server is trying to update calllog items for a one way sync! ");
			status = 1;
		}
		return status;
	}

	/**
	 * Update the given item to the storage.
	 * 
	 * @param item
	 *            the item to be updated
	 * @return 0 on success, 1 on error
	 * @see SyncItem
	 */
	@Override
	public int updateItem(SyncItem item) {

		Log.info(TAG_LOG, "Updated item " + item.getKey() + " from server.");
		// Stays 1 unless the update call returns normally.
		int status = 1;
		// Updates from the server are rejected in these one way sync modes
		if ((syncMode != 203) &&
	            syncMode != 202) {

		    try {                

		        Crecord crecord = new Crecord();
		        crecord.setXml(item.getContent());
		        // Delegate the crecord update the operation to the crecord manager
		        crecordManager.update(item.getKey(), crecord);

		        // All is ok
		        status = 0;

		    } catch (Throwable t) {
		        Log.error(TAG_LOG, "Cannot update crecord", t);
		    }
		} else {
			Log.error(TAG_LOG, "Server is trying to update items for a one way sync! (syncMode: "
					+ syncMode + ")" );
		}
		return status;
	}
	
	/**
	 * Get a given item, filled with the crecord content in XML form.
	 */
	@Override
	protected SyncItem getItemContent(SyncItem item) throws SyncException {

		try {
			SyncItem syncItem = new SyncItem(item);

            Crecord crecord = null;
            try {
                // A load or XML failure is logged and passed on, so no copy is returned.
                crecord = crecordManager.load(item.getKey());
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                crecord.toXml(os);
                syncItem.setContent(os.toByteArray());
                os.flush();
                os.close();
            } catch (Exception e) {
                Log.error(TAG_LOG,"Cannot  load crecord sync", e);
                throw e;
            }

			return syncItem;
		} catch (Throwable t) {
			Log.error(TAG_LOG, "Cannot get crecord content for " + item.getKey(), t);
			throw new SyncException(400,
					"Cannot get crecord content");
		}
	}
	
	/**
	 * Returns the number of items in the storage.
	 * 
	 * @return The number of items
	 */
	@Override
	public int getAllItemsCount() {
		
		// An IOException is reported as a count of 0.
		int ret = 0;
		try {
			ret = crecordManager.getAllCount();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Returns the key list of all the items in the storage.
	 * 
	 * @return The enumeration of the keys
	 * @throws SyncException
	 */
	@Override
	public Enumeration getAllItemsKeys() throws SyncException {
		
		Enumeration keys = null;

		try {
			keys = crecordManager.getAllKeys();
		} catch (IOException ioe) {
			Log.error(TAG_LOG, "Cannot get all keys", ioe);
			throw new SyncException(400,
					"Cannot get all keys");
		}
		return keys;
	}
	
	/**
	 * This call-back is invoked by the sync engine when the sync fails. It
	 * releases the resources allocated for the sync.
	 * 
	 * @throws SyncException
	 *             in case of errors
	 */
	@Override
	public void syncFailed() throws SyncException {
		// Same cleanup as endSync, but super.endSync is not called.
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
		
		if (context != null && is_Recover_Flag && Build.VERSION.SDK_INT >= 14) {
            Intent callIntent = new Intent("com.zenlalio.android.callsstat.changed");
            context.sendBroadcast(callIntent);
        }
		
		endSyncCalllogAction();
	}
	
	/**
	 * Reads id, number and date of every call log row, ordered by _ID ascending. A null or empty
	 * cursor gives an empty list.
	 */
	public ArrayList<CrecordData> getLocalCrecordData() {
		ArrayList<CrecordData> list = new ArrayList<CrecordData>();
		Cursor cursor = null;
	    cursor = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null,
	            CallLog.Calls._ID + " asc");
	    if (cursor != null) {
	        try {
	            if (cursor.moveToFirst()) {
	                do {
	                	CrecordData data = new CrecordData();
	                	String id = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls._ID));
	                    data.id = id;
	                    String number = cursor
	                            .getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
	                    data.number = number;
	                    String date = cursor
	                            .getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
	                    data.date  = date;
	                    list.add(data);
	                    
	                } while (cursor.moveToNext());
	            }
	        } catch (Throwable e) {
	            // The cursor is closed before the error is passed on. The normal path closes it
	            // below.
	            if (cursor != null) {
	                cursor.close();
	            }
	            throw e;
	        }
	    }
	    if (cursor != null) {
            cursor.close();
        }
	    return list;
	}
	
	/**
	 * Fields default to "", not null.
	 */
	public class CrecordData {
		public String id = "";
		public String number = "";
		public String date = "";
	}

	/**
	 * The slow sync hooks below do nothing for call records. The two String methods return null.
	 */
	@Override
	public void insertMapping(Map<String, String> inserts) {
		
	}

	@Override
	public void insertData(int start, String insertsOrUpdate,
			List<String> inserts, int total, String deviceId,
			SlowSyncReport report) {
		
	}

	@Override
	public void updateData(int start, String insertsOrUpdate,
			List<String> updates, int total, String deviceId,
			SlowSyncReport report) {
		
	}

	@Override
	public String createDataFile(int currentCurrentIndex, String deviceId) {
		return null;
	}

	@Override
	public String getC2SMapping(SlowSyncReport report) {
		return null;
	}

	@Override
	public void deleteAll() throws IOException {
		
	}

	@Override
	public void deleteMappings() throws IOException {
		
	}

	@Override
	public void slowSyncEnd() throws SyncException {
		
	}

}
