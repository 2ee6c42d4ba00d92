package com.gallavio.android.source.pim.sms;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrelor.android.dao.configration.DbUtil;
import com.zalrelor.android.sync.util.UrlEncoder;
import com.gallavio.android.source.AbstractDataManager;
import com.gallavio.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SmsManager extends AbstractDataManager<SmsMessage> {
    public static final String SMS_AUTHORITY = "sms";
    private static final Uri SMS_URI = Uri.parse("content://sms");// sms
                                                                  // provider
                                                                  // address
    private static final Uri ITEMINFO_URI = Uri.parse("content://mms-sms/itemInfo");// sms
                                                                                    // provider
                                                                                    // address
    private static final Uri URI_CANONICAL_ADDRESS = Uri.parse("content://mms-sms/canonical-addresses");// sms
                                                                                                        // provider
                                                                                                        // address
    public static final String SQL_SIGNAL_QUOTES = "'";
    public static final String SQL_RIGHT_BRACKET = ")";
    public static final String ENCODE_TYPE = "UTF-8";
    public static final String SQL_AND = " and ";
    private static final String TAG_LOG = "SmsManager";
    private static final String SQL_EQUAL = " = ";
    /**
     * Pending-operation limit used only by delete; add uses commitSize instead, which defaults to
     * 200.
     */
    private static final int COMMIT_THRESHOLD = 400;
    /**
     * Queued operations for the next batch; created by beginTransaction and cleared after every
     * batch, whether it succeeds or fails.
     */
    protected ArrayList<ContentProviderOperation> ops;
    private int commitSize = 200;
    private int sleeptime = 0;
    /**
     * Ids of inserted rows as strings, gathered across all batches since beginTransaction; an
     * empty string stands for an insert whose result had no uri.
     */
    protected Vector newKeys = null;
    /**
     * Integer.MIN_VALUE means no count has been cached yet; getAllKeys stores the row count here
     * so getAllCount can skip a query.
     */
    protected int allItemsCount = Integer.MIN_VALUE;
    protected int lastAddBackReferenceId = 0;
    /**
     * Positions in ops of the insert operations only, so that the matching entries of the batch
     * result array can be read back; deletes are not listed here.
     */
    protected ArrayList<Integer> smsIdx = null;

    public SmsManager(Context c) {
        super(c);
    }

    @Override
    protected String getAuthority() {
        return SMS_AUTHORITY;
    }

    /**
     * The key must parse into a date and an id, otherwise an IOException is thrown before any
     * query runs.
     */
    @Override
    public SmsMessage load(String key) throws IOException {

        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Loading sms: " + key);
        }
        SmsMessage smsMessage = new SmsMessage();
        SmsKey strKey = new SmsKey();
        if (!strKey.parserKey(key)) {
            throw new IOException("Cannot parser sms " + key);
        }

        smsMessage.setDate(strKey.date);
        smsMessage.setId(strKey.id);
        loadAllFields(smsMessage, strKey);
        return smsMessage;
    }

    /**
     * Both values are quoted with sqlEscapeString, so key date 123 and id 5 give: date = '123' and
     * _id = '5'.
     */
    protected String getWhereSms(SmsKey key) {
        return "date" + SQL_EQUAL + DatabaseUtils.sqlEscapeString(String.valueOf(key.date))
                + SQL_AND + "_id" + SQL_EQUAL
                + DatabaseUtils.sqlEscapeString(String.valueOf(key.id));
    }

    /**
     * Only the first matching row is used; when no row matches, the message keeps just the date
     * and id set by load and no error is raised. Any failure, including the IOException thrown by
     * the item-info block, is caught by the outer handler and rethrown as a new IOException.
     */
    private void loadAllFields(SmsMessage sms, SmsKey smsKey) throws IOException {
        Cursor smsCur = null;
        try {
            smsCur = resolver.query(SMS_URI, null, getWhereSms(smsKey), null, null);
            if (smsCur != null && smsCur.moveToFirst()) {
                String address = smsCur.getString(smsCur.getColumnIndexOrThrow("address"));
                sms.setAddress(address);
                String name = getSmsName(address);
                // The name is wrapped in a CDATA section; an unknown address gives an empty
                // section.
                sms.setName("<![CDATA[" + name + "]]>");
                // The receive_date column is read only when DbUtil.isHasSmsReceiveDate returns
                // true; otherwise an empty string is stored.
                if (DbUtil.isHasSmsReceiveDate(context)) {
                    String receive_date = smsCur.getString(smsCur
                            .getColumnIndexOrThrow("receive_date"));
                    sms.setReceiveDate(receive_date);
                } else {
                    sms.setReceiveDate("");
                }
                int protocol = smsCur.getInt(smsCur.getColumnIndex("protocol"));
                sms.setProtocol(protocol);
                int isRead = smsCur.getInt(smsCur.getColumnIndex("read"));
                sms.setIsRead(isRead);

                int status = smsCur.getInt(smsCur.getColumnIndex("status"));
                sms.setStaus(status);

                int type = smsCur.getInt(smsCur.getColumnIndex("type"));
                sms.setType(type);

                // Subject and body are stored URL-encoded in UTF-8, the form that prepareAllFields
                // reverses with URLDecoder; a null or empty value is stored as the encoding of an
                // empty string.
                String subject = smsCur.getString(smsCur.getColumnIndexOrThrow("subject"));
                if (!TextUtils.isEmpty(subject)) {
                    sms.setSubject(new String(UrlEncoder.encode(subject, ENCODE_TYPE)));
                } else {
                    sms.setSubject(new String(UrlEncoder.encode("", ENCODE_TYPE)));
                }

                String body = smsCur.getString(smsCur.getColumnIndexOrThrow("body"));
                if (!TextUtils.isEmpty(body)) {
                    sms.setBodyData(new String(UrlEncoder.encode(body, ENCODE_TYPE)));
                } else {
                    sms.setBodyData(new String(UrlEncoder.encode("", ENCODE_TYPE)));
                }

                // itemInfoid links the message to one row of the itemInfo table; if that row is
                // missing, the message is left without item info.
                int itemInfoId = smsCur.getInt(smsCur.getColumnIndexOrThrow("itemInfoid"));
                // The id is an int taken from the cursor, so it is concatenated into the selection
                // without quoting.
                Cursor cursor = resolver.query(ITEMINFO_URI, null, "_id = "
                        + itemInfoId, null, null);
                try {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            SmsItemInfo itemInfoData = new SmsItemInfo();
                            int cardType = cursor.getInt(cursor.getColumnIndex("card_type"));
                            itemInfoData.setCardType(cardType);
                            int netWorkType = cursor
                                    .getInt(cursor.getColumnIndex("network_type"));
                            itemInfoData.setNetworkType(netWorkType);
                            String snippet = cursor.getString(cursor
                                    .getColumnIndexOrThrow("snippet"));
                            if (!TextUtils.isEmpty(snippet)) {
                                itemInfoData.setSnippet(new String(UrlEncoder.encode(snippet,
                                        ENCODE_TYPE)));
                            } else {
                                itemInfoData.setSnippet(new String(UrlEncoder.encode("",
                                        ENCODE_TYPE)));
                            }
                            int snippetCs = cursor.getInt(cursor.getColumnIndex("snippet_cs"));
                            itemInfoData.setSnippetCs(snippetCs);
                            int privateMode = cursor.getInt(cursor.getColumnIndex("private_mode"));
                            itemInfoData.setPrivateMode(privateMode);
                            int importFlag = cursor.getInt(cursor.getColumnIndex("importflag"));
                            itemInfoData.setImportFlag(importFlag);
                            int lockedFlag = cursor.getInt(cursor.getColumnIndex("lockflag"));
                            itemInfoData.setLockFlag(lockedFlag);

                            int messageType = cursor.getInt(cursor.getColumnIndex("message_type"));
                            itemInfoData.setMessageType(messageType);
                            int size = cursor.getInt(cursor.getColumnIndex("m_size"));
                            itemInfoData.setSize(size);
                            int operId = cursor.getInt(cursor.getColumnIndex("oper_id"));
                            itemInfoData.setOperId(operId);

                            sms.setItemInfoData(itemInfoData);
                        }
                    }
                } catch (Exception e) {
                    Log.error(TAG_LOG, "loadAllFields Cannot load iteminfo ", e);
                    throw new IOException("loadAllFields Cannot load iteminfo");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                }

            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "loadAllFields Cannot load sms ", e);
            throw new IOException("loadAllFields Cannot load sms");
        } finally {
            if (smsCur != null) {
                smsCur.close();
            }

        }
    }

    /**
     * Returns an empty string for a null or empty address, for no matching row, for a null name
     * column, or when the query throws; errors are only logged.
     */
    private String getSmsName(String address) {
        String name = "";
        if (address != null && !"".equalsIgnoreCase(address)) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(URI_CANONICAL_ADDRESS, null, "address = ?",
                        new String[] {
                            address
                        }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                }
            } catch (Exception e) {
                Log.error(TAG_LOG, "query sms name error is:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            name = (name == null) ? "" : name;
        }
        return name;

    }

    /**
     * Queues exactly one insert and returns null; the new row id becomes known only after a batch
     * is applied and is then found in the vector returned by commit. For example, with commitSize
     * 200 and 200 operations already pending, the batch is sent first and the new insert lands at
     * index 0.
     */
    @Override
    public String add(SmsMessage item) throws IOException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Saving sms");
        }

        if (ops.size() >= getCommitSize()) {
            commitSingleBatch();
        }

        prepareAllFields(item, null, ops);
        // Remembers where this insert sits in ops so commitSingleBatch can read its result from
        // the same index.
        lastAddBackReferenceId = ops.size() - 1;
        smsIdx.add(new Integer(lastAddBackReferenceId));
        return null;

    }

    /**
     * Joins the non-null values with "-"; a null first value adds nothing, but later non-null
     * values still get a leading dash. For example {"a", null, "3"} gives "a-3" and {null, "3"}
     * gives "-3".
     */
    private String createFieldId(Object[] values) {
        if (values == null || values.length == 0) {
            return "";
        }
        StringBuffer res = new StringBuffer();
        // If the first is not null
        Object value = values[0];
        if (value != null) {
            res.append(value.toString());
        }

        for (int i = 1; i < values.length; ++i) {
            // If the segment is not null
            if (values[i] != null) {
                res.append("-").append(values[i].toString());
            }
        }
        return res.toString();
    }

    /**
     * With ("", 0), as prepareAllFields passes, the result is "-0", because the empty first string
     * adds nothing before "-0".
     */
    private String createFieldId(String mimeType, int type) {
        return createFieldId(new String[] {
                mimeType, Integer.toString(type)
        });
    }

    /**
     * A null fieldsMap always gives an insert builder; otherwise it gives an update of row smsid,
     * or null when smsid is -1.
     */
    private ContentProviderOperation.Builder prepareBuilderSms(long smsid, String fieldId, HashMap<String, List<Integer>> fieldsMap,
            List<ContentProviderOperation> ops) {
        ContentProviderOperation.Builder builder = null;
        if (fieldsMap == null) {
            builder = ContentProviderOperation.newInsert(SMS_URI);
        } else {
            if (smsid != -1) {
                Uri uri = ContentUris.withAppendedId(SMS_URI, smsid);
                builder = ContentProviderOperation.newUpdate(uri);
                Log.trace(TAG_LOG, "Updating sms data: " + smsid);
            } else {
                Log.trace(TAG_LOG, "update  sms data error");
            }

        }
        return builder;
    }

    /**
     * Looks up the thread id for the message's recipients, then builds one insert with all columns
     * and appends it to ops.
     */
    private void prepareAllFields(SmsMessage sms,
            HashMap<String, List<Integer>> fieldsMap,
            List<ContentProviderOperation> ops) {
        String fieldId = createFieldId("", 0);
        Cursor threadIdCursor = null;
        int threadId = 0;
        try {
            // Each recipient becomes its own recipient query parameter: an empty address is sent
            // as Unknown, and commas are turned into semicolons before splitting, so "111,222;333"
            // yields three parameters. The _id of the last returned row wins; if the query fails
            // or returns no rows, threadId stays 0.
            Uri.Builder uriAllBuilder = Uri.parse("content://mms-sms/batchGetThreadId").buildUpon();
            if (TextUtils.isEmpty(sms.getAddress())) {
                uriAllBuilder.appendQueryParameter("recipient", "Unknown");
            } else if (sms.getAddress().contains(",") || sms.getAddress().contains(";")) {
                String temp = sms.getAddress().replaceAll(",", ";");
                String[] tempArray = temp.split(";");
                for (int j = 0; j < tempArray.length; j++) {
                    uriAllBuilder.appendQueryParameter("recipient", tempArray[j]);
                }
            } else {
                uriAllBuilder.appendQueryParameter("recipient", sms.getAddress());
            }
            Uri uriAll = uriAllBuilder.build();
            threadIdCursor = resolver.query(uriAll, new String[] {
                "_id"
            }, null, null, null);
            if (threadIdCursor != null) {
                while (threadIdCursor.moveToNext()) {
                    threadId = threadIdCursor.getInt(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (threadIdCursor != null) {
                threadIdCursor.close();
            }
        }
        // A null fieldsMap is passed, so this is always an insert and the builder is never null
        // here.
        ContentProviderOperation.Builder builder = prepareBuilderSms(sms.getId(), fieldId,
                null, ops);
        String address = sms.getAddress();

        if (!TextUtils.isEmpty(address)) {
            builder = builder.withValue("address", address);
        } else {
            builder = builder.withValue("address", "");
        }

        String date = sms.getDate();
        builder = builder.withValue("date", date);
        
        if (DbUtil.isHasSmsReceiveDate(context)) {
			String receiveDate = sms.getReceiveDate();
			builder = builder.withValue("receive_date", receiveDate);
		}

        // The read column is always written as "1", whatever read value the message carried.
        builder = builder.withValue("protocol",sms.getProtocol() ).withValue("read", "1");
        builder = builder.withValue("status", sms.getStatus() );
        builder = builder.withValue("type", sms.getType());

        // The subject is decoded from its URL-encoded form; if decoding throws, the subject column
        // is left out of the insert rather than written.
        String subjectUri = sms.getSubject();
        if (!TextUtils.isEmpty(subjectUri)) {
            try {
                builder = builder.withValue("subject",
                        new String(URLDecoder.decode(subjectUri, ENCODE_TYPE)));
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

        // Only UnsupportedEncodingException is caught here, unlike the subject; on that error the
        // body column is left out.
        String bodyUri = sms.getBodyData();
        if (!TextUtils.isEmpty(bodyUri)) {
            try {
                builder = builder.withValue("body",
                        new String(URLDecoder.decode(bodyUri, ENCODE_TYPE)));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            builder = builder.withValue("body", "");
        }
        builder = builder.withValue("thread_id", threadId);
        // These columns come from the message's item info, so add relies on getItemInfoData()
        // returning an object.
        builder = builder
                .withValue("card_type", sms.getItemInfoData().getCardType());
        builder = builder
                .withValue("network_type", sms.getItemInfoData().getNetworkType());
        builder = builder
                .withValue("private_mode", sms.getItemInfoData().getPrivateMode());
        builder = builder.withValue("oper_id", sms.getItemInfoData()
                .getOperId());
        builder = builder.withValue("importflag", sms.getItemInfoData()
                .getImportFlag());
        ContentProviderOperation operation = builder.withValue("lockflag",
                sms.getItemInfoData().getLockFlag()).build();

        ops.add(operation);
    }

    @Override
    public void update(String id, SmsMessage newItem) throws IOException {
    }

    /**
     * Flushes at 400 pending operations instead of commitSize, then parses the key; an unparsable
     * key gives an IOException and nothing is queued.
     */
    @Override
    public void delete(String smsKey) throws IOException {

        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Deleting sms: " + smsKey);
        }

        if (ops.size() >= COMMIT_THRESHOLD) {
            commitSingleBatch();
        }
        SmsKey key = new SmsKey();
        if (!key.parserKey(smsKey)) {
            throw new IOException("Cannot delete sms...: " + smsKey);
        }

        prepareHardDelete(key);
    }

    void prepareHardDelete(SmsKey key) {

        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Preparing to hard delete sms: " + key.id);
        }

        Uri uri = ContentUris.withAppendedId(SMS_URI, Long.parseLong(key.id));
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
        ops.add(builder.build());

    }

    @Override
    public void deleteAll() throws IOException {
    }

    /**
     * The key is matched directly against _id, not parsed as the date and id key used by load and
     * delete; a query error is logged and gives false.
     */
    @Override
    public boolean exists(String key) {

        Cursor cur = resolver.query(SMS_URI, null, "_id = ?", new String[] {
            key
        }, null);
        boolean found = false;
        try {
            if (cur != null) {
                if (cur.moveToFirst()) {
                    found = true;
                }
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "query sms id " + key + " error the error is " + e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return found;
    }

    /**
     * The subquery keeps only messages whose itemInfo row has message_type 1, 2 or 3 and card_type
     * 0. The caller must close the returned cursor.
     */
    protected Cursor getSmsCursor() {
        StringBuffer whereClause = new StringBuffer();
        whereClause.append("itemInfoid").append(" in ( ")
                .append("select _id from  itemInfo where")
                .append("  ( message_type = 1 or message_type = 2 or message_type = 3)")
                .append(" and card_type = 0")
                .append(SQL_RIGHT_BRACKET);
        return resolver.query(SMS_URI, null, whereClause
                .toString(), null, null);
    }

    /**
     * Builds one key per row from its date and _id through a single reused SmsKey. A null cursor
     * caches a count of 0, while an empty cursor returns an empty enumeration without caching a
     * count.
     */
    @Override
    public Enumeration getAllKeys() throws IOException {
        Cursor smsCur = null;
        try {
            smsCur = getSmsCursor();
            int smsListSize = 0;
            Vector itemKeys = new Vector();
            if (smsCur != null) {
                smsListSize = smsCur.getCount();
                itemKeys = new Vector(smsListSize);
                if (smsCur.moveToFirst()) {
                    SmsKey key = new SmsKey();
                    String date = null;
                    String id = null;
                    String strKey;
                    for (int i = 0; i < smsListSize; i++) {
                        date = smsCur.getString(smsCur.getColumnIndex("date"));
                        id = smsCur.getString(smsCur.getColumnIndex("_id"));
                        key.date = date;
                        key.id = id;
                        strKey = key.toString();
                        if (strKey != null) {
                            Log.trace(TAG_LOG, "Found item with key: " + strKey);
                            // Add the result to the itemKeys vector
                            itemKeys.addElement(strKey);
                        }
                        smsCur.moveToNext();
                    }
                } else {
                    return itemKeys.elements();
                }
            }
            // The cached count is the cursor's row count, even if some keys were skipped because
            // toString returned null.
            allItemsCount = smsListSize;
            return itemKeys.elements();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items keys: ", e);
            throw new IOException("Cannot get all items keys");
        } finally {
            if (smsCur != null) {
                smsCur.close();
            }

        }
    }

    /**
     * Returns the count cached by getAllKeys when there is one; otherwise it queries again. A null
     * cursor fails on getCount and ends as an IOException.
     */
    @Override
    public int getAllCount() throws IOException {
        Cursor smsCur = null;
        try {
            if (Integer.MIN_VALUE != allItemsCount) {
                return allItemsCount;
            }
            smsCur = getSmsCursor();
            return smsCur.getCount();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items keys: ", e);
            throw new IOException("Cannot get all items keys");
        } finally {
            if (smsCur != null) {
                smsCur.close();
            }

        }
    }

    /**
     * Sends whatever is still queued and returns every new id gathered since beginTransaction, not
     * just the ids from this last batch.
     */
    @Override
    public Vector commit() throws IOException {
        commitSingleBatch();
        return newKeys;
    }

    /**
     * Must run before add, delete or commit; it replaces the vectors and lists, discarding earlier
     * keys and any operations not yet sent.
     */
    @Override
    public void beginTransaction() {
        newKeys = new Vector();
        ops = new ArrayList<ContentProviderOperation>();
        smsIdx = new ArrayList<Integer>();
    }

    /**
     * applyBatch returns one result per operation, in the order of ops, so smsIdx indexes straight
     * into it. For example ops [insert, delete, insert] give smsIdx [0, 2], and res[0] and res[2]
     * hold the new uris. On failure an IOException is thrown and newKeys keeps only the ids from
     * earlier batches.
     */
    private void commitSingleBatch() throws IOException {
        long appBegin = 0;
        if (Log.isLoggable(2)) {
            appBegin = System.currentTimeMillis();
        }
        try {
            if (ops.size() > 0) {
                ContentProviderResult[] res = resolver.applyBatch(SMS_AUTHORITY, ops);
                for (int i = 0; i < smsIdx.size(); i++) {
                    int idx = smsIdx.get(i).intValue();
                    // An empty string keeps newKeys lined up one-to-one with the order of add
                    // calls even when a row id cannot be read.
                    if (res[idx].uri != null) {

                        long id = ContentUris.parseId(res[idx].uri);
                        if (Log.isLoggable(4)) {
                            Log.trace(TAG_LOG, "The new contact has id: " + id);
                        }
                        newKeys.addElement(id + "");
                    } else {
                        if (Log.isLoggable(2)) {
                            Log
                                    .info(TAG_LOG,
                                            "Cannot find uri for inserted item, will be marked as failed");
                        }
                        newKeys.addElement("");
                    }
                }
            }
        } catch (Exception e) {
            if (Log.isLoggable(2)) {
                Log.error(TAG_LOG, "Cannot commit to database", e);
            }
            throw new IOException("Cannot create sms in db");
        } finally {
            // This block runs after success and failure alike: it pauses for sleeptime
            // milliseconds, logs the timing, then clears the queue, so operations from a failed
            // batch are dropped.
            try {
                Thread.sleep(getSleepTime());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (Log.isLoggable(2)) {
                long appEnd = System.currentTimeMillis();
                Log.info(TAG_LOG, "rawContactIdx   size: "
                        + smsIdx.size() + "commitSingleBatch " + ops.size()
                        + "commitSingleBatch cost " + (appEnd - appBegin));
            }
            ops.clear();
            smsIdx.clear();
        }
    }

    /**
     * The add-side batch limit; a value of 0 or less makes every add flush the queue first.
     */
    public int getCommitSize() {
        return commitSize;
    }

    public void setCommitSize(int commitSize) {
        this.commitSize = commitSize;
    }

    /**
     * Milliseconds passed to Thread.sleep after each batch; 0 by default, so no pause.
     */
    public int getSleepTime() {
        return sleeptime;
    }

    public void setSleepTime(int sleeptime) {
        this.sleeptime = sleeptime;
    }

}
