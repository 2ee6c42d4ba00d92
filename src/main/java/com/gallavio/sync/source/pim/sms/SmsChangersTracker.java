package com.gallavio.sync.source.pim.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.MappingsPreferences;
import com.zalrelor.android.dao.configration.ConfigureUtil;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.sync.AbstractTracker;
import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.source.excpetion.TrackerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/***
 * 根据对应的手机版本在内部初使化对应的SMS管理器
 *
 */
public class SmsChangersTracker extends AbstractTracker implements ChangeTracker{

	private static final String TAG = "SmsChangersTracker";
	private static final String LOG_TAG = "SmsChangersTracker";
	private static final Uri ITEMINFO_URI = Uri.parse("content://mms-sms/itemInfo");
	private static final Uri SMS_URI = Uri.parse("content://sms");
	private Context mContext = null;
	private SmsManager smsManager = null;
	private MappingsPreferences mappings = null;
	private ContentResolver resolver = null;
	private boolean isHasIteminfo = false;
	/**
	 * Page size for reading private flags from itemInfo in getAllPrivteFlag.
	 */
	private int MAX_RECORD = 2000;

	/**
	 * Leaves the context, resolver and mappings unset.
	 */
	public SmsChangersTracker(Context context)
	{

	}

	/**
	 * The smsManager argument is not stored; begin creates the manager on every call.
	 */
	public SmsChangersTracker(Context context, SmsManager smsManager) {
		this.mContext = context;
		resolver = mContext.getContentResolver();
		mappings = new MappingsPreferences(mContext, "sms");
	}

	@Override
	public void begin(int syncMode, boolean cleanMode) throws TrackerException {
		Log.trace(LOG_TAG, "begin");
		this.syncMode = syncMode;
		// Devices with an itemInfo table use SmsManager and itemInfo-based queries; others fall
		// back to OldSmsManager and the sms type column.
		if (DbUtil.isHasIteminfo(mContext)) {
			isHasIteminfo = true;
			smsManager = new SmsManager(mContext);
		} else {
			smsManager = new OldSmsManager(mContext);
		}
		newItems = new Hashtable();
		updatedItems = new Hashtable();
		deletedItems = new Hashtable();

		// Modes 200, 202 and 204 collect messages dated after the last successful sync time as new
		// items, each with private flag "0".
		if (syncMode == 200
				|| syncMode == 202
				|| syncMode == 204) {

			int sourceId = ConfigureUtil.getInstance().getSourceIdByName(
					"sms");
			long date = ConfigureUtil.getInstance().getLastSyncSuccessTime(
					mContext, sourceId + "");
			Log.info(TAG, "the last sync time is " + date);

			StringBuffer buffer = new StringBuffer();
			if (DbUtil.isHasIteminfo(mContext)) {
				buffer.append("date > ").append(date)
						.append(" and ")
						.append("itemInfoid")
						.append(" in ( select _id from  itemInfo where  "
								+ "( message_type = 1 or message_type = 2 or message_type = 3) and card_type = 0)");
			} else {
				buffer.append(" (type = 1 or type = 2 or type = 3 )").append(" and date > " + date);
			}

			Cursor cursor = null;
			try {
				cursor = resolver.query(SMS_URI, null,
						buffer.toString(), null, null);
				// The tracker time is recorded as soon as the query returns, before any row is
				// read.
				ConfigureUtil.getInstance().setSmsSyncTrackerTim(System.currentTimeMillis());
				if (cursor != null && cursor.moveToFirst()) {
					do {
						SmsKey key = new SmsKey();
						String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
						String date1 = cursor.getString(cursor.getColumnIndexOrThrow("date"));
						key.id = id;
						key.date = date1;
						String itemKey = key.toString();
						// SmsKey.toString gives null when id or date is empty, so such rows are
						// skipped.
						if (!TextUtils.isEmpty(itemKey)) {
							newItems.put(itemKey, "0");
						}
					} while (cursor.moveToNext());
				}

			} catch (Exception e) {
				Log.error(TAG, "query sms data error", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if (syncMode == 201
				|| syncMode == 203
				|| syncMode == 205) {
			// In modes 201 and 203 with cleanMode, the new and deleted tables are nulled;
			// otherwise, including mode 205 in any case, the stored mappings are cleared.
			if (cleanMode && syncMode != 205) {
				newItems = null;
				deletedItems = null;
			} else {
				mappings.clear();
			}
		}
	}
	/**
	 * Reads itemInfo id to private flag for all messages in pages of MAX_RECORD; with count 4500
	 * it gets 2 full groups, calls (0,2000) and (2000,4000), then the remaining 500 with
	 * (4000,4500). A failed count leaves count 0 and returns an empty table.
	 */
	protected Hashtable getAllPrivteFlag() {
		int count = 0;
		try {
			count = smsManager.getAllCount();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Hashtable itemInfos = new Hashtable();
		int groupTimes = count / MAX_RECORD;
		int allPart = MAX_RECORD * groupTimes;
		int surplusPart = count - allPart;
		for (int i = 0; i < groupTimes; i++) {
			getPartPrivteFlag(itemInfos, i * MAX_RECORD, i * MAX_RECORD
					+ MAX_RECORD);
		}
		if (surplusPart > 0) {
			getPartPrivteFlag(itemInfos, allPart, count);
		}
		return itemInfos;
	}

	/**
	 * Query errors are only printed, so a failed page leaves itemInfos with whatever rows were
	 * read before the error.
	 */
	protected void getPartPrivteFlag(Hashtable itemInfos, int start, int end) {
		String where = "((message_type = 1 or message_type = 2 or message_type = 3) and card_type = 0)"
				+ " limit " + start + " , " + end;
		String[] proj = new String[] { "_id", "private_mode" };
		Cursor cursor = null;
		try {
			cursor = resolver
					.query(ITEMINFO_URI, proj, where, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndexOrThrow("_id");
				int privteIndex = cursor
						.getColumnIndexOrThrow("private_mode");

				do {
					String id = cursor.getString(idIndex);
					String privte = cursor.getString(privteIndex);
					// An empty private_mode is stored as "0", the non-private value.
					if (TextUtils.isEmpty(privte)) {
						itemInfos.put(id, "0");
					} else {
						itemInfos.put(id, privte);
					}
				} while (cursor.moveToNext());

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	protected String computeFingerprint(SyncItem item) {
		Log.trace(LOG_TAG, "computeFingerprint");
		String privateFlag = "0";// 默认是非私密短信
		// Without itemInfo every item gets "0". Otherwise the key is cut at its first '-', so
		// "12-345" looks up id 12 with date 345.
		if (DbUtil.isHasIteminfo(mContext)) {
			String key = item.getKey();
			int index = key.indexOf("-");
			if (-1 != index) {
				String id = key.substring(0, index);
				String date = key.substring((index + 1), key.length());
				// 判断那边是私密的
				privateFlag = getPrivteFlagById(id, date);
			}
		}
		return privateFlag;
	}

	/**
	 * Finds the itemInfo row referenced by the sms row with this _id and date; a missing row, an
	 * empty value or a query error all give "0".
	 */
	protected String getPrivteFlagById(String id, String date) {
		Cursor cursor = null;
		String privateMode = "0";
		try {
			cursor = resolver
					.query(ITEMINFO_URI,
							null,
							"_id in"
									+ " (" + "select itemInfoid from sms where "
									+ "_id = ?" + " and date = ?" + ")",
							new String[] { id, date }, null);
			if (cursor != null && cursor.moveToFirst()) {
				privateMode = cursor.getString(cursor
						.getColumnIndexOrThrow("private_mode"));
			}
			if (TextUtils.isEmpty(privateMode)) {
				privateMode = "0";
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return privateMode;
	}

	@Override
	public void setItemsStatus(Vector itemList) throws TrackerException {
	}

	@Override
	public void setItemStatus(String key, int status) throws TrackerException {
		// 同步前打印出key
		if (Log.isLoggable(4)) {
			Log.trace(LOG_TAG, "setItemStatus " + key + "," + status);
		}
		// Outside modes 201 and 203, a successful status other than 3 stores the flag taken from
		// newItems, then updatedItems, in that order, or removes a key found only in deletedItems.
		if (syncMode != 201
				&& syncMode != 203) {
			// 立即执行修改本地的mappings
			if (isSuccess(status) && status != 3) {
				if (newItems.get(key) != null) {
					String privteFlag = newItems.get(key);
					mappings.putString(key, privteFlag);
				} else if (updatedItems.get(key) != null) {
					String privteFlag = updatedItems.get(key);
					mappings.putString(key, privteFlag);
				} else if (deletedItems.get(key) != null) {
					mappings.remove(key);
				}
			}
		} else {
			// In modes 201 and 203 the flag is recomputed from the provider for every reported
			// key, whatever the status.
			SyncItem syncItem = new SyncItem(key);
			String fingerPrint = computeFingerprint(syncItem);
			mappings.putString(key, fingerPrint);
		}
	}

	/**
	 * 读取全部短信的key
	 * 
	 * @return 0: id -> key, 1: key -> 私密标志
	 */
	protected HashMap<Integer, Map> computeFingerprint() {

		Log.trace(TAG, "computeFingerprint item list");
		HashMap<Integer, Map> modeMap = new HashMap<Integer,Map>();
		Map map = new HashMap();
		Map keyMap = new HashMap();
        Cursor cursor = null;
        try {
            cursor = smsManager.getSmsCursor();
            if(cursor!=null && cursor.moveToFirst())
            {
                do
                {
                    SmsKey key = new SmsKey();
                    key.id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    key.date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                    // With itemInfo, the flag comes from the message's itemInfoid and is null when
                    // that id has no itemInfo row.
                    if(isHasIteminfo)
                    {
                        String itemId = cursor.getString(cursor.getColumnIndexOrThrow("itemInfoid"));
                        map.put(key.toString(), getAllPrivteFlag().get(itemId));
                    }
                    else
                    {
                        map.put(key.toString(), "0");
                    }
                    // Lets removeItem turn a bare message id into its full "id-date" key.
                    keyMap.put(key.id, key.toString());
                }
                while(cursor.moveToNext());
            }
        }
        catch(Exception exception)
        {
        	Log.error(TAG, "load sms key", exception);
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
    modeMap.put(0, keyMap);
    modeMap.put(1, map);
    return modeMap;
	}
	
	public void saveMappings(HashMap<String, String> treeMap) {
		mappings.putAll(treeMap);
	}

	public boolean removeItem(List<SyncItem> items) throws TrackerException {

		Hashtable saveNewUid = new Hashtable();
		
		Hashtable saveUpdateUid = new Hashtable();
		
		List<String> deleteUid = new ArrayList<String>();
		
		// Loads every message's key and flag once, so each item below is resolved against the
		// current provider contents.
		HashMap<Integer, Map> mapModes = computeFingerprint();
		Map keyModels = mapModes.get(0);
		Map keyCrcs = mapModes.get(1);
		boolean result = true;
		for (int i = 0; i < items.size(); i++) {
			// 'N' and 'U' items collect flags and 'D' items collect keys to remove. Any other
			// state only makes the result false, and the loop continues.
			char commandType = items.get(i).getState();
            if(commandType == SyncItem.STATE_NEW)
            {
            	try {
					String itemKey = items.get(i).getKey();
					// A key that is a bare message id is replaced by its full key; any other key
					// is used as it stands.
					String uid = keyModels.containsKey(itemKey) ? (String) keyModels.get(itemKey) : itemKey;
					saveNewUid.put(uid, (String) keyCrcs.get(uid));
				} catch (SyncException e) {
					// SyncException from getKey is rethrown as TrackerException, which stops the
					// loop before any mapping is written.
					throw new TrackerException(e.toString());
				}
            } else if(commandType == SyncItem.STATE_UPDATED)
            {
            	try {
					String uid = (String) keyModels.get(items.get(i).getKey());
					saveUpdateUid.put(uid, (String) keyCrcs.get(uid));
				} catch (SyncException e) {
					throw new TrackerException(e.toString());
				}
            } else if(commandType == SyncItem.STATE_DELETED)
            {
            	deleteUid.add(items.get(i).getKey());
            } else
            {
                Log.error(TAG, "Cache Tracker cannot remove item");
                result = false;
            }
		}
		// New, updated and deleted entries are written as three batches, only after every item has
		// been sorted.
		if(saveNewUid.size() > 0)
        {
			mappings.putAll(saveNewUid);
            saveNewUid.clear();
        }
		
		if(saveUpdateUid.size() > 0)
        {
			mappings.updateBatch(saveUpdateUid);
			saveUpdateUid.clear();
        }
		
		if(deleteUid.size() > 0)
        {
			mappings.removeBatch(deleteUid);
			deleteUid.clear();
        }
		
		keyCrcs.clear();
		return result;
	}

	@Override
	public boolean hasChanges() {
		// Runs a full mode-200 begin, so only messages dated after the last successful sync count,
		// and calls end afterwards.
		begin(200, false);
		boolean result = false;
		result |= (getNewItemsCount() > 0);
		result |= (getUpdatedItemsCount() > 0);
		result |= (getDeletedItemsCount() > 0);
		end();
		return result;
	}
	
	@Override
	public ChangeCount getChangeCount()
    {
        ChangeCount cc = new ChangeCount();
        // Uses the same mode-200 scan as hasChanges, so the counts come from that begin and end
        // pass.
        begin(200, false);
        cc.setNewCount(getNewItemsCount());
        cc.setUpdatedCount(getUpdatedItemsCount());
        cc.setDeletedCount(getDeletedItemsCount());
        end();
        return cc;
    }

}
