/*
 * Reads, queues inserts and deletes for, and counts entries of the Android call log through the
 * resolver field. String keys are parsed by CallKey into a date and an id: load and exists query
 * the call log with those two values, and getAllKeys builds keys from the same two columns. add
 * and delete append ContentProviderOperations to the shared ops list and flush it through
 * commitSingleBatch once it is full; commit flushes the remainder and returns newKeys.
 * beginTransaction must run first, since it creates ops, crecordIdx and newKeys.
 */
package com.gallavio.sync.source.pim.crecord;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class OldCrecordManager extends CrecordManager {
    private static final String TAG_LOG = "CrecordManager";
    public static final String CRECORD_AUTHORITY = "call_log";
    /**
     * Default batch size. add checks against getCommitSize(), which can be changed, while delete
     * always compares against this constant.
     */
    private static final int COMMIT_THRESHOLD = 50;

    public static final String ENCODE_TYPE = "UTF-8";

    private int commitSize = COMMIT_THRESHOLD;
    /**
     * Milliseconds slept after every batch attempt in commitSingleBatch's finally block; 0 means
     * no pause.
     */
    private int sleeptime = 0;

    /**
     * Integer.MIN_VALUE means no cached count, so getAllCount queries the provider; any other
     * value is returned as is.
     */
    protected int allItemsCount = Integer.MIN_VALUE;

    /**
     * Position in ops of the most recently queued insert, which is the index its result will have
     * in the applyBatch result array.
     */
    protected int lastAddBackReferenceId = 0;

    public OldCrecordManager(Context context) {
        super(context);
    }

    protected String getAuthority() {
        return CRECORD_AUTHORITY;
    }

    public int getCommitSize() {
        return commitSize;
    }

    public void setCommitSize(int commitSize) {
        this.commitSize = commitSize;
    }

    public int getSleepTime() {
        return sleeptime;
    }

    public void setSleepTime(int sleeptime) {
        this.sleeptime = sleeptime;
    }

    /**
     * Load all fields of the crecord.
     */
    public Crecord load(String key) throws IOException {

        CallKey callkey = new CallKey();
        // The key must parse into a date and an id, otherwise no query is made and an IOException
        // is thrown.
        if (!callkey.parserKey(key)) {
            Log.error(TAG_LOG, "can't Loading crecord: " + key);
            throw new IOException("Cannot load crecord   ");
        }
        Log.trace(TAG_LOG, "Loading crecord: " + key);
        Crecord crecord = new Crecord();
        crecord.setId(callkey.id);
        crecord.setBeginTime(callkey.date);

        loadAllFields(crecord, callkey);

        return crecord;
    }

    private void loadAllFields(Crecord crecord, CallKey key) throws IOException {

        Log.trace(TAG_LOG, "Loading all fields for: " + key.toString());

        // The selection arguments are passed as date then id, an order that must match the
        // placeholders produced by getWhereCalls.
        Cursor c = resolver.query(Calls.CONTENT_URI,
                null,
                getWhereCalls(key),
                new String[] { key.date, key.id },
                null);
        try {
            if (c != null) {
                // With no matching row the record keeps only the id and begin time set in load,
                // and no error is raised.
                if (c.moveToFirst()) {
                    String number = c.getString(c.getColumnIndexOrThrow(Calls.NUMBER));
                    if (!TextUtils.isEmpty(number)) {
                        // Keep only the address enclosed in angle brackets, if any
                        int pos = number.indexOf("<");
                        // For "Office <5551234>" the substring from '<' is "<5551234>", and
                        // stripping the brackets leaves "5551234".
                        if (-1 != pos) {
                            crecord.setNumber(number.substring(pos, number.length())
                                    .replace("<", "").replace(">", ""));
                        } else {
                            crecord.setNumber(number);
                        }
                    } else {
                        // An empty or null number is stored as "-1".
                        crecord.setNumber("-1");
                    }
                    crecord.setDuration(c.getString(c.getColumnIndexOrThrow(Calls.DURATION)));
                    crecord.setTelType(c.getInt(c.getColumnIndexOrThrow(Calls.TYPE)));
                    String name = c.getString(c.getColumnIndexOrThrow(Calls.CACHED_NAME));
                    if (!TextUtils.isEmpty(name)) {
                        // The cached name is wrapped in CDATA markers; an empty name becomes an
                        // empty string.
                        crecord.setContactName("<![CDATA["+name+"]]>");
                    } else {
                        crecord.setContactName("");
                    }

                    int numbertype = c.getInt(c.getColumnIndexOrThrow(Calls.CACHED_NUMBER_TYPE));
                    // A cached number type of -1 is reported as 0.
                    if (-1 == numbertype) {
                        crecord.setNumberType(0);
                    } else {
                        crecord.setNumberType(numbertype);
                    }
                    String numberlabel = c.getString(c.getColumnIndexOrThrow(Calls.CACHED_NUMBER_LABEL));
                    if (!TextUtils.isEmpty(numberlabel)) {
                        crecord.setNumberLabel(numberlabel);
                    } else {
                        crecord.setNumberLabel("");
                    }
                }
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot load crecord ", e);
            throw new IOException("Cannot load crecord");
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Queues an insert operation for the crecord. The pending batch is
     * committed first once it has reached the commit size.
     * @param crecord
     * @return String
     * @throws IOException
     */
    public String add(Crecord crecord) throws IOException {

        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Saving crecord");
        }
        // The full batch is flushed before queueing, so the new operation is the first in a fresh
        // list and its recorded index matches the next applyBatch result.
        if (ops.size() >= getCommitSize()) {
            commitSingleBatch();
        }
        int sizeBeforeAdd = ops.size();
        prepareAllFields(crecord, ops);
        // prepareAllFields may queue nothing; only when an operation was added is its index
        // recorded. The returned key is null, and new ids come back from commit.
        if (ops.size() > sizeBeforeAdd) {
            lastAddBackReferenceId = ops.size() - 1;
            crecordIdx.add(new Integer(lastAddBackReferenceId));
        }

        return null;
    }

    private void commitSingleBatch() throws IOException {
        long startOfBatch = 0;
        if (Log.isLoggable(2)) {
            startOfBatch = System.currentTimeMillis();
        }
        try {
            if (ops.size() > 0) {
                // Results are parallel to ops; crecordIdx picks out only the insert positions, so
                // delete results never produce entries in newKeys.
                ContentProviderResult[] results = resolver.applyBatch(CRECORD_AUTHORITY, ops);
                for (int i=0;i<crecordIdx.size();i++) {
                    int index = (crecordIdx.get(i)).intValue();
                    if (results[index].uri == null) {
                        if (Log.isLoggable(2)) {
                            Log.info(TAG_LOG, "Cannot find uri for inserted item, will be marked as failed");
                        }
                        // An empty string keeps newKeys at exactly one entry per queued insert, in
                        // queue order.
                        newKeys.addElement("");
                    } else {
                        // parseId reads the last path segment, so a result uri ending in /42 gives
                        // id 42.
                        long crecordId = android.content.ContentUris.parseId(results[index].uri);
                        if (Log.isLoggable(4)) {
                            Log.trace(TAG_LOG, "The new crecord has id: " + crecordId);
                        }
                        newKeys.addElement(""+crecordId);
                    }
                }
            }
        } catch (Exception e) {
            if (Log.isLoggable(2)) {
                Log.error(TAG_LOG, "Cannot commit to database", e);
            }
            // Only the message survives; the cause is logged but not chained.
            throw new IOException("Cannot create crecord in db");
        } finally {
            // The sleep and the clearing run whether or not applyBatch succeeded, so a failed
            // batch is not resubmitted by a later commit.
            try {
                Thread.sleep(getSleepTime());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (Log.isLoggable(2)) {
                long endOfBatch = System.currentTimeMillis();
                Log.info(TAG_LOG, "crecordId   size: " + crecordIdx.size() + "commitSingleBatch " + ops.size() + "commitSingleBatch cost " + (endOfBatch - startOfBatch));
            }

            ops.clear();
            crecordIdx.clear();
        }
    }

    private void prepareAllFields(Crecord crecord, List<ContentProviderOperation> ops) {

        // Always an insert at Calls.CONTENT_URI; the provider assigns the new row id, which is
        // what commit returns.
        ContentProviderOperation.Builder builder = prepareBuilderCrecord(crecord.getId());
        String number = crecord.getNumber();
        if (!TextUtils.isEmpty(number)) {
            builder.withValue(Calls.NUMBER, number);
        } else {
            builder.withValue(Calls.NUMBER, "");
        }
        builder.withValue(Calls.DATE, crecord.getBeginTime());
        builder.withValue(Calls.DURATION, crecord.getDuration());
        int telType = crecord.getTelType();
        // Records of type 10, rejected or voicemail get no operation at all, so add records no
        // index and commit returns no key for them.
        if (!(10 == telType
                || Calls.REJECTED_TYPE == telType
                || Calls.VOICEMAIL_TYPE == telType)) {
            builder.withValue(Calls.TYPE, telType);
            // Inserted entries are flagged as not new.
            builder.withValue(Calls.NEW, 0);
            String name = crecord.getContactName();
            if (!TextUtils.isEmpty(name)) {
                // The name is stored as held by the record, so one produced by load keeps its
                // CDATA wrapper.
                builder.withValue(Calls.CACHED_NAME, name);
            } else {
                builder.withValue(Calls.CACHED_NAME, "");
            }
            builder.withValue(Calls.CACHED_NUMBER_TYPE, crecord.getNumberType());

            String numberlabel = crecord.getNumberLabel();
            if (!TextUtils.isEmpty(numberlabel)) {
                builder.withValue(Calls.CACHED_NUMBER_LABEL, numberlabel);
            } else {
                builder.withValue(Calls.CACHED_NUMBER_LABEL, "");
            }
            
            ops.add(builder.build());
        }
    }

    private ContentProviderOperation.Builder prepareBuilderCrecord(long id) {

        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(Calls.CONTENT_URI);

        return builder;
    }

    public void update(String key, Crecord crecord) throws IOException {
    }

    public void beginTransaction() {
        // Replaces all pending state; ops is created only here, so add and delete need this call
        // first.
        newKeys = new Vector<String>();
        ops = new ArrayList<ContentProviderOperation>();
        crecordIdx = new ArrayList<Integer>();

    }

    public void delete(String key) throws IOException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Deleting calllog: " + key);
        }

        // Flushing before queueing keeps the delete in the new batch, mirroring add.
        if (ops.size() >= COMMIT_THRESHOLD) {
            commitSingleBatch();
        }

        CallKey callkey = new CallKey();
        // An unparseable key fails with an IOException and nothing is queued.
        if (!callkey.parserKey(key)) {
            throw new IOException("Cannot delete calllog...: " + key);
        }

        prepareHardDelete(callkey);
    }

    void prepareHardDelete(CallKey key) {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Preparing to hard delete calllog: " + key.id);
        }
        // Deletes by row id alone; the key's date is not used. A non-numeric id makes parseLong
        // throw an unchecked NumberFormatException rather than an IOException.
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newDelete(ContentUris.withAppendedId(Calls.CONTENT_URI,
                        Long.parseLong(key.id)));

        ops.add(builder.build());

    }

    public void deleteAll() throws IOException {

    }

    public boolean exists(String key) {
        boolean result = false;
        CallKey callkey = new CallKey();
        // An unparseable key returns false without querying; query errors are logged and also
        // yield false.
        if (callkey.parserKey(key)) {
            Cursor c = null;
            try {
                c = resolver.query(Calls.CONTENT_URI,
                        null,
                        getWhereCalls(callkey),
                        new String[] { callkey.date, callkey.id },
                        null);
                if (c != null) {
                    result = c.moveToFirst();
                }
            } catch (Exception e) {
                Log.error(TAG_LOG, "query calllog error is", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return result;
    }

    /**
     * Returns a cursor with all calllog inside.
     */
    public Cursor getCrecordCursor() {

        // Projection order is date then _id; getAllKeys reads the columns by position 0 and 1 and
        // relies on it.
        String selections[] = new String[]{Calls.DATE, BaseColumns._ID};
        Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, selections, null, null, null);

        return c;
    }

    public Enumeration getAllKeys() throws IOException {

        Vector<String> cvector = null;
        Cursor c = getCrecordCursor();
        try {
            if (c != null) {
                int size = c.getCount();
                cvector = new Vector<String>(size);

                // An empty call log gives an empty enumeration, and the finally block still closes
                // the cursor.
                if (!c.moveToFirst()) {
                    return cvector.elements();
                }
                // One CallKey is reused for every row; only its toString result is kept.
                CallKey key = new CallKey();
                for (int i = 0; i < size; i++) {
                    key.date = c.getString(0);
                    key.id = c.getString(1);
                    String keyString = key.toString();
                    if (keyString != null) {
                        Log.trace(TAG_LOG, "Found item with key: " + keyString);
                        cvector.addElement(keyString);
                    }
                    c.moveToNext();
                }
            } else {
                cvector = new Vector<String>();
            }
            // The enumeration is taken over strings already copied out, so closing the cursor in
            // finally does not affect it.
            return cvector.elements();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items keys: ", e);
            throw new IOException("Cannot get all items keys");
        }finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public int getAllCount() throws IOException {
        int allcount;
        // On a cache miss every row is counted through getCrecordCursor; a null cursor raises an
        // exception that is rethrown as an IOException.
        if (Integer.MIN_VALUE != allItemsCount) {
            allcount = allItemsCount;
        } else {
            Cursor c = null;
            try {
                c = getCrecordCursor();
                allcount = c.getCount();
            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot get all items keys: ", e);
                throw new IOException("Cannot get all items keys");
            }finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return allcount;
    }

    public Vector commit() throws IOException {

        // Flushes whatever is still queued; newKeys holds entries from every batch since
        // beginTransaction, one per insert in queue order.
        commitSingleBatch();
        return newKeys;
    }
}
