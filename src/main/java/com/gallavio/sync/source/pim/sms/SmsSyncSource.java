/*
 * Synchronizes the device's SMS messages as a PIM sync source, turning each server item into an
 * SmsMessage and back through its XML form. beginSync picks SmsManager or OldSmsManager for the
 * smsManager field. In sync modes 204 and 205 it also snapshots local messages so addItem can skip
 * those already on the device. applyChanges opens a transaction, routes each item to addItem,
 * updateItem or deleteItem, commits, and assigns the committed keys to the added items in order.
 * endSync and syncFailed clear the manager's pending state and addHashMap and send the end-of-sync
 * broadcasts.
 */
package com.gallavio.sync.source.pim.sms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.dao.configration.DbUtil;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.pim.PIMSyncSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implementation of a pim sync source to synchronize the sms.
 *
 */
public class SmsSyncSource extends PIMSyncSource<SmsMessage> {

    private static final String TAG_LOG    = "SmsSyncSource";
    private static final String TAG_SMS    = "sms";

    /**
     * Holds the local snapshot only in modes 204 and 205 and is null otherwise, which turns off
     * the duplicate check in addItem.
     */
    private ArrayList<SmsData> list = null;
    /**
     * This field starts null after construction, even though a manager is passed to the
     * superclass, and only beginSync assigns it; every method that uses it needs beginSync to have
     * run first.
     */
    protected SmsManager smsManager = null;

    /**
     * Decides whether endSync and syncFailed send the two recover-complete broadcasts; only
     * beginSync sets it.
     */
    private boolean isRecoverFlag = false;
    /**
     * Maps the SmsKey string of a matched local message to the incoming private mode as text. It
     * is nulled by endSync and syncFailed and recreated on demand by addItem.
     */
    private HashMap<String, String> addHashMap = new HashMap<String, String>();

    /**
     * Both intents are built once here with the same "application" extra and are broadcast only
     * when isRecoverFlag is set.
     */
    private Intent mIntent = null;
    private Intent mNewIntent = null;

    public SmsSyncSource(SourceConfig config, ChangesTracker info,
            Context context, Configuration configuration, AppSyncSource appSyncSource) {
        super(config, info, context, configuration, appSyncSource, new SmsManager(context));

        mIntent = new Intent("com.zenlalio.android.backup.recovercomplete");
        mIntent.putExtra("application", "sms");
        
        mNewIntent = new Intent("com.zenlalio.android.backup.SMSMMS_recovercomplete");
        mNewIntent.putExtra("application", "sms");
    }

    @Override
    public void applyChanges(Vector items) throws SyncException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "applyChanges" + items);
        }
        // start transaction
        smsManager.beginTransaction();

        // Each item gets status 0 or 1 from its handler, and any exception becomes 1, so one bad
        // item does not stop the loop. Every operation other than 'N' and 'U' is treated as a
        // delete by key.
        for (int i = 0; i < items.size(); ++i) {
            cancelIfNeeded();

            SyncItem item = (SyncItem) items.elementAt(i);

            if (item.getOperation() == 'N') {
                try {
                    int status = addItem(item);
                    item.setStatus(status);
                } catch (Exception e) {
                    Log.error(TAG_LOG, "Cannot add item", e);
                    item.setStatus(1);
                }
            } else if (item.getOperation() == 'U') {
                try {
                    int status = updateItem(item);
                    item.setStatus(status);
                } catch (Exception e) {
                    Log.error(TAG_LOG, "Cannot update item", e);
                    item.setStatus(1);
                }
            } else {
                try {
                    int status = deleteItem(item.getKey());
                    item.setStatus(status);
                } catch (Exception e) {
                    Log.error(TAG_LOG, "Cannot delete item", e);
                    item.setStatus(1);
                }
            }
        }
        // Keys come back only from commit, so added items receive their final keys here rather
        // than in addItem. Index j walks the keys in step with the successful 'N' items, and items
        // with status 1 use no key. For example, items N-ok, N-failed, U, N-ok with keys "k1","k2"
        // give k1 to the first and k2 to the fourth. An empty key leaves the item's own key and
        // sets status 0.
        try {
            Vector keys = smsManager.commit();
            // set the keys of the new items
            if (keys != null && keys.size() > 0) {
                int j = 0;
                ArrayList<SyncItem> newUpdatedItems = new ArrayList<SyncItem>();
                for (int i = 0; i < items.size(); ++i) {
                    String key;
                    SyncItem item = (SyncItem) items.elementAt(i);
                    // skip the items that failed
                    if (item.getStatus() == 1) {
                        continue;
                    }

                    if (item.getOperation() == 'N') {
                        if (keys != null) {
                            // Having fewer keys than successful added items throws here, and the
                            // outer catch turns that into the general commit SyncException.
                            if (j >= keys.size()) {
                                Log.error(TAG_LOG, "Items mismatch while setting sms keys");
                                throw new SyncException(400,
                                        "Items mismatch");
                            } else {
                                key = (String) keys.elementAt(j);
                                if (key.length() == 0) {
                                    item.setStatus(0);
                                    j = j + 1;
                                    continue;
                                }
                                j = j + 1;
                            }
                        } else {
                            key = item.getKey();
                        }

                        item.setKey(key);
                    }
                    newUpdatedItems.add(item);
                }
            }

        } catch (Exception e) {
            // Any failure in commit or key assignment, the mismatch above included, is reported as
            // SyncException 400; items keep whatever statuses and keys were set before it.
            Log.error(TAG_LOG, "Cannot commit all changes", e);
            throw new SyncException(400, "Cannot commit changes");
        }
    }

    @Override
    public void beginSync(int syncMode, boolean restore) throws SyncException {
        // The manager is chosen before super.beginSync and before any item is applied;
        // OldSmsManager is used when DbUtil.isHasIteminfo is false for this context.
        if (DbUtil.isHasIteminfo(context)) {
            smsManager = new SmsManager(context);
        } else {
            smsManager = new OldSmsManager(context);
        }
        
        super.beginSync(syncMode, restore);
        
        beginSyncSmsAction();
        // Only modes 204 and 205 load every local SMS into list, with one full provider query, and
        // set isRecoverFlag. Other modes clear both, so there is no duplicate check and no recover
        // broadcast.
        if (syncMode == 205
                || syncMode == 204) {
            list = getLocalSmsData();
            isRecoverFlag = true;
        } else {
            list = null;
            isRecoverFlag = false;
        }
    }

    @Override
    public void endSync() throws SyncException {
        // The pending operations and index are cleared and then nulled so nothing from this sync
        // remains on the manager.
        if (smsManager != null && smsManager.ops != null) {
            smsManager.ops.clear();
            smsManager.ops = null;
        }

        if (smsManager != null && smsManager.smsIdx != null) {
            smsManager.smsIdx.clear();
            smsManager.smsIdx = null;
        }

        // The recover-complete broadcasts go out only when beginSync ran in mode 204 or 205.
        if (null != context && null != mIntent) {
            if (isRecoverFlag) {
                context.sendBroadcast(mIntent);
            }
        }
        
        if (null != context && null != mNewIntent) {
            if (isRecoverFlag) {
                context.sendBroadcast(mNewIntent);
            }
        }
        
        endSyncSmsAction();
        
        // addHashMap is nulled here; addItem recreates it if this source is used for another sync.
        if (addHashMap != null) {
            addHashMap.clear();
            addHashMap = null;
        }

        // super.endSync runs last, after this class's cleanup and broadcasts.
        super.endSync();
    }

    public void beginSyncSmsAction() {
        // Sent at the start of every sync, after super.beginSync. Unlike endSyncSmsAction, it does
        // not check context for null.
        Intent beginSyncIntent = new Intent(
                "com.android.coolwind.action.SMS_SYNC_STRAT");
        context.sendBroadcast(beginSyncIntent);
    }

    /**
     * Resets the system setting "android.sync.status" to "0" and then broadcasts the end action;
     * both are skipped when context is null.
     */
    public void endSyncSmsAction() {
        if (context != null) {
            android.provider.Settings.System.putString(
                    context.getContentResolver(),
                    "android.sync.status", "0");
            Intent endSyncIntent = new Intent(
                    "com.android.coolwind.action.SMS_SYNC_END");
            context.sendBroadcast(endSyncIntent);
        }
    }

    /**
     * Adds a new item
     * @param item the item to add
     * @return the status for the operation
     */
    @Override
    public int addItem(SyncItem item) {
        int status;
        Log.info(TAG_LOG, "New item " + item.getKey() + "sms from server.");

        byte[] content = item.getData();
        // Modes 202 and 203 refuse added items with status 1 before the data is parsed.
        if ((syncMode == 203) || (syncMode == 202)) {
            // Server is trying to add items on a one direction sync!
            // This should not happen.
            Log.error(TAG_LOG, "Server is trying to update sms items for a one way sync! ");
            status = 1;
        } else {
            try {
                // Recreated here because endSync and syncFailed set the map to null.
                if (addHashMap == null) {
                    addHashMap = new HashMap<String, String>();
                }

                SmsKey mSmsKey = new SmsKey();
                SmsMessage smsMessage = new SmsMessage();
                smsMessage.setXml(content);
                String address = smsMessage.getAddress();
                String date = smsMessage.getDate();
                String body = smsMessage.getBodyData();
                // The body is URL-decoded and CR LF is folded to LF so it compares with local
                // bodies folded the same way in getLocalSmsData. For example, "a+b%0D%0A" becomes
                // "a b\n". A null or empty body becomes "".
                if(!TextUtils.isEmpty(body)){
                    body = URLDecoder.decode(body).replaceAll("\r\n", "\n");
                }else{
                    body = "";
                }
                
                boolean isRepeat = false;
                
                // Compares address and date ignoring case and the body exactly, stopping at the
                // first match. When list has entries, a null incoming address or date throws here,
                // and the catch returns 1.
                if (null != list) {
                    int i = 0;
                    int size = list.size();
                    for (i = 0; i < size; i++) {
                        if (address.equalsIgnoreCase(list.get(i).address)
                                && date.equalsIgnoreCase(list.get(i).date)
                                && body.equals(list.get(i).body)) {
                            isRepeat = true;
                            
                            // The recorded key is built from the matched local message's date and
                            // id, and the incoming private mode is stored against it as text.
                            mSmsKey.date = list.get(i).date;
                            mSmsKey.id = list.get(i).id;
                            addHashMap.put(mSmsKey.toString(), ""
                                    + smsMessage.getItemInfoData().getPrivateMode());
                            break;
                        }
                    }
                    
                }
                
                // Messages not passed to smsManager.add push an empty string to smsManager.newKeys
                // instead. These are duplicates and, with OldSmsManager, messages of type 3.
                if (!isRepeat) {
                    if (smsManager instanceof OldSmsManager) {
                        if (3 == smsMessage.getType()) {
                            smsManager.newKeys.addElement("");
                        } else {
                            smsManager.add(smsMessage);
                        }
                    } else {
                        smsManager.add(smsMessage);
                    }
                    
                } else {
                    smsManager.newKeys.addElement("");
                }

                // Status 0 is returned for duplicates and for skipped type-3 messages as well as
                // for real adds.
                status = 0;
            } catch (Throwable t) {
                Log.error(TAG_LOG, "Cannot save sms", t);
                status = 1;
            }
        }
        return status;
    }


	/**
     * Updates the item for the given key
     * @param item the item to update
     * @return the status for the operation
     */
	@Override
	public int updateItem(SyncItem item) {
	    int status;
	    Log.info(TAG_LOG, "Updated item " + item.getKey() + " from server.");
	    // Uses the same one-way guard as addItem. Otherwise the message is parsed and handed to
	    // smsManager.update under the item's existing key, with no duplicate check.
	    if ((syncMode == 203) || (syncMode == 202)) {
            // Server is trying to update items on a one direction sync!
            // This should not happen.
            Log.error(TAG_LOG, "Server is trying to update items for a one way sync! "
                    + "(syncMode: " + syncMode + ")");
            status = 1;
        } else {
            try {
                byte[] content = item.getData();
                SmsMessage smsMessage = new SmsMessage();
                smsMessage.setXml(content);
                smsManager.update(item.getKey(), smsMessage);
                status = 0;
            } catch (Throwable t) {
                Log.error(TAG_LOG, "Cannot update sms", t);
                status = 1;
            }
        }
	    return status;
	}


    /**
     * Gets the SyncItem with the given key.
     * @param item the item identifying the item
     * @return the full item including the data relative to the given key
     * @throws com.gallavio.sync.SyncException
     */
    @Override
    protected SyncItem getItemContent(SyncItem item) throws SyncException {
        // Copies the item and fills its data with the loaded message's XML. The inner catch only
        // logs; the outer one turns any failure, including a load error, into SyncException 400.
        try {
           SyncItem syncItem = new SyncItem(item);

            // Load the sms from the sms source
            try {
                byte[] value;
                SmsMessage smsMessage = smsManager.load(item.getKey());
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                smsMessage.toXml(ostream);
                value = ostream.toByteArray();
                syncItem.setData(value);
                ostream.flush();
                ostream.close();
            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot  load sms sync", e);
                throw e;
            }
            return syncItem;
        } catch (Throwable e) {
            Log.error(TAG_LOG, "Cannot get sms content for " + item.getKey(), e);
            throw new SyncException(400, "Cannot get sms content");
        }
    }

	/**
     * Gets how many items are on the device.
     */
    @Override
    public int getAllItemsCount() {
        // An IOException from the manager is printed and 0 is returned, so a count of 0 can also
        // mean the count failed.
        int count=0;
        try {
            count= this.smsManager.getAllCount();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Gets the keys of all the items on the device.
     */
    @Override
    public Enumeration getAllItemsKeys() throws SyncException {
         // Unlike the count, a failure here is rethrown as SyncException 400.
         try {
            return this.smsManager.getAllKeys();
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot get all keys", e);
            throw new SyncException(400, "Cannot get all keys");
        }
    }

	/**
     * Does nothing.
     */
	@Override
	public void insertMapping(Map<String, String> parameters) {
	}

    /**
     * The slow-sync data-file hooks from here on are empty: the two getters return null and the
     * rest do nothing.
     */
    @Override
    public  String createDataFile(int maxDataFileSize, String anchor) {
        return null;
    }

    @Override
    public String getC2SMapping(SlowSyncReport syncReport) {
        return null;
    }

    @Override
    public void deleteAll() throws IOException {
    }

    @Override
    public void deleteMappings() throws IOException {
    }

    @Override
    public void insertData(int fileNumber, String currentAnchor, List<String> data, int size, String guid,
            SlowSyncReport report) {
    }

    @Override
    public void updateData(int fileNumber, String currentAnchor, List<String> data, int size, String guid,
            SlowSyncReport report) {
    }

    /**
     * Repeats endSync's cleanup and broadcasts, but calls endSyncSmsAction last and does not call
     * super.endSync.
     */
    @Override
    public void syncFailed() throws SyncException {
        // release the pending operations
        if (smsManager != null && smsManager.ops != null) {
            smsManager.ops.clear();
            smsManager.ops = null;
        }

        if (smsManager != null && smsManager.smsIdx != null) {
            smsManager.smsIdx.clear();
            smsManager.smsIdx = null;
        }

        if (null != context && null != mIntent) {
            if (isRecoverFlag) {
                context.sendBroadcast(mIntent);
            }
        }
        
        if (null != context && null != mNewIntent) {
            if (isRecoverFlag) {
                context.sendBroadcast(mNewIntent);
            }
        }
        
        if (addHashMap != null) {
            addHashMap.clear();
            addHashMap = null;
        }
        
        endSyncSmsAction();
    }

    @Override
    public void slowSyncEnd() throws SyncException {
    }


	/**
	 * Reads every row of the system SMS table in ascending _id order into SmsData.
	 * getColumnIndexOrThrow raises IllegalArgumentException if a column is missing, and the
	 * finally block closes the cursor even then.
	 */
	public ArrayList<SmsData> getLocalSmsData() {
		ArrayList<SmsData> list = new ArrayList<SmsData>();
        Cursor cursor = resolver.query(Telephony.Sms.CONTENT_URI, null, null, null,
                Telephony.Sms._ID + " asc");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SmsData data = new SmsData();
                    data.id = cursor.getString(cursor.getColumnIndexOrThrow(SmsParmTable.KEY_ID));
                    data.date = cursor.getString(cursor.getColumnIndexOrThrow(SmsParmTable.KEY_DATE));
                    String address = cursor.getString(cursor.getColumnIndexOrThrow(SmsParmTable.KEY_ADDRESS));
                    if (!TextUtils.isEmpty(address)) {
                        // Addresses longer than 64 characters keep only their first 64, so a
                        // 70-character address loses its last 6; null or empty addresses are
                        // stored unchanged.
                        if (address.length() > 64) {
                            data.address = address.substring(0, 64);
                        } else {
                            data.address = address;
                        }
                    } else {
                        data.address = address;
                    }

                    String body = cursor.getString(cursor.getColumnIndexOrThrow(SmsParmTable.KEY_BODY));
                    // Bodies get the same CR LF to LF folding as incoming ones in addItem, and a
                    // null or empty body becomes "".
                    if(!TextUtils.isEmpty(body)){
                        body = body.replaceAll("\r\n", "\n");
                    }else{
                        body = "";
                    }
                    data.body = body; 
                    list.add(data);
                } while (cursor.moveToNext());

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * One local message as addItem compares it; id and date are kept as the provider's text, not
     * parsed.
     */
    public class SmsData {
        public String id = "";
        public String date = "";
        public String address = "";
        public String body = "";
    }
}
