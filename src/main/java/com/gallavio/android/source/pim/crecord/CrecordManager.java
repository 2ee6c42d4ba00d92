/*
 * Moves call log records between Crecord objects and the Android call log content provider. Reads
 * run at once: load parses a string key into an id and a date, queries the matching row and, when
 * private-call support is present, a linked callsstat row; exists, getAllKeys and getAllCount
 * query the same provider. Writes are queued: beginTransaction creates the shared ops, crecordIdx
 * and newKeys lists, add and delete append ContentProviderOperations, and commit applies them with
 * applyBatch, with early flushes when the queue grows long. Each applied insert gives one entry in
 * newKeys, in add order, holding the new row id or an empty string when no uri came back.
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

import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.android.source.AbstractDataManager;
import com.gallavio.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * A class to load, insert and delete call log records
 */
public class CrecordManager extends AbstractDataManager<Crecord> {
    private static final String TAG_LOG = "CrecordManager";
    /**
     * The authority of the call log content provider
     */
    public final static String CRECORD_AUTHORITY = "call_log";

    public static final String ENCODE_TYPE = "UTF-8";

    /**
     * Commit threshold, this define when commit a large number of changes
     * collected together
     */
    private static final int COMMIT_THRESHOLD = 400;

    /**
     * Pending operations of the current batch; null until beginTransaction, and emptied after
     * every commitSingleBatch, so the indices in crecordIdx always refer to this list as it
     * stands.
     */
    protected ArrayList<ContentProviderOperation> ops;

    /**
     * add flushes the pending batch once it holds this many operations; delete uses the fixed
     * COMMIT_THRESHOLD instead.
     */
    private int commitSize = 200;
    /**
     * Milliseconds commitSingleBatch pauses after every batch, whether it succeeded or failed; it
     * must not be negative because Thread.sleep rejects negative values.
     */
    private int sleeptime = 0;

    /**
     * Keys of inserted rows collected over all batches since beginTransaction and handed back by
     * commit; only beginTransaction resets it.
     */
    protected Vector newKeys = null;
    /**
     * Integer.MIN_VALUE marks the count as not cached, so getAllCount queries the provider; any
     * other value is returned without a query.
     */
    protected int allItemsCount = Integer.MIN_VALUE;
    /**
     * Index in ops of the insert built by the most recent add.
     */
    protected int lastAddBackReferenceId = 0;

    // this list is used to know during the commit which items are failed, because
    // when an
    // error occurs the status in the operationResult is in error, but we don't
    // know
    // which item it refers to.
    // The index is equal to the backreference id used in the building of
    // operations.
    protected ArrayList<Integer> crecordIdx = null;

    public CrecordManager(Context context) {
        super(context);
    }

    @Override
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

    @Override
    public Crecord load(String strKey) throws IOException {
        // The key string carries both the row id and its date; a key that cannot be parsed fails
        // the load instead of running a query.
        CallKey key = new CallKey();
        if (!key.parserKey(strKey)) {
            Log.error(TAG_LOG, "can't Loading crecord: " + strKey);
            throw new IOException("Cannot load crecord   ");
        }
        Log.trace(TAG_LOG, "Loading crecord: " + strKey);
        Crecord crecord = new Crecord();
        crecord.setId(key.id);
        crecord.setBeginTime(key.date);

        // Id and begin time come from the key itself, so if no row matches, load still returns a
        // record with only these two fields set.
        loadAllFields(crecord, key);

        return crecord;
    }

    /**
     * Queries the single row whose date and _id both match the key and copies its columns into
     * crecord; any failure, including one from the nested callsstat query, surfaces as
     * IOException, and both cursors are closed on every path.
     */
    private void loadAllFields(Crecord crecord, CallKey key) throws IOException {
        // Launch all the queries to get the fields
        String strKey = key.toString();
        Log.trace(TAG_LOG, "Loading all fields for: " + strKey);

        Cursor cur = resolver.query(CallLog.Calls.CONTENT_URI, null, getWhereCalls(key), null,
                null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    // NUMBER
                    String number = cur.getString(cur.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
                    if (!TextUtils.isEmpty(number)) {
                        // Keeps only the part from the first "<" on and strips the brackets, e.g.
                        // "Alice <+123>" gives "<+123>" and then "+123"; a number without "<" is
                        // kept whole.
                        int callIndex = number.indexOf("<");
                        if (-1 != callIndex) {
                            number = number.substring(callIndex, number.length());
                            number = number.replace("<", "").replace(">", "");
                        }
                        crecord.setNumber(number);
                    } else {
                        // setting number to -1 since the server requires a non
                        // null string
                        crecord.setNumber("-1");
                    }

                    // Duration is read and stored as the provider's string, with no conversion.
                    String durationTime = cur.getString(cur
                            .getColumnIndexOrThrow(CallLog.Calls.DURATION));
                    crecord.setDuration(durationTime);

                    int telType = cur.getInt(cur.getColumnIndexOrThrow(CallLog.Calls.TYPE));
                    crecord.setTelType(telType);

                    // CONTACT NAME
                    String name = cur.getString(cur.getColumnIndexOrThrow("name"));
                    if (!TextUtils.isEmpty(name)) {
                        // Wraps a non-empty name in an XML CDATA section, e.g. "Bob" becomes
                        // "<![CDATA[Bob]]>"; null or empty names become "".
                        crecord.setContactName("<![CDATA[" + name + "]]>");
                    } else {
                        crecord.setContactName("");
                    }

                    int numberType = cur.getInt(cur.getColumnIndexOrThrow("numbertype"));
                    crecord.setNumberType(numberType);

                    String numberLabel = cur.getString(cur
                            .getColumnIndexOrThrow("numberlabel"));
                    if (!TextUtils.isEmpty(numberLabel)) {
                        crecord.setNumberLabel(numberLabel);
                    } else {
                        crecord.setNumberLabel("");
                    }

                    int moduleType = cur.getInt(cur.getColumnIndexOrThrow("moduletype"));
                    crecord.setModuleType(moduleType);

                    // CallsStat_id links the calls row to a row in the callsstat table, whose _id
                    // is then queried for the private flag and the new flag.
                    if (DbUtil.isHasCallsPrivate(context)) {
                        int callsStat_id = cur
                                .getInt(cur.getColumnIndexOrThrow(KEY_CALLSSTAT_ID));
                        Cursor cursor = resolver.query(CALLSSAT_URI, null, "_id" + SQL_EQUAL
                                + callsStat_id, null, null);
                        if (cursor != null) {
                            try {
                                // If no callsstat row matches, private mode and the new flag are
                                // left unset on the record.
                                if (cursor.moveToFirst()) {
                                    int privateModule = cursor.getInt(cursor
                                            .getColumnIndex(KEY_ISPRIVATE));
                                    crecord.setPrivateMode(privateModule);
                                    int isNew = cursor.getInt(cursor.getColumnIndex(KEY_NEW));
                                    crecord.setNew(isNew);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // This IOException is caught again by the outer catch and rethrown
                                // there with the outer message.
                                throw new IOException("Cannot load crecord...");
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot load crecord ", e);
                throw new IOException("Cannot load crecord");
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

    }

    private static final String KEY_ISPRIVATE = "isprivate";

    private static final String KEY_NEW = "new";

    private static final String KEY_CALLSSTAT_ID = "CallsStat_id";

    private static final Uri CALLSSAT_URI = Uri.parse("content://" + CRECORD_AUTHORITY + "/"
            + "callsstat");

    private static final String SQL_EQUAL = " = ";

    @Override
    public void beginTransaction() {
        // Must run before add, delete or commit, which use these lists without null checks;
        // calling it again discards uncommitted operations and collected keys.
        newKeys = new Vector();
        ops = new ArrayList<ContentProviderOperation>();
        crecordIdx = new ArrayList<Integer>();
    }

    /**
     * For a key with date 1500 and id 7 this yields "date = 1500 and _id = 7", so a row matches
     * only if both values agree.
     */
    protected String getWhereCalls(CallKey key) {
        return CallLog.Calls.DATE + " = " + key.date + " and " + CallLog.Calls._ID + " = "
                + key.id;
    }

    @Override
    public String add(Crecord item) throws IOException {

        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Saving crecord");
        }

        // The early flush happens before the new insert is queued, so the new item always starts
        // the next batch.
        if (ops.size() >= getCommitSize()) {
            // Commit will clear ops
            commitSingleBatch();
        }

        // ops list will be filled by this method
        prepareAllFields(item, ops);

        // The last operation is the insert
        lastAddBackReferenceId = ops.size() - 1;

        // When commit will happen, we'll get back the outcome in the results
        // and we should map them with the content values in order to get the
        // new id and the error items
        crecordIdx.add(new Integer(lastAddBackReferenceId));
        // The row id is known only after applyBatch, so the caller gets the key through the vector
        // returned by commit.
        return null;
    }

    private void prepareAllFields(Crecord crecord, List<ContentProviderOperation> ops) {

        // The record id is ignored, since an insert lets the provider assign a new _id.
        ContentProviderOperation.Builder builder = prepareBuilderCrecord(crecord.getId());

        String number = crecord.getNumber();
        if (!TextUtils.isEmpty(number)) {
            builder = builder.withValue(CallLog.Calls.NUMBER, number);
        } else {
            builder = builder.withValue(CallLog.Calls.NUMBER, "");
        }

        // 起始时间
        String date = crecord.getBeginTime();
        builder = builder.withValue(CallLog.Calls.DATE, date);

        // 持续时间
        String duration = crecord.getDuration();
        builder = builder.withValue(CallLog.Calls.DURATION, duration);

        // telType - 来电 去电 未接
        builder = builder.withValue(CallLog.Calls.TYPE, crecord.getTelType());

        // new
        builder = builder.withValue("new", 0);

        String name = crecord.getContactName();

        if (!TextUtils.isEmpty(name)) {
            builder = builder.withValue("name", name);
        } else {
            // Null or empty names, labels and numbers are stored as empty strings.
            builder = builder.withValue("name", "");
        }

        // NumberType number的类型
        int numberType = crecord.getNumberType();
        builder = builder.withValue("numbertype", numberType);

        String numberLabel = crecord.getNumberLabel();
        if (!TextUtils.isEmpty(numberLabel)) {
            builder = builder.withValue("numberlabel", numberLabel);
        } else {
            builder = builder.withValue("numberlabel", "");
        }

        // moduleType
        builder = builder.withValue("moduletype", crecord.getModuleType());

        if (DbUtil.isHasCallsPrivate(context)) {
            // The private flag is written onto the calls row itself, while loadAllFields reads it
            // from the callsstat table.
            builder = builder.withValue(KEY_ISPRIVATE, crecord.getPrivateMode());
        }
        ContentProviderOperation operation = builder.build();
        ops.add(operation);
    }

    /**
     * Create a builder for a new crecord.
     */
    private ContentProviderOperation.Builder prepareBuilderCrecord(long crecordId) {
        return ContentProviderOperation.newInsert(CallLog.Calls.CONTENT_URI);
    }

    /**
     * Do the commit of the collected operations
     * 
     * @throws IOException
     */
    private void commitSingleBatch() throws IOException {

        // The start time is taken only when level 2 logging is on, since it feeds only the timing
        // log in the finally block.
        long appBegin = 0;
        if (Log.isLoggable(2)) {
            appBegin = System.currentTimeMillis();
        }
        // Apply the operations
        try {
            if (ops.size() > 0) {

                // applyBatch returns one result per operation in ops order, so res[idx] is the
                // result of the insert recorded at idx; delete results are skipped because their
                // indices are never added to crecordIdx.
                ContentProviderResult[] res = resolver.applyBatch(CRECORD_AUTHORITY, ops);
                for (int i = 0; i < crecordIdx.size(); ++i) {
                    int idx = crecordIdx.get(i);
                    if (res[idx].uri == null) {
                        // This should never happen. But if does we cannot fail.
                        // Let's log this and let add a failed key.
                        // The error handler will be able to identify all items
                        // which are not synched
                        if (Log.isLoggable(2)) {
                            Log.info(TAG_LOG,
                                    "Cannot find uri for inserted item, will be marked as failed");
                        }
                        // An empty key still takes one slot, so newKeys keeps one entry per added
                        // item and positions stay aligned with add order.
                        newKeys.addElement("");

                    } else {

                        long id = ContentUris.parseId(res[idx].uri);
                        if (Log.isLoggable(4)) {
                            Log.trace(TAG_LOG, "The new crecord has id: " + id);
                        }
                        newKeys.addElement("" + id);
                    }
                }
            }

        } catch (Exception e) {

            if (Log.isLoggable(2)) {
                Log.error(TAG_LOG, "Cannot commit to database", e);
            }
            // On failure newKeys gets no entries for this batch, and the finally block still drops
            // the batch's operations.
            throw new IOException("Cannot create crecord in db");
        } finally {

            try {
                // Pauses after each batch to throttle writes; an interruption is only printed and
                // the method continues.
                Thread.sleep(getSleepTime());
            } catch (InterruptedException e) {

                e.printStackTrace();

            }
            if (Log.isLoggable(2)) {

                long appEnd = System.currentTimeMillis();
                Log.info(
                        TAG_LOG,
                        "rawContactIdx   size: " + crecordIdx.size() + "commitSingleBatch "
                                + ops.size() + "commitSingleBatch cost " + (appEnd - appBegin));
            }
            // after the commit, we should clear the list of operations
            ops.clear();
            // Cleared together with ops because its entries are indices into the batch just
            // applied; left over, they would point at the wrong results of the next batch.
            crecordIdx.clear();
        }
    }

    @Override
    public void update(String id, Crecord newItem) throws IOException {

    }

    @Override
    public void delete(String calllogKey) throws IOException {

        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Deleting calllog: " + calllogKey);
        }

        // Deletes flush at a fixed 400 pending operations, not at commitSize; the check runs
        // before the key is parsed, so even a bad key can trigger a commit.
        if (ops.size() >= COMMIT_THRESHOLD) {
            // Commit will clear ops
            commitSingleBatch();
        }

        CallKey key = new CallKey();
        // An unparseable key queues nothing and fails the call.
        if (!key.parserKey(calllogKey)) {
            throw new IOException("Cannot delete calllog...: " + calllogKey);
        }

        prepareHardDelete(key);
    }

    /**
     * Creates the operation to hard delete a call log record. This means to
     * remove the record entirely.
     * 
     * @param key the key of the call log record
     */
    void prepareHardDelete(CallKey key) {

        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Preparing to hard delete calllog: " + key.id);
        }

        Uri uri = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, Long.parseLong(key.id));

        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);

        // The delete is not recorded in crecordIdx, so commit adds no key for it.
        ops.add(builder.build());
    }

    @Override
    public void deleteAll() throws IOException {
    }

    @Override
    public boolean exists(String strKey) {
        CallKey key = new CallKey();
        if (!key.parserKey(strKey)) {
            // Returns false for an unparseable key without querying the provider.
            return false;
        }

        boolean flag = false;
        Cursor cur = null;
        try {
            cur = resolver.query(CallLog.Calls.CONTENT_URI, null, getWhereCalls(key), null,
                    null);
            if (cur != null && cur.moveToFirst()) {
                flag = true;
            }
        } catch (Exception e) {
            // Query errors are logged and reported as the record not existing.
            Log.error(TAG_LOG, "query calllog error is", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return flag;
    }

    @Override
    public Enumeration getAllKeys() throws IOException {
        // Creates the array that will hold all the keys, sized to the number
        // of records.
        Cursor crecordCur = getCrecordCursor();

        try {
            if (crecordCur != null) {
                int callLogListSize = crecordCur.getCount();
                Vector<String> itemKeys = new Vector<String>(callLogListSize);

                if (!crecordCur.moveToFirst()) {
                    return itemKeys.elements();
                }

                // One CallKey is reused for every row; only its string form is kept.
                CallKey key = new CallKey();
                for (int i = 0; i < callLogListSize; i++) {

                    // Columns are read by position, following the order set in getCrecordCursor: 0
                    // is date, 1 is _id.
                    key.date = crecordCur.getString(0); // date
                    key.id = crecordCur.getString(1); // ID

                    // Do the work to get the key
                    String strKey = key.toString();
                    if (strKey != null) {
                        Log.trace(TAG_LOG, "Found item with key: " + strKey);
                        itemKeys.addElement(strKey);
                    }
                    crecordCur.moveToNext();
                }
                return itemKeys.elements();
            } else {
                Vector<String> itemKeys = new Vector<String>();
                return itemKeys.elements();
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items keys: ", e);
            throw new IOException("Cannot get all items keys");
        } finally {
            if (crecordCur != null) {
                crecordCur.close();
            }
        }
    }

    /**
     * May return null; callers must close the cursor it returns.
     */
    public Cursor getCrecordCursor() {
        // CallsStat_id is queried only when the call log provider has the private call support
        // that brings that column.
        String[] cols = DbUtil.isHasCallsPrivate(context)
                ? new String[] { CallLog.Calls.DATE, CallLog.Calls._ID, KEY_CALLSSTAT_ID }
                : new String[] { CallLog.Calls.DATE, CallLog.Calls._ID };

        Cursor cur = resolver.query(CallLog.Calls.CONTENT_URI, cols, null, null, null);
        return cur;
    }

    @Override
    public int getAllCount() throws IOException {

        int allItemsCount;
        // A cached count skips the provider query.
        if (Integer.MIN_VALUE != this.allItemsCount) {
            allItemsCount = this.allItemsCount;
        } else {
            Cursor cur = null;
            try {
                cur = getCrecordCursor();
                // A null cursor makes getCount throw, which is reported as IOException.
                allItemsCount = cur.getCount();
            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot get all items keys: ", e);
                throw new IOException("Cannot get all items keys");
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        return allItemsCount;
    }

    @Override
    public Vector commit() throws IOException {
        // Applies whatever is still queued, then returns the same vector that has collected keys
        // from every batch since beginTransaction, including early flushes.
        commitSingleBatch();

        return newKeys;
    }
}
