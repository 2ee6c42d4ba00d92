/*
 * Maps SMS messages between sync records and the Android SMS content provider under the "sms"
 * authority. Reads go straight to the provider, matching each record by a key that carries its
 * date and row id. Writes and deletes are queued as ContentProviderOperations in the shared ops
 * list and applied in batches: beginTransaction creates fresh lists, add and delete queue
 * operations and flush a full batch early, and commit flushes the rest and returns the keys of
 * inserted rows. A cached item count is filled by getAllKeys and reused by getAllCount.
 */
package com.gallavio.sync.source.pim.sms;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.Telephony;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.UrlEncoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class OldSmsManager extends SmsManager {

    public static final String SMS_AUTHORITY = "sms";

    private static final String TAG_LOG = "SmsManager";

    /**
     * Needed to resolve conversation thread ids when building inserts.
     */
    private Context mContext;

    private static final Uri SMS_URI = Uri.parse("content://sms");

    public static final String SQL_AND = " and ";
    private static final String SQL_EQUAL = " = ";
    public static final String SQL_RIGHT_BRACKET = ")";
    
    public static final String ENCODE_TYPE = "UTF-8";
    public static final String SQL_SIGNAL_QUOTES = "'";

    /**
     * Operations are committed in groups of commitSize.
     * The default size is 50 and can be changed by the application
     * calling setCommitSize.
     */
    private static final int COMMIT_THRESHOLD = 50;

    private int commitSize = COMMIT_THRESHOLD;

    /**
     * Milliseconds to pause after every batch commit, including failed ones.
     */
    private int sleeptime = 0;

    /**
     * Integer.MIN_VALUE means "not counted yet"; getAllCount treats any other value as a cached
     * result.
     */
    protected int allItemsCount = Integer.MIN_VALUE;

    /**
     * Index in ops of the insert queued by the most recent add that produced one.
     */
    protected int lastAddBackReferenceId = 0;

    public OldSmsManager(Context aContext) {
        super(aContext);
        mContext = aContext;
    }

    @Override
    protected String getAuthority() {
        return SMS_AUTHORITY;
    }

    @Override
    public SmsMessage load(String id) throws IOException {
        // Delegates with an empty, non-null mapping.
        return load(id, new HashMap<String, List<Integer>>());
    }

    /**
     * Loads the sms identified by the given key.
     */
    private SmsMessage load(String key, HashMap<String, List<Integer>> mapping)
            throws IOException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Loading sms: " + key);
        }

        SmsMessage msg = new SmsMessage();

        // The key must parse into a date and row id; anything else is reported as an IOException
        // before any query runs.
        SmsKey id = new SmsKey();
        if (id.parserKey(key)) {
            msg.setDate(id.date);
            msg.setId(id.id);
        } else {
            throw new IOException("Cannot parser sms " + key);
        }
        loadAllFields(msg, id, mapping);
        return msg;
    }

    @Override
    protected String getWhereSms(SmsKey keyMsg) {
    	StringBuffer syncFilterSql = new StringBuffer();
    	syncFilterSql.append("date").append(SQL_EQUAL)
    	.append(DatabaseUtils.sqlEscapeString(String.valueOf(keyMsg.date))).append(SQL_AND)
    	.append("_id").append(SQL_EQUAL)
    	.append(DatabaseUtils.sqlEscapeString(String.valueOf(keyMsg.id)));

        return syncFilterSql.toString();
    }

    private void loadAllFields(SmsMessage msg, SmsKey keyMsg, HashMap<String, List<Integer>> mapping)
            throws IOException {
        Cursor cur = null;
        long msgId = msg.getId();
        try {
            // Only the first matching row is read, since date plus _id is expected to identify one
            // message.
            cur = resolver.query(SMS_URI,null,getWhereSms(keyMsg), null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    msg.setId(cur.getLong(cur.getColumnIndexOrThrow("_id")));
                    String address = cur.getString(cur.getColumnIndexOrThrow("address"));
                    msg.setAddress(address);
                    // The display name is the raw address wrapped in a CDATA section rather than a
                    // looked-up contact name.
                    String cName = "<![CDATA[" +  address + "]]>";
           
                    msg.setName(cName);
                    String receiveTime = "";
                    msg.setReceiveDate(receiveTime);
                    int protocol = cur.getInt(cur.getColumnIndex(Sms.PROTOCOL));
                    msg.setProtocol(protocol);
                    
                    int read = cur.getInt(cur.getColumnIndex(Sms.READ));
                    msg.setIsRead(read);

                    int status = cur.getInt(cur.getColumnIndex(Sms.STATUS));
                    msg.setStaus(status);

                    int type = cur.getInt(cur.getColumnIndex(Sms.TYPE));
                    msg.setType(type);
                    String subject = cur.getString(cur.getColumnIndexOrThrow("subject"));
                    if (!TextUtils.isEmpty(subject)) {
                        // Subject and body are URL-encoded in UTF-8 here and decoded again in
                        // prepareAllFields, so values round-trip through the sync format; an empty
                        // or null value becomes the encoding of "".
                        msg.setSubject(new String(UrlEncoder.encode(subject, ENCODE_TYPE)));
                    } else {
                        msg.setSubject(new String(UrlEncoder.encode("", ENCODE_TYPE)));
                    }
                    String body = cur.getString(cur.getColumnIndexOrThrow("body"));
                    if (!TextUtils.isEmpty(body)) {
                        msg.setBodyData(new String(UrlEncoder.encode(body, ENCODE_TYPE)));
                    } else {
                        msg.setBodyData(new String(UrlEncoder.encode("", ENCODE_TYPE)));
                    }
                    
                    // Side information carries the same message type, network type 0 and an
                    // encoded empty snippet.
                    SmsItemInfo msgInfo = new SmsItemInfo();
                    msgInfo.setMessageType(type);
                    msgInfo.setNetworkType(0);
                    msgInfo.setSnippet(new String(UrlEncoder.encode("", ENCODE_TYPE)));
                    msg.setItemInfoData(msgInfo);                   
                } else {
                    // When no row matches, the call fails only if no row with this id exists at
                    // all; otherwise the message is returned with just the date and id taken from
                    // the key.
                    if (!exists("" + msgId)) {
                        throw new IOException("Cannot find sms " + msgId);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.error(TAG_LOG, "loadAllFields Cannot load sms ", e);

            throw new IOException("loadAllFields Cannot load sms");
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    @Override
    public String add(SmsMessage sms) throws IOException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Saving contact");
        }
        // Flushing before queueing keeps each applyBatch at most getCommitSize operations.
        if (ops.size() >= getCommitSize()) {

            /*
             * If we exceed the max number of operations we commit the current
             * single batch
             */

            commitSingleBatch();

        }
        int opsBefore = ops.size();
        prepareAllFields(sms, null, ops);
        // Only a grown list means an insert was queued; a draft (type 3) adds nothing, so no index
        // is recorded and commit returns no key for it.
        if (ops.size() > opsBefore) {
            lastAddBackReferenceId = ops.size() - 1;
            smsIdx.add(new Integer(lastAddBackReferenceId));
        }
        return null;
    }

    private String createFieldId(Object[] fields) {

        if (fields == null || fields.length == 0) {
            return "";
        }

        StringBuffer fieldId = new StringBuffer();

        Object f = fields[0];
        if (f != null) {
            fieldId.append(f.toString());
        }

        for (int i = 1; i < fields.length; i++) {
            f = fields[i];
            if (fields[i] != null) {
                fieldId.append("-").append(f.toString());
            }
        }

        return fieldId.toString();
    }

    /**
     * For ("", 0) the array is { "", "0" }, giving "-0".
     */
    private String createFieldId(String field, int index) {

        String[] values = { field, Integer.toString(index) };

        return createFieldId(values);
    }

    private ContentProviderOperation.Builder prepareBuilderSms(long id, String fieldId,
            HashMap<String, List<Integer>> mapping, List<ContentProviderOperation> ops) {
        ContentProviderOperation.Builder builder = null;
        if (mapping == null) {
            builder = ContentProviderOperation.newInsert(SMS_URI);
        } else {
            if (id != -1) {
                // Update
                builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(SMS_URI, id));
                Log.trace(TAG_LOG, "Updating sms data: " + id);
            } else {
                Log.trace(TAG_LOG, "update  sms data error");
            }
        }
        return builder;
    }

    /**
     * Prepare the sms fields to add. Messages of type 3 are not added.
     */
    private void prepareAllFields(SmsMessage msg, HashMap<String, List<Integer>> mapping,
            List<ContentProviderOperation> ops) {

        // The field id is computed but not used by the builder it is passed to.
        String fieldId = createFieldId("", 0);
        
        // Passing a null mapping makes this builder always an insert.
        ContentProviderOperation.Builder builder = prepareBuilderSms(msg.getId(), fieldId, null,
                ops);

        // The first operation of each batch is marked as a yield point, letting applyBatch yield
        // its transaction there.
        if (ops.size() == 0) {
            builder.withYieldAllowed(true);
        }

        String strAddress = msg.getAddress();
   
               if (!TextUtils.isEmpty(strAddress)) {
                     builder = builder.withValue("address",strAddress);
                } else {
                     builder = builder.withValue("address", "");
                }
          
        builder = builder.withValue("date", msg.getDate());
        // Every written message is stored as already read, whatever the source read flag was.
        builder = builder.withValue("read", "1");

        int type = msg.getType();
        // Type 3 is the draft type in Telephony.Sms; drafts are skipped entirely, so no operation
        // is added for them.
        if (type != 3) {
            builder = builder.withValue("type", type);
            int protocol = msg.getProtocol();
            int status = msg.getStatus();
            builder = builder.withValue("status", status);
            if (type != 3) {
                builder = builder.withValue("protocol", protocol);
            } else {
                builder = builder.withValue("protocol", "");
            }
            String strSubject = msg.getSubject();
            if (!TextUtils.isEmpty(strSubject)) {
                // A subject that fails to decode is left out of the insert instead of aborting it.
                try {
                    strSubject = new String(URLDecoder.decode(strSubject, ENCODE_TYPE));
                    builder = builder.withValue("subject", strSubject);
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
            String strBody = msg.getBodyData();
            long threadId = 0;
            // The body is decoded the same way; on an unsupported encoding the body column is left
            // unset.
            if (!TextUtils.isEmpty(strBody)) {
                try {
                    strBody = new String(URLDecoder.decode(strBody, ENCODE_TYPE));
                    builder = builder.withValue("body", strBody);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                builder = builder.withValue("body", "");
            }
            // The thread id is taken from the provider for the address, creating a thread if none
            // exists, so the message lands in the right conversation.
            if (threadId == 0 && strAddress != null) {
                threadId = Telephony.Threads.getOrCreateThreadId(mContext, strAddress);
            }
            builder = builder.withValue("thread_id", threadId);
            ops.add(builder.build());
        }

    }

    @Override
    public void update(String id, SmsMessage sms) throws IOException {
    	
    }

    @Override
    public void delete(String key) throws IOException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Deleting sms: " + key);
        }

        if (ops.size() >= COMMIT_THRESHOLD) {
            /*
             * If we exceed the max number of operations we commit the current
             * single batch
             */
            commitSingleBatch();
        }

        SmsKey id = new SmsKey();

        // Only the parsed row id is used for the delete; the date part of the key is ignored.
        if (id.parserKey(key)) {
            prepareHardDelete(id);
            return;
        }
        throw new IOException("Cannot delete sms...: " + key);

    }

    @Override
    void prepareHardDelete(SmsKey key) {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Preparing to hard delete sms: " + key.id);
        }

        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(
                ContentUris.withAppendedId(SMS_URI, Long.parseLong(key.id)));
        ops.add(builder.build());

    }

    @Override
    public void deleteAll() throws IOException {
    	
    }
    
    @Override
    public boolean exists(String id) {
        Cursor cursor = resolver.query(SMS_URI, null, "_id = ?", new String[] { id }, null);
        boolean exist = false;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                exist = true;
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "query sms id "+ id +" error the error is "+e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return exist;
    }

    @Override
    protected Cursor getSmsCursor() {
       
         StringBuffer syncFilterSql = new StringBuffer();

         syncFilterSql.append(" (") .append(Sms.TYPE).append(SQL_EQUAL).append(Sms.MESSAGE_TYPE_INBOX)
         .append(" or ").append(Sms.TYPE).append(SQL_EQUAL).append(Sms.MESSAGE_TYPE_SENT)
         .append(" or ").append(Sms.TYPE).append(SQL_EQUAL).append(Sms.MESSAGE_TYPE_DRAFT)
         .append(SQL_RIGHT_BRACKET);

        
        return resolver.query(SMS_URI, null, syncFilterSql.toString(), null,
                null);
    }

    @Override
    public Enumeration getAllKeys() throws IOException {
        Cursor cur = null;
        try {
            cur = getSmsCursor();
            int count = 0;
            if (cur != null) {
                count = cur.getCount();
            }
            // Sized from the cursor count; a null cursor gives an empty list and caches a count of
            // 0.
            Vector keys = new Vector(count);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    SmsKey id = new SmsKey();
                    // Iterates count times, advancing the cursor after each row; rows whose key
                    // string is null are skipped but still counted.
                    for (int i = 0; i < count; i++) {
                        String date = cur.getString(cur.getColumnIndex("date"));
                        String objectId = cur.getString(cur.getColumnIndex("_id"));
                        id.date = date;
                        id.id = objectId;
                        
                        String kid = id.toString();
                        if (kid != null) {
                            Log.trace(TAG_LOG, "Found item with key: " + kid);
                            keys.addElement(kid);
                        }
                        cur.moveToNext();
                    }
                } else {
                    // An empty result returns early without updating the cached count, so
                    // getAllCount queries again later.
                    return keys.elements();
                }
            }
            // Caches the row count so getAllCount can skip a second query.
            allItemsCount = count;
            return keys.elements();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items keys: ", e);
            throw new IOException("Cannot get all items keys");
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    @Override
    public int getAllCount() throws IOException {

        // If we have previously retrieved the value for all items count
        // then we return that value here.

        if (Integer.MIN_VALUE != allItemsCount) {
            return allItemsCount;
        }

        // If we have not previously cached the count we must query the
        // provider.

        int res = 0;

        Cursor cur = null;
        try {
        	cur = getSmsCursor();
        	// Uses the same type filter as getAllKeys so both report the same set of messages.
        	res = cur.getCount();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items keys: ", e);
            throw new IOException("Cannot get all items keys");
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return res;
    }

    @Override
    public Vector commit() throws IOException {
        commitSingleBatch();
        return newKeys;
    }

    @Override
    public void beginTransaction() {
        newKeys = new Vector();
        ops = new ArrayList<ContentProviderOperation>();
        smsIdx = new ArrayList<Integer>();
    }

    /**
     * Commit a single batch operation on the content provider
     */
    private void commitSingleBatch() throws IOException {
        long t1 = 0L;
        if (Log.isLoggable(2)) {
            t1 = System.currentTimeMillis();
        }

        try {
            if (ops.size() > 0) {
                // Results come back in the same order as ops, so the indexes stored in smsIdx
                // point at the results of the queued inserts.
                ContentProviderResult[] res = resolver.applyBatch(SMS_AUTHORITY, ops);

                for (int i = 0; i < smsIdx.size(); i++) {
                    int idx = smsIdx.get(i).intValue();
                    // An insert without a result URI still adds an empty key, keeping newKeys
                    // aligned one-to-one with the adds.
                    if (res[idx].uri == null) {
                        if (Log.isLoggable(2)) {
                            Log.info(TAG_LOG, "Cannot find uri for inserted item, will be marked as failed");
                        }
                        newKeys.addElement("");
                        continue;
                    }
                    long cId = ContentUris.parseId(res[idx].uri);

                    if (Log.isLoggable(4)) {
                        Log.trace(TAG_LOG, "The new contact has id: " + cId);
                    }

                    String key = "" + cId;

                    newKeys.addElement(key);
                }
            }
        } catch (Exception e) {
            if (Log.isLoggable(2)) {
                Log.error(TAG_LOG, "Cannot commit to database", e);
            }
            // The original exception is logged and replaced by a generic IOException.
            throw new IOException("Cannot create sms in db");
        } finally {
            // The sleep and the clearing of both lists run even when the batch failed, so a failed
            // batch is dropped rather than retried.
            try {
                Thread.sleep(getSleepTime());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (Log.isLoggable(2)) {
                long t2 = System.currentTimeMillis();

                Log.info(TAG_LOG, "rawContactIdx   size: " + smsIdx.size()
                        + "commitSingleBatch " + ops.size() + "commitSingleBatch cost " + (t2 - t1));
            }
            // Clearing ops and smsIdx together keeps the stored indexes valid for the next batch.
            ops.clear();
            smsIdx.clear();
        }
    }

    @Override
    public int getCommitSize() {
        return commitSize;
    }

    @Override
    public void setCommitSize(int commitSize) {
        this.commitSize = commitSize;
    }

    @Override
    public int getSleepTime() {
        return sleeptime;
    }

    @Override
    public void setSleepTime(int sleeptime) {
        this.sleeptime = sleeptime;
    }

}
