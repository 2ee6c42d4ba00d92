/*
 * Reads and writes Android call-log rows through the content resolver, translating between Crecord
 * objects and CallLog.Calls columns. Writes are staged: beginTransaction creates fresh ops,
 * newKeys and crecordIdx; add and delete append ContentProviderOperations to ops; and
 * commitSingleBatch applies them with applyBatch whenever the batch reaches its limit, and once
 * more from commit. crecordIdx records where each insert sits in the current batch, so its result
 * URI can be turned into a new id in newKeys. Reads (load, exists, getAllKeys, getAllCount) query
 * the call log directly and close each cursor they open.
 */
package com.gallavio.android.source.pim.crecord;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.gallavio.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class OldCrecordManager extends CrecordManager {

    private static final String TAG_LOG = "CrecordManager";
    /**
     * Pending-operation count at which delete flushes the batch; add uses commitSize instead.
     */
    private static final int COMMIT_THRESHOLD = 400;
    public static final String CRECORD_AUTHORITY = "call_log";
    public static final String ENCODE_TYPE = "UTF-8";

    /**
     * Pending-operation count at which add flushes the batch; 200 by default, changeable through
     * setCommitSize.
     */
    private  int commitSize = 200;
    /**
     * Milliseconds commitSingleBatch sleeps after each batch, whether it succeeded or not; 0 by
     * default.
     */
    private  int sleeptime = 0;

    /**
     * Integer.MIN_VALUE marks the count as not cached, so getAllCount queries the provider; any
     * other value is returned as is.
     */
    protected int allItemsCount = Integer.MIN_VALUE;

    /**
     * Index in ops of the most recent insert queued by add; it only has meaning within the current
     * batch, because ops is cleared after each commit.
     */
    protected int lastAddBackReferenceId = 0;

    public OldCrecordManager(Context context) {
        super(context);
    }

    @Override
    protected String getAuthority() {
        return CRECORD_AUTHORITY;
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

    /**
     * Parses the key, seeds the record with the key's id and date, then fills the other fields
     * from the matching call-log row. An unparsable key raises IOException; if no row matches, the
     * record comes back with only id and begin time set.
     */
    @Override
    public Crecord load(String strKey) throws IOException {
        CallKey key = new CallKey();
        if(!key.parserKey(strKey)) {
            Log.error(TAG_LOG, "can't Loading crecord: " + strKey);
            throw new IOException("Cannot load crecord   ");
        }
        Log.trace(TAG_LOG, "Loading crecord: " + strKey);
        Crecord crecord = new Crecord();
        crecord.setId(key.id);
        crecord.setBeginTime(key.date);
        loadAllFields(crecord, key);
        return crecord;
    }

    /**
     * Queries the rows selected by getWhereCalls(key) and copies the first match. A null cursor
     * loads nothing and raises no error; any exception while reading columns becomes IOException,
     * and the cursor is closed in both cases.
     */
    private void loadAllFields(Crecord crecord, CallKey key) throws IOException {
        String strKey = key.toString();
        Log.trace(TAG_LOG, "Loading all fields for: " + strKey);

        Cursor cur = resolver.query(CallLog.Calls.CONTENT_URI, null, getWhereCalls(key), null, null);
        if(cur != null) {
            try {
                if(cur.moveToFirst()) {
                    String number = cur.getString(cur.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
                    if(!TextUtils.isEmpty(number)) {
                        // keep only the part enclosed in <...>
                        int callIndex = number.indexOf("<");
                        // Example: "Alice <1234>" is cut to "<1234>" and then stripped to "1234";
                        // a number without "<" is stored unchanged.
                        if(-1 != callIndex) {
                            number = number.substring(callIndex, number.length()).replace("<", "").replace(">", "");
                        } 
                         crecord.setNumber(number);
                    } else {
                        // An empty or null number is stored as the string "-1".
                        crecord.setNumber("-1");
                    }


                    String durationTime = cur.getString(cur.getColumnIndexOrThrow(CallLog.Calls.DURATION));
                    crecord.setDuration(durationTime);

                    int telType = cur.getInt(cur.getColumnIndexOrThrow(CallLog.Calls.TYPE));

                    crecord.setTelType(telType);

                    String name = cur.getString(cur.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));

                    if(!TextUtils.isEmpty(name)) {
                        // Names are wrapped as CDATA, so "Bob" becomes "<![CDATA[Bob]]>"; an empty
                        // name is stored as "" with no wrapper.
                        crecord.setContactName("<![CDATA[" + name + "]]>");
                    } else {
                        crecord.setContactName("");
                    }

                    int numberType = cur.getInt(cur.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_TYPE));

                    // A cached number type of -1 is stored as 0; every other value passes through.
                    if(-1 == numberType) {
                        crecord.setNumberType(0);
                    }else {
                        crecord.setNumberType(numberType);
                    }

                    String numberLabel = cur.getString(cur.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_LABEL));

                    if(!TextUtils.isEmpty(numberLabel) ) {
                        crecord.setNumberLabel(numberLabel);
                    } else {
                        crecord.setNumberLabel("");
                    }
                }
            } catch (Exception ex) {
                Log.error(TAG_LOG, "Cannot load crecord ", ex);
                throw new IOException("Cannot load crecord"); 
            } finally {
                if(cur != null) {
                    cur.close();
                }
            }
        }
    }

    /**
     * Queues an insert for the record and returns null; the new id only appears later in the
     * Vector returned by commit. If the batch already holds getCommitSize() operations it is
     * applied first, so with the default of 200 the 201st add commits the batch before queuing.
     */
    @Override
    public String add(Crecord item) throws IOException {
        if(Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Saving crecord");
        }

        if (ops.size() >= getCommitSize()) {
            commitSingleBatch();
        }
        int sizeBefore = ops.size();
        prepareAllFields(item, ops);
        // prepareAllFields may add nothing for some call types, so an index is recorded only when
        // ops grew; otherwise this record gets no entry in newKeys, not even an empty one.
        if (ops.size() > sizeBefore) {
            // remember the position of this insert in the batch
            lastAddBackReferenceId = ops.size()-1;
            crecordIdx.add(new Integer(lastAddBackReferenceId));
        }

        return null;
    }

    /**
     * Applies all pending operations in one applyBatch call and appends one key per recorded
     * insert to newKeys, in insertion order: the row id parsed from the result URI, or "" when the
     * URI is null. Delete operations have results too but no entry in crecordIdx, so they add no
     * keys. Any failure becomes IOException.
     */
    private void commitSingleBatch() throws IOException {

        long appBegin = 0;
        if(Log.isLoggable(2)) {
            appBegin = System.currentTimeMillis();
        }

        try {
            if (ops.size() > 0) {
                ContentProviderResult[] res = resolver.applyBatch(CRECORD_AUTHORITY, ops);

                // crecordIdx values index into res because res holds one result per operation in
                // ops, in the same order.
                for(int i = 0; i < crecordIdx.size(); ++i) {
                    int idx = crecordIdx.get(i).intValue();
                    if(res[idx].uri == null) {
                        if(Log.isLoggable(2)) {
                            Log.info(TAG_LOG, "Cannot find uri for inserted item, will be marked as failed");
                        }
                        // an empty key marks the item as failed
                        newKeys.addElement("");
                    } else {

                        long id = ContentUris.parseId(res[idx].uri);
                        if(Log.isLoggable(4)) {
                            Log.trace(TAG_LOG, "The new crecord has id: " + id);
                        }
                        newKeys.addElement("" + id);
                    }
                }
            }
        } catch (Exception ex) {
            if(Log.isLoggable(2)) {
                Log.error(TAG_LOG, "Cannot commit to database", ex);
            }
            throw new IOException("Cannot create crecord in db");
        } finally {

            // This block runs on success and failure alike: it pauses for getSleepTime() ms, then
            // empties ops and crecordIdx, so a failed batch's operations are not kept for a later
            // commit.
            try{
                Thread.sleep(getSleepTime());
            } catch (InterruptedException e){
                e.printStackTrace();
            }

            if(Log.isLoggable(2)) {
                long appEnd = System.currentTimeMillis();
                Log.info(TAG_LOG, "crecordId   size: " + crecordIdx.size() + "commitSingleBatch " + ops.size()+ "commitSingleBatch cost "+ (appEnd-appBegin));
            }
            ops.clear();
            crecordIdx.clear();
        }
    }


    /**
     * Builds one insert with number, date, duration, type, NEW set to 0, cached name, number type
     * and label, writing "" for empty strings. Date and duration are passed on as the record's
     * strings.
     */
    private void prepareAllFields(Crecord crecord, List<ContentProviderOperation> ops) {
        ContentProviderOperation.Builder builder = prepareBuilderCrecord(crecord.getId());



        String number = crecord.getNumber();

        if(!TextUtils.isEmpty(number)) {
            builder = builder.withValue(CallLog.Calls.NUMBER, number);
        } else {
            builder = builder.withValue(CallLog.Calls.NUMBER, "");
        }

        String date = crecord.getBeginTime();
        builder = builder.withValue(CallLog.Calls.DATE, date);


        
        String duration = crecord.getDuration();
        builder = builder.withValue(CallLog.Calls.DURATION, duration);

        int teleType = crecord.getTelType();

        // call types 5, 4 and 10 are not inserted
        if(5 != teleType && 
           4 != teleType &&
           10 != teleType) {

            builder = builder.withValue(CallLog.Calls.TYPE, teleType);

            builder = builder.withValue(CallLog.Calls.NEW, 0);

            String name = crecord.getContactName();
            if(!TextUtils.isEmpty(name)) {
                builder = builder.withValue(CallLog.Calls.CACHED_NAME, name);
            } else {
                builder = builder.withValue(CallLog.Calls.CACHED_NAME, "");
            }


            builder = builder.withValue(CallLog.Calls.CACHED_NUMBER_TYPE, crecord.getNumberType());

            String numberLabel = crecord.getNumberLabel();

            if(!TextUtils.isEmpty(numberLabel)) {
                builder = builder.withValue(CallLog.Calls.CACHED_NUMBER_LABEL, numberLabel);
            } else {
                builder = builder.withValue(CallLog.Calls.CACHED_NUMBER_LABEL, "");
            }
            ContentProviderOperation operation = builder.build();
            ops.add(operation);
        }
    }

    /**
     * Starts an insert on CallLog.Calls.CONTENT_URI; the caller adds the column values.
     */
    private ContentProviderOperation.Builder prepareBuilderCrecord(long crecordId) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CallLog.Calls.CONTENT_URI);


        return builder;
    }

    @Override
    public void update(String id, Crecord newItem) throws IOException {
    }

    @Override
    public void beginTransaction() {
        // Each call replaces all three collections, so commit no longer returns keys from an
        // earlier transaction, and operations queued but not committed are discarded.
        newKeys  = new Vector();
        ops = new ArrayList<ContentProviderOperation>();
        crecordIdx = new ArrayList<Integer>();
    }

    /**
     * Queues a delete of the row whose id is in the parsed key. The batch is flushed first at
     * COMMIT_THRESHOLD (400) pending operations rather than at getCommitSize(). An unparsable key
     * raises IOException and queues nothing.
     */
    @Override
    public void delete(String calllogKey) throws IOException {

        if(Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Deleting calllog: " + calllogKey);
        }

        if (ops.size() >= COMMIT_THRESHOLD) {
            commitSingleBatch();
        }

        CallKey key = new CallKey();
        if( !key.parserKey(calllogKey)) {
            throw new IOException("Cannot delete calllog...: " + calllogKey); 
        }

        prepareHardDelete(key);
    }


    /**
     * Deletes by row id appended to the call-log URI, e.g. id "17" gives CONTENT_URI/17; a
     * non-numeric id makes Long.parseLong throw NumberFormatException.
     */
    @Override
    void prepareHardDelete(CallKey key) {
        if(Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Preparing to hard delete calllog: " + key.id);
        }

        Uri uri = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, Long.parseLong(key.id));

        ContentProviderOperation.Builder builder =
            ContentProviderOperation.newDelete(uri);
        ops.add(builder.build());
    }


    @Override
    public void deleteAll() throws IOException {
    }

    /**
     * Returns true only when the key parses and its query returns at least one row; a query
     * exception is logged and reported as false.
     */
    @Override
    public boolean exists(String strKey) {

        boolean exist = false;
        CallKey key = new CallKey();
        if(!key.parserKey(strKey)) {
            exist = false;
        } else {
            Cursor cur = null;
            try {
                cur = resolver.query(CallLog.Calls.CONTENT_URI, null, getWhereCalls(key), null, null);
                if((cur!=null) && (cur.moveToFirst())) {
                    exist = true;
                }
            } catch (Exception ex) {
                Log.error(TAG_LOG, "query calllog error is", ex);
            } finally {
                if(cur != null) {
                    cur.close();
                }
            }
        }
        return exist;
    }


    /**
     * Projects only DATE and _ID, in that order, which getAllKeys reads as columns 0 and 1. The
     * caller owns the returned cursor, must close it, and may receive null.
     */
    @Override
    public Cursor getCrecordCursor() {
        String[]  cols = new String[] { CallLog.Calls.DATE, CallLog.Calls._ID };
        Cursor calllogCur = resolver.query(CallLog.Calls.CONTENT_URI, cols, null, null, null);
        return calllogCur;
    }

    /**
     * Builds one key string per call-log row from its date and id. A null or empty cursor yields
     * an empty enumeration; any error while reading becomes IOException.
     */
    @Override
    public Enumeration getAllKeys() throws IOException {

        Vector<String> itemKeys;
        Cursor crecordCur = getCrecordCursor();
        try {
            if (crecordCur != null) {
                int callLogListSize = crecordCur.getCount();
                itemKeys = new Vector<String>(callLogListSize);

                if (!crecordCur.moveToFirst()) {
                    return itemKeys.elements();
                }

                // One CallKey is reused for every row; each pass overwrites date and id before
                // toString, so no value carries over between rows.
                CallKey key = new CallKey();
                for(int i = 0; i < callLogListSize; i++) {
                    key.date = crecordCur.getString(0);
                    key.id = crecordCur.getString(1);
                    String strKey = key.toString();
                    if (strKey != null) {
                        Log.trace(TAG_LOG, "Found item with key: " + strKey);
                        itemKeys.addElement(strKey);
                    }
                    crecordCur.moveToNext();
                }
            } else {
                itemKeys = new Vector<String>();
            }
        } catch (Exception ex) {
            Log.error(TAG_LOG, "Cannot get all items keys: ", ex);
            throw new IOException("Cannot get all items keys");
        } finally {
            if(crecordCur != null) {
                crecordCur.close();
            }
        }
        return itemKeys.elements();


    }

    /**
     * Returns allItemsCount when it holds a cached value, otherwise the row count of
     * getCrecordCursor(). A failed query, including a null cursor whose getCount throws, becomes
     * IOException.
     */
    @Override
    public int getAllCount() throws IOException {
        if(Integer.MIN_VALUE != allItemsCount) {
            return allItemsCount;
        }

        int count = 0;

        Cursor cur = null;
        try {
            cur = getCrecordCursor();
            count = cur.getCount();
        } catch (Exception ex) {
            Log.error(TAG_LOG, "Cannot get all items keys: ", ex);
            throw new IOException("Cannot get all items keys");
        } finally {
            if(cur != null) {
                cur.close();
            }
        }

        return count;
        
    }

    /**
     * Applies whatever is still pending and returns newKeys: the keys of every insert committed
     * since beginTransaction, including earlier automatic batches, in add order, with "" marking a
     * failed insert.
     */
    @Override
    public Vector commit() throws IOException {

        commitSingleBatch();

        return newKeys;
    }


}
