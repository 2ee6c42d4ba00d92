/*
 * Adapts the device's contact groups to the sync engine. It turns incoming vCard SyncItems into
 * ContactGroup objects, stages the adds, updates and deletes in a ContactGroupManager transaction,
 * and commits them as one batch. After the commit it hands the surviving items to the
 * GroupVersionCacheTracker. For batched transfers, insertData and updateData must be called with
 * orderFlag 0, then 1 any number of times, then 2. The guid list filled during inserts is paired
 * by index with the manager's allNewKeys when the client-to-server mapping is built. endSync and
 * syncFailed clear both lists.
 */
package com.gallavio.android.source.pim.contactgroup;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.android.AndroidLocalization;
import com.gallavio.android.source.pim.PIMSyncSource;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.source.AppSyncSource;
import com.gallavio.common.codec.ContactGroup;
import com.gallavio.common.pim.vcard.ParseException;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.client.ChangesTracker;
import com.gallavio.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactGroupSyncSource extends PIMSyncSource<ContactGroup> {

	private static final String TAG_LOG   = "ContactGroupSyncSource";

	/**
	 * The contact group manager
	 */

	protected ContactGroupManager gm      = null;
	/**
	 * GUIDs of inserted groups, appended in the same order as the gm.add calls so that index i
	 * matches allNewKeys index i.
	 */
	private ArrayList<String>     guid    = new ArrayList<String>();
	/**
	 * Number of vCards handled in the current batched insert or update; it is reset when orderFlag
	 * is 0.
	 */
	private int                   count   = 0;
	/**
	 * Last progress percentage sent to the listener, used to keep updates at least four points
	 * apart.
	 */
	private int					  lastPersent = 0;
	private GroupVersionCacheTracker mGroupVersionCacheTracker;

	public ContactGroupSyncSource(SourceConfig config, ChangesTracker tracker, Context context,
			Configuration configuration, AppSyncSource appSource) {
		super(config, tracker, context, configuration, appSource, new ContactGroupManager(context));
		// The manager built for super is read back through dm, so gm and dm are the same object.
		gm = (ContactGroupManager)dm;
		// The tracker must be a GroupVersionCacheTracker, or this cast throws ClassCastException.
		this.mGroupVersionCacheTracker = (GroupVersionCacheTracker) tracker;
	}

	/**
	 * Apply the changes
	 *
	 * @param items
	 * @throws com.gallavio.sync.SyncException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void applyChanges(Vector items) throws SyncException {
		if (Log.isLoggable(4)) {
			Log.trace(TAG_LOG, "applyChanges" + items);
		}
		// Every change below is only staged; nothing reaches the store until gm.commit() in the
		// second phase.
		gm.beginTransaction();
		// First of all apply changes
		for (int i = 0; i < items.size(); ++i) {
			// stop the synchronization if it was cancelled
			cancelIfNeeded();

			SyncItem item = (SyncItem)items.elementAt(i);
			// State 'N' adds, 'U' updates, and any other state is treated as a delete; 0 means
			// success and 1 means failure.
			if (item.getState() == 'N') {

				try {
					int itemStatus = addItem(item);
					item.setSyncStatus(itemStatus);
				} catch (Exception e) {
					Log.error(TAG_LOG, "Cannot add item", e);
					item.setSyncStatus(1);
				}

			} else if (item.getState() == 'U') {

				try {
					int itemStatus = updateItem(item);
					item.setSyncStatus(itemStatus);
				} catch (Exception e) {
					Log.error(TAG_LOG, "Cannot update item", e);
					item.setSyncStatus(1);
				}
			} else { // Delete

				try {
					int itemStatus = deleteItem(item.getKey());
					item.setSyncStatus(itemStatus);
				} catch (Exception e) {
					Log.error(TAG_LOG, "Cannot delete item", e);
					item.setSyncStatus(1);
				}
			}
		}
		// Second commit them
		try {

			// Commit returns one key per staged add, in staging order; a null result skips key
			// assignment and tracker cleanup.
			Vector newGroupKeys = gm.commit();
			if(newGroupKeys != null){
				int gKeysIdx = 0;
				ArrayList<SyncItem> itemList = new ArrayList<SyncItem>();
				for (int i = 0; i < items.size(); ++i) {
					SyncItem item = (SyncItem)items.elementAt(i);
					// Items that already failed are skipped, so they use up no key from
					// newGroupKeys.
					if (item.getSyncStatus() == 1) {
						continue;
					}

					// Update the key for the added item, if necessary
					if (item.getState() == 'N') {
						String key = null;
						if (newGroupKeys != null) {
							if (gKeysIdx >= newGroupKeys.size()) {
								Log.error(TAG_LOG, "Items mismatch while setting group keys");
								// This SyncException is caught by the outer catch and rethrown as
								// "Cannot commit changes". Example: three successful 'N' items
								// with two keys fail on the third.
								throw new SyncException(400, "Items mismatch");
							} else {
								key = (String)newGroupKeys.elementAt(gKeysIdx);
								// An empty key means the commit did not store this group, so the
								// item is marked failed but still passed to the tracker.
								if (key.length()==0) {
									item.setSyncStatus(1);
								}
								++gKeysIdx;
							}
						} else {
							key = item.getKey();
						}
						item.setKey(key);
					}
					itemList.add(item);
				}
				if(itemList.size()>0){
					((GroupVersionCacheTracker)tracker).removeItem(itemList);       
				}
			}
		} catch (Exception e) {
			Log.error(TAG_LOG, "Cannot commit all changes", e);
			throw new SyncException(400, "Cannot commit changes");
		}
	}

	/**
	 * Start the sync and initialize the group manager data.
	 */
	@Override
	public void beginSync(int syncMode, boolean resume) throws SyncException {
		super.beginSync(syncMode, resume);
		// Manager data must be initialized before any add, update or load in this sync.
		gm.initData();
	}

	/**
	 * End the sync and clear the collected keys.
	 */
	@Override
	public void endSync() throws SyncException {
		super.endSync();
		// allNewKeys is nulled, not only cleared, which getC2SMapping and syncFailed treat as "no
		// new keys".
		if(gm.allNewKeys != null){
			gm.allNewKeys.clear();
			gm.allNewKeys = null;
		}
		if(guid != null){
			guid.clear();
		}
	}

	/**
	 * Add a new items
	 */
	@Override
	public int addItem(SyncItem item) {
		int result = 1;
		Log.info(TAG_LOG, "New item " + item.getKey() + "group from server.");

		byte[] itemContent = item.getContent();

		// Modes 202 and 203 reject server-side adds, and the item is reported as failed (1).
		if (syncMode == 203
				|| syncMode == 202) {

			Log.error(TAG_LOG, "Server is trying to update group items for a one way sync! ");

			return result;
		}

		try {
			ContactGroup c = new ContactGroup();
			c.setVCard(itemContent);
			String id = gm.add(c);
			// The item's key becomes the id the manager returns for the staged group.
			item.setKey(id);
			result = 0;
		} catch (Throwable t) {
			Log.error(TAG_LOG, "Cannot save contactgroup", t);
		}

		return result;
	}

	/**
	 * Update the items when a server chenge was detected
	 * @param item
	 */
	@Override
	public int updateItem(SyncItem item) {
		int result = 1;
		Log.info(TAG_LOG, "Updated item " + item.getKey() + " from server.");

		if (syncMode == 203
				|| syncMode == 202) {
			Log.error(TAG_LOG, "Server is trying to update items for a one way sync! (syncMode: " + syncMode + ")");

			return result;
		}

		try {
			try {
				// The key must be numeric; a non-numeric key returns failure before any parsing or
				// manager call.
				Long.parseLong(item.getKey());
			} catch (Exception e) {
				Log.error(TAG_LOG, "Invalid group id " + item.getKey(), e);
				return result;
			}

			ContactGroup c = new ContactGroup();
			c.setVCard(item.getContent());

			// This update is staged in the manager's transaction like adds in applyChanges.
			gm.update(item.getKey(), c);
			result = 0;
		} catch (Throwable t) {
			Log.error(TAG_LOG, "Cannot update contact group", t);
		}
		return result;
	}

	@Override
	protected SyncItem getItemContent(SyncItem item) throws SyncException {
		try {
			try {
				// A non-numeric key becomes a 400 SyncException, which the outer catch replaces
				// with the generic 400 below.
				Long.parseLong(item.getKey());
			} catch (Exception e) {
				Log.error(TAG_LOG, "Invalid contact group id " + item.getKey(), e);
				throw new SyncException(400, "Invalid item group id: " + item.getKey());
			}

			ContactGroup c = gm.load(item.getKey());

			// Create the stream that will contain the vCard
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Passing true serializes with the full getSupportedFields list.
			c.toVCard(os, true);

			// The result is a copy of the incoming item with only its content replaced by the
			// vCard bytes.
			SyncItem res = new SyncItem(item);
			res.setContent(os.toByteArray());

			os.flush();
			os.close();

			return res;
		} catch (Throwable t) {
			Log.error(TAG_LOG, "Cannot get contact group content for " + item.getKey(), t);
			throw new SyncException(400, "Cannot get contact group content");
		}
	}

	@Override
	public int getAllItemsCount() {
		int size = 0;
		try {
			// Returns 0 when the manager's count throws IOException.
			size = gm.getAllCount();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return size;
	}

	@Override
	public void syncFailed() throws SyncException {
		// Performs the same cleanup as endSync, but without calling super.
		if (gm!=null && gm.allNewKeys != null) {
			gm.allNewKeys.clear();
			gm.allNewKeys = null;
		}
		if(guid != null){
			guid.clear();
		}
	}

	@Override
	public void insertMapping (Map<String, String> ans) {
		mGroupVersionCacheTracker.insertMapping(ans);
	}

	@Override
	public String createDataFile(int number, String contactFlag) {
		return gm.createDataFile(number, contactFlag, getListener());
	}

	public String createDataFileEx(int contactCount, int groupCount, String sence) {
		// Passes 500 as the manager's last argument.
		return gm.createDataFileEx(sence, contactCount, groupCount, getListener(), 500);
	}

	public String getData(int offset, int step, int dataCount, String sence) {
		return gm.getData(offset, step, dataCount, sence, getListener());
	}
	
	@Override
	public void insertData(int orderFlag, String type, List<String> datas, int totalCount, String sence, SlowSyncReport syncStatus) {
		// Only text/x-vcard payloads are handled; any other type is ignored silently.
		if(type.equalsIgnoreCase("text/x-vcard")){
			if (orderFlag == 0) { // 开始
				gm.beginTransaction();
				lastPersent = 0;
				count = 0;
			}else if(1 == orderFlag){ // 中间
				// One ContactGroup is reused for the whole batch and reset before each parse.
				ContactGroup c = new ContactGroup();
				for(int i=0;i<datas.size();i++){
					try {
						c.reset();
						c.setVCard(datas.get(i).getBytes());
						try{
							Thread.sleep(5);
						}catch(InterruptedException ie){
							ie.printStackTrace();
						}
						count++;
						int persent; // 设置进度条百分比
						if(sence.equals("332")){
							// Scene "332" maps progress into 55–80 and other scenes into 10–80.
							// Example: count 20 of 100 gives 20*25/100+55=60 or 20*70/100+10=24.
							persent = (count * 25)/(totalCount) + 55;
						}else{
							persent = (count * 70)/(totalCount) + 10;
						}
						// The listener is notified only when progress rises by more than three
						// points since the last report.
						if (persent-lastPersent>3) {
							lastPersent =persent;
							// 设置进度条显示
							getListener().onProgress("cgroup",
									sence,
									AndroidLocalization.getInstance(context).getLanguage("process_local_data"), persent);
						}

						guid.add(c.getGuid());

						gm.add(c);
					} catch (ParseException e) {
						Log.error(TAG_LOG, "parse error:", e);
						// Any parse or I/O error aborts the rest of the batch with code 10.
						throw new SyncException(10, e.getMessage());
					} catch(IOException e){
						throw new SyncException(10, e.getMessage());
					}
				}
			}else if(2 == orderFlag){
				try {
					gm.commit();
				} catch (IOException e) {
					Log.error(TAG_LOG, "commit error:", e);
					throw new SyncException(10, e.getMessage());
				}
				// The keys produced by the commit become the local version mappings.
				saveLocalMapping(gm.allNewKeys, syncStatus);
				Log.info(TAG_LOG, "contactsGroup receiver server add count is-----" + count);
			}
		}

	}

	public void saveLocalMapping(List<String> currItems, SlowSyncReport syncStatus) {
		long time = System.currentTimeMillis();
		Hashtable<String, String> addItems = new Hashtable<String, String>();
		if(mGroupVersionCacheTracker!=null){
			// A fingerprint is computed for every committed key in one call, then filtered below.
			HashMap<String,String> keyAndversionHashMap = mGroupVersionCacheTracker.computeFingerprint(currItems);
			for(int i=0; i<currItems.size(); i++){
				String key = currItems.get(i);
				// Empty keys (failed stores) and keys without a computed version are left out of
				// the mapping.
				String version = TextUtils.isEmpty(key) ? null : keyAndversionHashMap.get(key);
				if (version != null) {
					addItems.put(key, version);
				}
			}
			// All mappings are written with one putAllFast call instead of one write per key.
			mGroupVersionCacheTracker.mp.putAllFast(addItems);
		}
		syncStatus.setInsertMappingsFileTimeCostTime(System.currentTimeMillis() - time);
	}

	@Override
	public String getC2SMapping(SlowSyncReport syncStatus) {
		String result=null;
		// Returns null when no groups were added in this sync.
		if(gm != null && gm.allNewKeys != null && gm.allNewKeys.size() > 0){
			JSONArray mappingArray = new JSONArray();
			for(int i=0;i<gm.allNewKeys.size();i++){
				JSONObject mappingObject = new JSONObject();
				String luid = (String) gm.allNewKeys.get(i);
				try {
					if (TextUtils.isEmpty(luid)) {
						mappingObject.put("luid", "");
						// guid.get(i) depends on guid and allNewKeys having the same order and
						// length from insertData.
						mappingObject.put("guid", guid.get(i));
						// An empty luid marks a failed store with status "-1"; a stored group gets
						// "200".
						mappingObject.put("status", "-1");
					}else{
						mappingObject.put("luid", luid);
						mappingObject.put("guid", guid.get(i));
						mappingObject.put("status", "200");
					}
				} catch (JSONException e) {
					Log.error(TAG_LOG, "json ecception", e);
					throw new SyncException(10, e.getMessage());
				}
				mappingArray.put(mappingObject);
			}
			result = mappingArray.toString();
		}
		return result;
	}

	@Override
	public void deleteAll() throws IOException{
		gm.deleteAll();
	}

	@Override
	public void deleteMappings() throws IOException {
		mGroupVersionCacheTracker.deleteMappings();
	}

	@Override
	public void updateData(int orderFlag, String type, List<String> datas, int totalCount, String sence, SlowSyncReport syncStatus) {
		if(type.equalsIgnoreCase("text/x-vcard")){
			if (orderFlag == 0) { // 开始
				gm.beginTransaction();
				lastPersent = 0;
				count = 0;
			}else if(1 == orderFlag){ // 中间
				ContactGroup c = new ContactGroup();
				for(int i=0;i<datas.size();i++){
					try {
						c.reset();
						c.setVCard(datas.get(i).getBytes());
						try{
							Thread.sleep(5);
						}catch(InterruptedException ie){
							ie.printStackTrace();
						}
						int persent; // 设置进度条百分比
						if(sence.equals("332")){
							// Unlike insertData, progress here is computed before count is
							// incremented.
							persent = (count * 25)/(totalCount) + 55;
						}else{
							persent = (count * 70)/(totalCount) + 10;
						}
						count++;
						if (persent-lastPersent>3) {
							lastPersent = persent;
							// 设置进度条显示
							getListener().onProgress("cgroup",
									sence,
									AndroidLocalization.getInstance(context).getLanguage("process_local_data"), persent);
						}
						// The target id comes from the parsed vCard; if the vCard sets none, reset
						// leaves it at -1 and the key is "-1".
						gm.update(c.getId()+"", c);
					} catch (ParseException e) {
						Log.error(TAG_LOG, "parse error:", e);
						throw new SyncException(10, e.getMessage());
					} catch(IOException e){
						throw new SyncException(10, e.getMessage());
					}
				}
			}else if(2 == orderFlag){
				try {
					gm.commit();
				} catch (IOException e) {
					Log.error(TAG_LOG, "commit error:", e);
					throw new SyncException(10, e.getMessage());
				}
				Log.info(TAG_LOG, "contactsGroup receiver server update count is-----" + count);
			}
		}
	}

	@Override
	public void slowSyncEnd() throws SyncException {
		
	}
	
	@Override
	public void cancel() {
		super.cancel();
		// Both the base source and the manager are cancelled, the base first.
		gm.cancel();
	}
}
