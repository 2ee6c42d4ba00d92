/*
 * Turns add, update and delete calls for cloud contacts into ContentProviderOperation batches and
 * applies them through the content resolver. beginTransaction must run first, because it creates
 * the operation list, the index list and the key vector that every other method shares. Each add,
 * update or delete first flushes the pending batch once it reaches the commit size, and commit
 * flushes whatever is left. After each applyBatch, the result of every queued insert or update
 * becomes one key string in newKeys, and commit hands that vector back to the caller.
 */
package com.gallavio.android.source.pim.cloudcontact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.sync.provider.preferences.CloudContactsPre;
import com.gallavio.android.source.AbstractDataManager;
import com.gallavio.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class CloudContactManager extends AbstractDataManager<ContactsBasicBean> {

    private static final String TAG_LOG = "CloudContactManager";

    /**
     * Batch threshold. Each add, update or delete flushes first when ops already holds this many
     * operations. With 200, the 201st call commits the first 200 before it queues its own
     * operation.
     */
    private int commitSize = 200;
    /**
     * Pending operations of the current batch. The list is null until beginTransaction runs and is
     * cleared after every commit attempt.
     */
    protected ArrayList<ContentProviderOperation> ops = null;
    /**
     * Positions within ops of the queued inserts and updates, in call order. Deletes are not
     * recorded here, so they add no entry to newKeys.
     */
    protected ArrayList<Integer> cloudContactIdx = null;
    //Sleep time applied after each batch commit.
    private int sleeptime = 0;
    /*
     * Keys of the items written by the committed batches.
     * It is created in beginTransaction().
     */
    protected Vector newKeys = null;
    private CloudContactsPre cloudContactsPre = null;

    /**
     * Index of the last operation added to the batch.
     */
    protected int lastAddBackReferenceId = 0;

    public CloudContactManager(Context context) {
        super(context);
        cloudContactsPre = new CloudContactsPre(context, "contacts_basic");
    }

    @Override
    public ContactsBasicBean load(String s) throws IOException {
        return null;
    }

    @Override
    protected String getAuthority() {
        return null;
    }

    @Override
    public String add(ContactsBasicBean item) throws IOException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Saving CloudContact");
        }

        // The flush happens before queuing, so the new operation always goes into a batch with
        // room, and its index counts from zero again after a flush.
        if (this.ops.size() >= getCommitSize()) {
            commitSingleBatch();
        }

        prepareAllFieldsAdd(item, this.ops);

        // After a flush, the first add sees ops.size() equal to 1 and records index 0, which
        // matches its slot in the result array of the next applyBatch.
        lastAddBackReferenceId = this.ops.size() - 1;

        cloudContactIdx.add(new Integer(lastAddBackReferenceId));

        // The new row id is known only after commit, through the key vector, so nothing useful can
        // be returned here.
        return null;
    }

    private void prepareAllFieldsAdd(ContactsBasicBean contactsBasicBean,
            List<ContentProviderOperation> ops) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsInfo.CLOUD_CONTACTS_URI);

        builder = builder.withValue("name", contactsBasicBean
                .getContactsName());
        String key = contactsBasicBean.getLocalizerKey();
        // An empty or null localizer key is stored as an empty string and logged with the contact
        // name, so this path never writes null to that column.
        if (TextUtils.isEmpty(key)) {
            builder = builder.withValue("localizerkey", "");
            Log.info(TAG_LOG, "the contact name is "
                    + contactsBasicBean.getContactsName() + " the key is " + key);
        } else {
            builder = builder.withValue("localizerkey", key);
        }
        // data1 is set only on insert; prepareAllFieldsUpd leaves the stored value as it is.
        builder = builder.withValue("data1", contactsBasicBean
                .getLocalPrimaryKey());
        builder = builder.withValue("tel", contactsBasicBean
                .getContactsTel());
        builder = builder.withValue("purl", contactsBasicBean.getPhotoUrl());
        builder = builder.withValue("isprivate",
                contactsBasicBean.getPrivateValue());

        ContentProviderOperation opt = builder.withValue("guid",
                contactsBasicBean.getGuid()).build();

        ops.add(opt);
    }

    private void prepareAllFieldsUpd(ContactsBasicBean contactsBasicBean,
            String remotePrimaryKey, List<ContentProviderOperation> ops) {
        // The row id is the part of the key before the dash. For "42-1000", split gives two parts
        // and id becomes 42, and a plain "42" also gives 42. An empty key, or one with more than
        // one dash, leaves id at -1. A non-numeric part makes Long.parseLong throw
        // NumberFormatException out of this method.
        long id = -1;
        if (!TextUtils.isEmpty(remotePrimaryKey)) {
            if (remotePrimaryKey.contains("-")) {
                String[] temp = remotePrimaryKey.split("-");
                if (temp.length == 2) {
                    String key = temp[0];
                    id = Long.parseLong(key);
                }
            } else {
                id = Long.parseLong(remotePrimaryKey);
            }
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsInfo.CLOUD_CONTACTS_URI);
        // The id is written directly into the selection text, which is why the selection arguments
        // are null.
        builder = builder.withSelection("_id = '" + id + "'",
                null);

        builder = builder.withValue("name", contactsBasicBean
                .getContactsName());
        String key = contactsBasicBean.getLocalizerKey();
        if (TextUtils.isEmpty(key)) {
            builder = builder.withValue("localizerkey", "");
        } else {
            builder = builder.withValue("localizerkey", key);
        }
        builder = builder.withValue("tel", contactsBasicBean
                .getContactsTel());
        builder = builder.withValue("purl", contactsBasicBean.getPhotoUrl());
        builder = builder.withValue("isprivate",
                contactsBasicBean.getPrivateValue());

        ContentProviderOperation opt = builder.withValue("guid",
                contactsBasicBean.getGuid()).build();

        ops.add(opt);
    }

    @Override
    public void update(String remotePrimaryKey, ContactsBasicBean newItem)
            throws IOException {

        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Saving CloudContact");
        }

        if (this.ops.size() >= getCommitSize()) {
            commitSingleBatch();
        }

        // As with add, the update's index is recorded, so its result also takes an entry in
        // newKeys. applyChanges relies on this and advances its key cursor for each successful
        // update.
        prepareAllFieldsUpd(newItem, remotePrimaryKey, this.ops);

        lastAddBackReferenceId = this.ops.size() - 1;

        cloudContactIdx.add(new Integer(lastAddBackReferenceId));
    }

    private void prepareHardDelete(long id) {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Preparing to hard delete CloudContact: "
                    + id);
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsInfo.CLOUD_CONTACTS_URI);
        builder = builder.withSelection("_id = '" + id + "'",
                null);
        // Unlike add and update, the delete's index is not added to cloudContactIdx.
        ops.add(builder.build());
    }

    @Override
    public void delete(String remotePrimaryKey) throws IOException {

        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Deleting CloudContact: " + remotePrimaryKey);
        }

        if (this.ops.size() >= getCommitSize()) {
            commitSingleBatch();
        }
        // Same key parsing as prepareAllFieldsUpd. A NumberFormatException from a non-numeric key
        // is unchecked and is not caught here, so it reaches the caller.
        long id = -1;
        if (!TextUtils.isEmpty(remotePrimaryKey)) {
            if (remotePrimaryKey.contains("-")) {
                String[] temp = remotePrimaryKey.split("-");
                if (temp.length == 2) {
                    String key = temp[0];
                    id = Long.parseLong(key);
                }
            } else {
                id = Long.parseLong(remotePrimaryKey);
            }
        }
        prepareHardDelete(id);
    }

    @Override
    public void deleteAll() throws IOException {
    }

    @Override
    public boolean exists(String s) {
        return false;
    }

    @Override
    public Enumeration getAllKeys() throws IOException {
        return null;
    }

    @Override
    public Vector commit() throws IOException {
        // Flush the pending operations
        this.commitSingleBatch();
        // newKeys holds entries from every batch flushed since beginTransaction, in queue order,
        // not only from this final batch.
        return this.newKeys;
    }

    @Override
    public void beginTransaction() {
        // Each call replaces the previous queues and keys, so any operations still pending are
        // dropped without being applied.
        this.newKeys = new Vector();
        this.ops = new ArrayList<ContentProviderOperation>();
        this.cloudContactIdx = new ArrayList<Integer>();
    }

    private void commitSingleBatch() throws IOException {
        long appBegin = 0;
        if (Log.isLoggable(2)) {
            appBegin = System.currentTimeMillis();
        }
        try {
            // An empty batch skips applyBatch, but the finally block still sleeps and clears both
            // lists.
            if (this.ops.size() > 0) {
                ContentProviderResult[] res = resolver.applyBatch("com.zalrelor.android.sync.provider.cloudcontacts", this.ops);
                for (int i = 0; i < cloudContactIdx.size(); i++) {
                    // res is indexed by position in ops, so idx must come from the same batch.
                    // Clearing both lists together in finally keeps them aligned.
                    int idx = cloudContactIdx.get(i).intValue();
                    if (res[idx].uri == null) {
                        if (Log.isLoggable(2)) {
                            Log.info(TAG_LOG, "Cannot find uri for inserted item, will be marked as failed");
                        }
                        // An empty string marks a result that carries no uri; for a new item,
                        // applyChanges turns it into a failed status.
                        this.newKeys.addElement("");
                    } else {
                        // ContentUris.parseId reads the last path segment of the uri, so a uri
                        // ending in /57 gives 57.
                        long id = ContentUris.parseId(res[idx].uri);
                        if (Log.isLoggable(4)) {
                            Log.trace(TAG_LOG, "The new CloudContact has id: "
                                            + id);
                        }
                        this.newKeys.addElement(id + "");
                    }
                }
            }
        } catch (Exception e) {
            if (Log.isLoggable(2)) {
                Log.error(TAG_LOG, "Cannot commit to database", e);
            }
            // Any failure, including an index past the end of res, is rethrown as IOException.
            // Keys appended before the failure stay in newKeys.
            throw new IOException("Cannot create CloudContact in db");
        } finally {
            try {
                // The pause runs after every attempt, whether it succeeded or not. An interrupt
                // restores the thread's interrupt flag instead of ending the commit.
                Thread.sleep(getSleepTime());
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            if (Log.isLoggable(2)) {
                long appEnd = System.currentTimeMillis();
                Log.info(TAG_LOG, "cloudContactIdx " + "  size: "
                                + cloudContactIdx.size() + "commitSingleBatch "
                                + this.ops.size() + "commitSingleBatch cost "
                                + (appEnd - appBegin));
            }
            // Because the lists are cleared in finally, a failed batch is dropped and is not
            // retried by the next commit.
            this.ops.clear();
            cloudContactIdx.clear();
        }
    }

    public int getCommitSize() {
        return this.commitSize;
    }

    /**
     * A value of 0 or less makes every call flush before it queues, because ops.size() >= size is
     * then always true, so each batch holds at most one operation.
     */
    public void setCommitSize(int size) {
        this.commitSize = size;
    }

    public int getSleepTime() {
        return this.sleeptime;
    }

    /**
     * The value is passed straight to Thread.sleep, which throws IllegalArgumentException for a
     * negative number. The InterruptedException handler does not catch that exception.
     */
    public void setSleepTime(int time) {
        this.sleeptime = time;
    }

}
