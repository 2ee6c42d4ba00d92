/*
 * Reads and writes SMS rows through the Android content resolver, batching inserts and deletes as
 * ContentProviderOperation lists that are applied under the "sms" authority. load splits a key
 * into date and id, reads the matching sms row, then the itemInfo row it points to, and looks up a
 * display name among the canonical addresses. add and delete queue operations in the shared ops
 * list, so beginTransaction must run first to create ops, smsIdx and newKeys. commitSingleBatch
 * applies the queue, turns the insert results recorded in smsIdx into new ids appended to newKeys,
 * then clears the queue. getAllKeys caches the row count that getAllCount returns.
 */
package com.gallavio.sync.source.pim.sms;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.UrlEncoder;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.sync.AbstractDataManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/*
 * Manages the storage of Sms data
 *
 */
public class SmsManager extends AbstractDataManager<SmsMessage> {
    private  static final String TAG_LOG = "SmsManager";

    /**
     * Mapped CONTENT URIs
     */
    private  static final Uri SMS_URI = Uri.parse("content://sms");

    /**
     * URI of the sms item info table
     */
    private  static final Uri ITEMINFO_URI = Uri.parse("content://mms-sms/itemInfo");
    /**
     * URI for looking up the sms people by address
     */
    private static final Uri URI_CANONICAL_ADDRESS = Uri.parse("content://mms-sms/canonical-addresses");
    
    /**
     * The remote authority for the sms datastore. Each data manager has its
     * own authority.
     */
    public final static String SMS_AUTHORITY = "sms";
    /**
     * URL-encoding type
     */
    public final static String ENCODE_TYPE = "UTF-8";
    
    /**
     * Fragments used to assemble the selection strings passed to the resolver.
     */
    public static final String SQL_AND = " and ";
    public static final String SQL_RIGHT_BRACKET = ")";
    public static final String SQL_SIGNAL_QUOTES = "'";
    private static final String SQL_EQUAL = " = ";
    
    // Provides a place to keep pending database operations that are to be
    // committed in a batch
    protected ArrayList<ContentProviderOperation> ops;

    // Number of pending operations that triggers a commit on delete
    private final static int COMMIT_THRESHOLD = 400;

    /**
     * add flushes the pending batch once it holds this many operations; delete uses
     * COMMIT_THRESHOLD instead.
     */
    private int commitSize = 200;

    /**
     * Milliseconds that commitSingleBatch sleeps after every batch, in its finally block, so the
     * pause happens on failure as well as success.
     */
    private int sleeptime = 0;
    /**
     * This vector will hold the luids inserted in the last commit
     */
    protected Vector newKeys = null;
    /**
     * it's to hold the number of all items     
     */
    protected int allItemsCount = Integer.MIN_VALUE;
    /**
     * Index of the last add operation in the pending batch. After every add
     * operation it will be updated.
     */
    protected int lastAddBackReferenceId = 0;
    /**
     * Indexes of the sms insert operations in the pending batch
     */
    protected ArrayList<Integer> smsIdx = null;

    /**
     * @param context
     */
    public SmsManager(Context context) {
        super(context);
    }

    @Override
    protected String getAuthority() {
        return SMS_AUTHORITY;
    }
    
    /**
     * A key that SmsKey cannot parse raises IOException. The date and id come from the key itself,
     * so if no row matches, the returned message carries only those two values and no exception is
     * raised.
     */
    public SmsMessage load(String sk) throws IOException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Loading sms: " + sk);
        }   
        SmsMessage sms = new SmsMessage();
        SmsKey skey = new SmsKey();
        if(!skey.parserKey(sk)) {
            throw new IOException("Cannot parser sms " + sk);
        }       
        sms.setDate(skey.date);
        sms.setId(skey.id);
        loadAllFields(sms, skey);
        return sms; 
    }

    /**
     * get sms load where condition
     * 
     * @param skey
     * @return
     */
    protected String getWhereSms(SmsKey skey) {
        // Produces "date = ? and _id = ?"; loadAllFields binds the two placeholders in that order,
        // date then id.
        StringBuffer smssek = new StringBuffer();
        smssek.append("date")
                .append(SQL_EQUAL).append("?").append(SQL_AND)
                .append("_id").append(SQL_EQUAL).append("?");
        return smssek.toString();            
    }
    /**
     * Load all the sms data
     * 
     * @param sms
     * @param skey
     * @throws IOException
     */
    private void loadAllFields(SmsMessage sms, SmsKey skey)
            throws IOException {
        Cursor cursor = null;
        try {
            cursor = resolver.query(SMS_URI, null, getWhereSms(skey),
                    new String[] { skey.date, skey.id }, null);
            if (cursor != null && cursor.moveToFirst()) {
                String address = cursor.getString(cursor
                        .getColumnIndexOrThrow("address"));
                sms.setAddress(address);
                // The name is wrapped in CDATA markers; an address with no name still yields the
                // markers around an empty string.
                sms.setName("<![CDATA[" + getSmsName(address) + "]]>");
                // receive_date is read only when DbUtil reports the column is present; otherwise
                // an empty string is stored instead.
                if (DbUtil.isHasSmsReceiveDate(context)) {
                    sms.setReceiveDate(cursor.getString(cursor
                            .getColumnIndexOrThrow("receive_date")));
                } else {
                    sms.setReceiveDate("");
                }
                sms.setProtocol(cursor.getInt(cursor
                        .getColumnIndex("protocol")));
                sms.setIsRead(cursor.getInt(cursor
                        .getColumnIndex("read")));
                sms.setStaus(cursor.getInt(cursor
                        .getColumnIndex("status")));
                sms.setType(cursor.getInt(cursor
                        .getColumnIndex("type")));
                String subject = cursor.getString(cursor
                        .getColumnIndexOrThrow("subject"));
                // Subject and body are URL-encoded as UTF-8, and prepareAllFields decodes them
                // with URLDecoder when writing back. A null or empty value is encoded from "".
                if (!TextUtils.isEmpty(subject)) {
                    sms.setSubject(new String(UrlEncoder.encode(subject,
                            ENCODE_TYPE)));

                } else {
                    sms.setSubject(new String(UrlEncoder.encode("",
                            ENCODE_TYPE)));
                }
                String body = cursor.getString(cursor
                        .getColumnIndexOrThrow("body"));
                if (!TextUtils.isEmpty(body)) {
                    sms.setBodyData(new String(UrlEncoder.encode(body,
                            ENCODE_TYPE)));

                } else {
                    sms.setBodyData(new String(UrlEncoder.encode("",
                            ENCODE_TYPE)));
                }
                // itemInfoid links the sms row to its itemInfo row; the integer is concatenated
                // straight into the selection.
                int idx = cursor.getInt(cursor
                        .getColumnIndexOrThrow("itemInfoid"));
                Cursor c = resolver
                        .query(ITEMINFO_URI, null, "_id" + SQL_EQUAL
                                + idx, null, null);

                try {
                    // When no itemInfo row matches, the message keeps whatever item info data it
                    // already had.
                    if (c != null && c.moveToFirst()) {
                        SmsItemInfo sitem = new SmsItemInfo();

                        sitem.setCardType(c.getInt(c
                                .getColumnIndex("card_type")));
                        sitem.setNetworkType(c.getInt(c
                                .getColumnIndex("network_type")));
                        String snippet = c.getString(c
                                .getColumnIndexOrThrow("snippet"));
                        sitem.setSnippet(!TextUtils.isEmpty(snippet) ? new String(
                                UrlEncoder.encode(snippet, ENCODE_TYPE))
                                : new String(UrlEncoder.encode("", ENCODE_TYPE)));
                        sitem.setSnippetCs(c.getInt(c
                                .getColumnIndex("snippet_cs")));
                        sitem.setPrivateMode(c.getInt(c
                                .getColumnIndex("private_mode")));
                        sitem.setImportFlag(c.getInt(c
                                .getColumnIndex("importflag")));
                        sitem.setLockFlag(c.getInt(c
                                .getColumnIndex("lockflag")));
                        sitem.setMessageType(c.getInt(c
                                .getColumnIndex("message_type")));
                        sitem.setSize(c.getInt(c
                                .getColumnIndex("m_size")));
                        sitem.setOperId(c.getInt(c
                                .getColumnIndex("oper_id")));
                        sms.setItemInfoData(sitem);
                    }
                } catch (Exception e) {
                    Log.error(TAG_LOG,
                            "loadAllFields Cannot load iteminfo ", e);
                    throw new IOException("loadAllFields Cannot load iteminfo");
                } finally {
                    if (c != null) {
                        c.close();
                        c = null;
                    }
                }
            }
        } catch (Exception e) {
            Log.error(TAG_LOG,
                    "loadAllFields Cannot load sms ", e);
            throw new IOException("loadAllFields Cannot load sms");
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }
    
    /**
     * get sms name by address
     * 
     * @param address
     * @return
     */
    private String getSmsName(String address) {
        // Returns "" for a null or empty address, a failed query, no matching row, or a null name
        // column; errors are logged rather than thrown.
        String name = "";
        if (address == null || "".equalsIgnoreCase(address)) {
            return name;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(URI_CANONICAL_ADDRESS, null, "address"
                    + SQL_EQUAL + "?", new String[] { address }, null);
            if (null != cursor && cursor.moveToFirst()) {
                name = cursor.getString(cursor
                        .getColumnIndexOrThrow("name"));
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "query sms name error is:", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // The name column itself may hold null, which is normalised to "".
        if (null == name) {
            name = "";
        }
        return name;
    }
    

    /**
     * The returned key is always null; the real id is known only after a commit, through newKeys.
     * Example: with commitSize 200 and 200 pending ops, the batch is committed first, then this
     * insert lands at index 0 and smsIdx becomes [0].
     */
    public String add(SmsMessage sms) throws IOException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Saving sms");
        }
        // If we reached the commit size then write the contents to the
        // content provider and reset everything.
        if (ops.size() >= getCommitSize()) {
            commitSingleBatch();
        }
        prepareAllFields(sms, null, ops);
        // prepareAllFields appends exactly one operation at the end, so its index is size minus
        // one.
        lastAddBackReferenceId = ops.size() - 1;
        smsIdx.add(new Integer(lastAddBackReferenceId));
        return null;
    }

    /**
     * Joins the non-null values with "-", with no dash before the first one. Example: {"", "0"}
     * gives "" followed by "-0", that is "-0".
     */
    private String createFieldId(Object fieldValues[]) {
        if (fieldValues == null || fieldValues.length == 0) {
            return "";
        }
        StringBuffer ret = new StringBuffer();
        Object v;
        v = fieldValues[0];
        if (v != null) {
            ret.append(v.toString());
        }

        for (int i = 1; i < fieldValues.length; i++) {
            v = fieldValues[i];
            if (v != null) {
                ret.append("-").append(v.toString());
            }
        }
        return ret.toString();
    }

    private String createFieldId(String field, int index) {
        return createFieldId(new String[] { field, Integer.toString(index) });
    }

    /**
     * With null updateIndexes an insert on SMS_URI is built. Otherwise an update of that row id is
     * built, or null is returned when referenceId is -1. prepareAllFields always passes null, so
     * it always gets an insert.
     */
    private ContentProviderOperation.Builder prepareBuilderSms(long referenceId, String fieldid,
            HashMap<String, List<Integer>> updateIndexes, List<ContentProviderOperation> ops) {

        ContentProviderOperation.Builder builder = null;

        if (updateIndexes == null) {
            // It's a new entity
            builder = ContentProviderOperation.newInsert(SMS_URI);
        } else {
            if (referenceId != -1) {
                builder = ContentProviderOperation.newUpdate(ContentUris
                        .withAppendedId(SMS_URI, referenceId));
                Log.trace(TAG_LOG, "Updating sms data: " + referenceId);
            } else {
                Log.trace(TAG_LOG, "update  sms data error");
            }
        }

        return builder;
    }
    
    /**
     * Resolves the conversation thread id first, then builds one insert holding the decoded
     * subject and body plus the item info columns.
     */
    private void prepareAllFields(SmsMessage sms, HashMap<String, List<Integer>> updateIndexes,
            List<ContentProviderOperation> ops) {
        String fieldId = null;
        int thread_id = 0;
        Cursor cursor = null;
        fieldId = createFieldId("", 0);

        try {
            // call batchGetThreadId to get thread_id
            Uri.Builder builder = Uri.parse("content://mms-sms/batchGetThreadId")
                    .buildUpon();
            // An empty address is sent as the recipient "Unknown". Commas and semicolons both
            // split recipients. Example: "123,456;789" becomes "123;456;789" and adds three
            // recipient parameters.
            if (TextUtils.isEmpty(sms.getAddress())) {
                builder.appendQueryParameter("recipient", "Unknown");
            } else {
                if (sms.getAddress().contains(",")
                        || sms.getAddress().contains(";")) {
                    String address[] = sms.getAddress().replaceAll(",", ";")
                            .split(";");

                    for (int i = 0; i < address.length; i++) {
                        builder.appendQueryParameter("recipient", address[i]);
                    }
                } else {
                    builder.appendQueryParameter("recipient", sms.getAddress());
                }
            }
            Uri uri = builder.build();
            cursor = resolver.query(uri,
                    new String[] { "_id" }, null, null, null);

            if (cursor != null) {
                // The last row's _id wins. thread_id stays 0 when the cursor is null or empty, or
                // when the lookup throws, because that exception is only printed.
                while (cursor.moveToNext()) {
                    thread_id = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        ContentProviderOperation.Builder builder = prepareBuilderSms(
                sms.getId(), fieldId, null, ops);

        // Yielding is allowed only on the first operation of a batch.
        if(ops.size() == 0) {
            builder.withYieldAllowed(true);
        }
        
        String address = sms.getAddress();
        if(!TextUtils.isEmpty(address)){
            builder = builder.withValue("address", address);
        }else{
            builder = builder.withValue("address", "");
        }
        builder =  builder.withValue("date",
                sms.getDate());
        if (DbUtil.isHasSmsReceiveDate(context)) {
            builder = builder.withValue("receive_date",
                    sms.getReceiveDate());
        }
        builder = builder
                .withValue("protocol", sms.getProtocol())
                .withValue("read", "1")
                .withValue("status", sms.getStatus())
                .withValue("type", sms.getType());
        String subject = sms.getSubject();

        // If decoding the subject throws, the subject column is simply left out of the insert.
        if (!TextUtils.isEmpty(subject)) {
            try {
                String temp = new String(URLDecoder.decode(subject, ENCODE_TYPE));
                builder = builder.withValue("subject",temp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            builder = builder.withValue("subject", "");
        }
        String body = sms.getBodyData();
        // Only UnsupportedEncodingException is caught here, so any other exception from decoding
        // the body propagates to the caller of add.
        if (!TextUtils.isEmpty(body)) {
            try {
                String temp = new String(URLDecoder.decode(body, ENCODE_TYPE));
                builder = builder.withValue("body",temp);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } 
        } else {
            builder = builder.withValue("body", "");
        }
        // The message must carry item info data, since its getters are called without a check.
        ops.add(builder
                .withValue("thread_id", thread_id)
                .withValue("card_type",
                        sms.getItemInfoData().getCardType())
                .withValue("network_type",
                        sms.getItemInfoData().getNetworkType())
                .withValue("private_mode",
                        sms.getItemInfoData().getPrivateMode())
                .withValue("oper_id",
                        sms.getItemInfoData().getOperId())
                .withValue("importflag",
                        sms.getItemInfoData().getImportFlag())
                .withValue("lockflag",
                        sms.getItemInfoData().getLockFlag()).build());
    }
    public void update(String rk, SmsMessage sms) throws IOException {
        
    }
    /**
     * A full batch of COMMIT_THRESHOLD pending ops is flushed before the key is parsed, so a bad
     * key can still trigger that commit before the IOException.
     */
    public void delete(String sk) throws IOException { 
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Deleting sms: " + sk);
        }
        // If we reached our COMMIT_THRESHOLD then write the contents
        // to the content provider and reset everything.
        if (ops.size() >= COMMIT_THRESHOLD) {
            commitSingleBatch();
        }
        SmsKey skey = new SmsKey();
        if(!skey.parserKey(sk)) {
            throw new IOException("Cannot delete sms...: " + sk);
        }        
        prepareHardDelete(skey); 
    }

    /**
     * Only the id part of the key is used; the date is ignored. Long.parseLong throws
     * NumberFormatException for a non-numeric id.
     */
    void prepareHardDelete(SmsKey skey) {

        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Preparing to hard delete sms: " + skey.id);
        }
        ContentProviderOperation.Builder builder = null;

        builder = ContentProviderOperation.newDelete(ContentUris
                .withAppendedId(SMS_URI, Long.parseLong(skey.id)));

        ops.add((builder).build());       
    }

    public void deleteAll() throws IOException {
    }
    
    /**
     * sk is matched directly against _id; it is not parsed as a composite key the way load and
     * delete parse theirs.
     */
    public boolean exists(String sk){
        if (sk == null) {
            return false;
        }
        // get one sms by id
        Cursor cursor = resolver.query(SMS_URI, null, "_id" + SQL_EQUAL + "?",
                new String[] { sk }, null);
        try{
            if(cursor != null && cursor.moveToFirst()){
                return true;
            }
        }catch(Exception e){
            Log.error(TAG_LOG, "query sms id " + sk + " error the error is "+e.getMessage());
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }

        return false;
    }

    /**
     * get all sms cursor
     */
    protected Cursor getSmsCursor() {
        StringBuffer sb = new StringBuffer();

        // Keeps only rows whose itemInfo entry has message_type 1, 2 or 3 and card_type 0.
        // getAllKeys and getAllCount both depend on this filter.
        sb.append("itemInfoid in ( select _id from  itemInfo where "
                + " ( message_type = 1 or message_type = 2 or message_type = 3)"
                + " and card_type = 0" + SQL_RIGHT_BRACKET);

        return resolver.query(SMS_URI, null, sb.toString(), null, null);
    }

    /**
     * Each key is built from the row's date and _id through SmsKey.toString, reusing one SmsKey
     * for every row. A null cursor leaves keys null, which ends in the IOException path.
     */
    public Enumeration getAllKeys() throws IOException {
        Cursor cursor = null;
        Vector keys = null;

        try {
            cursor = getSmsCursor();
            int itemsCount = 0;
            if (cursor != null) {
                itemsCount = cursor.getCount();
                keys = new Vector(itemsCount);

                if (cursor.moveToFirst()) {
                    SmsKey skey = new SmsKey();

                    for (int i = 0; i < itemsCount; ++i) {
                        String date = cursor.getString(cursor
                                .getColumnIndex("date"));
                        String id = cursor.getString(cursor
                                .getColumnIndex("_id"));

                        skey.date = date;
                        skey.id = id;
                        
                        String sskey = skey.toString();
                        if (sskey != null) {
                            Log.trace(TAG_LOG, "Found item with key: " + sskey);
                            keys.addElement(sskey);
                        }
                        cursor.moveToNext();
                    }
                } else {
                    // An empty result returns an empty enumeration before allItemsCount is set, so
                    // getAllCount will query again later.
                    return keys.elements();
                }
            }
            // Cached for getAllCount; set only after a non-empty cursor has been walked.
            allItemsCount = itemsCount;
            return keys.elements();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items keys: ", e);
            throw new IOException("Cannot get all items keys");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public int getAllCount() throws IOException {
        // Integer.MIN_VALUE marks "not yet counted". Once getAllKeys has set a count, that value
        // is returned even if rows change afterwards.
        if (Integer.MIN_VALUE != allItemsCount) {
            return allItemsCount;
        }

        Cursor c = null;
        try {
            c = getSmsCursor();
            return c.getCount();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items keys: ", e);
            throw new IOException("Cannot get all items keys");
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
    }
    
    /**
     * Flushes whatever is still pending. newKeys holds the keys from every batch committed since
     * beginTransaction, not just this one.
     */
    public Vector commit() throws IOException {
        commitSingleBatch();
        return newKeys;
    }
    
    /**
     * Set the transaction to begin.
     */
    public void beginTransaction() {
        // Must be called before add, delete or commit, because it creates the lists they use;
        // calling it again discards anything still pending.
        newKeys = new Vector();
        ops = new ArrayList<ContentProviderOperation>();
        smsIdx = new ArrayList<Integer>();
    }
    /**
     * Commits all the pending ops to the content provider, resolves the
     * results to get the inserted luids and clears the pending ops.
     */
    private void commitSingleBatch() throws IOException {
        long currentTime = 0;

        if (Log.isLoggable(2)) {
            currentTime = System.currentTimeMillis();
        }
        try {
            // With an empty queue applyBatch is skipped, but the finally block still sleeps and
            // clears.
            if (ops.size() > 0) {
                ContentProviderResult[] result = resolver.applyBatch(
                        SMS_AUTHORITY, ops);
                
                // newKeys must be filled with the keys of all the added sms,
                // in the same order as the add operations. Items that could
                // not be inserted get an empty key.
                for (int i = 0; i < smsIdx.size(); i++) {
                    // Results line up with ops by position, so each recorded index picks out an
                    // insert's result. Example: ops [delete, insert, insert] give smsIdx [1, 2],
                    // which read result[1] and result[2].
                    int idx = smsIdx.get(i);
                    String newKey;
                    // A failed insert still adds an empty key, so newKeys stays aligned with the
                    // order of add calls.
                    if (result[idx].uri == null) {
                        if (Log.isLoggable(2)) {
                            Log.info(TAG_LOG,
                                    "Cannot find uri for inserted item, will be marked as failed");
                        }
                        newKeys.addElement("");
                    } else {
                        long smsId = ContentUris.parseId(result[idx].uri);
                        if (Log.isLoggable(4)) {
                            Log.trace(TAG_LOG, "The new contact has id: "
                                    + smsId);
                        }
                        newKey = smsId + "";
                        newKeys.addElement(newKey);
                    }
                }
            }
        } catch (Exception e) {
            if (Log.isLoggable(2)) {
                Log.error(TAG_LOG, "Cannot commit to database", e);
            }
            throw new IOException("Cannot create sms in db");
        } finally {
        	// The pause runs after every batch, including empty and failed ones.
        	try {
        		Thread.sleep(getSleepTime());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            // Prepare for the next commit and clean up
            if (Log.isLoggable(2)) {
                long t = System.currentTimeMillis();
                Log.info(TAG_LOG, "rawContactIdx   size: " + smsIdx.size() + "commitSingleBatch "
                        + ops.size() + "commitSingleBatch cost " + (t - currentTime));
            }

            // Cleared even when applyBatch failed, so those operations are dropped rather than
            // retried.
            ops.clear();
            smsIdx.clear();
        }
    }

    /**
     * Read on each add; the default is 200.
     */
    public int getCommitSize() {
        return commitSize;
    }

    public void setCommitSize(int size) {
        commitSize = size;
    }
    
    public int getSleepTime() {
    	return sleeptime;
    }
    public void setSleepTime(int sleepTime){
    	sleeptime = sleepTime;
    }
}
