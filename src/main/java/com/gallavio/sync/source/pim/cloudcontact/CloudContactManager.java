/*
 * Queues insert, update and delete operations on cloud contact rows under CLOUD_CONTACTS_URI and
 * applies them in batches through applyBatch. beginTransaction must run first, because it creates
 * the operation list, the index list and the key vector that add, update and delete use. Each of
 * those three flushes the batch when it already holds commitSize operations. commit flushes the
 * rest and returns the keys collected across all flushes. load, exists, getAllKeys and deleteAll
 * do no work in this class.
 */
package com.gallavio.sync.source.pim.cloudcontact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.CloudContactsPre;
import com.gallavio.sync.AbstractDataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * 
 * 办公联系人
 *
 */
public class CloudContactManager extends AbstractDataManager<ContactsBasicBean> {
    private static final String TAG_LOG = "CloudContactManager";
    protected ArrayList<ContentProviderOperation> ops;
    private int commitSize = 200; // 默认数量上限
    /**
     * Positions in ops of the add and update operations whose results become keys; they refer to
     * the current batch only and are cleared with it.
     */
    protected ArrayList<Integer> cloudContactIdx = null;
    private int sleeptime = 0;
    /**
     * One entry per add or update, in call order: the new row id as a string, or an empty string
     * when its result has no URI.
     */
    protected Vector newKeys = null;
    private CloudContactsPre cloudContactsPre = null;
    
    /**
     * Index of the last operation added to the batch
     */
    protected int lastAddBackReferenceId = 0;
    
    public CloudContactManager(Context context) {
        super(context);
        cloudContactsPre = new CloudContactsPre(context, "contacts_basic");
    }

    /**
     * 
     * 根据key 加载联系人
     *
     * @param pKey  联系人唯一标识
     * @return 始终返回null
     * @throws IOException
     */
    @Override
    public ContactsBasicBean load(String pKey) throws IOException {
        return null;
    }
     

    /**
     * 
     * 往内容提供者加入更改
     *
     * @param pContactsBasic
     * @return  始终返回null
     * @throws IOException
     */
    @Override
    public String add(ContactsBasicBean pContactsBasic) throws IOException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Saving CloudContact");
        }
        // Flushing before adding keeps each batch at commitSize operations or fewer, since every
        // call adds exactly one.
        if (ops.size() >= getCommitSize()) {
            commitSingleBatch();
        }
        prepareAllFieldsAdd(pContactsBasic, ops);
        // Records this operation's position in the current batch so commitSingleBatch can read its
        // result.
        lastAddBackReferenceId = ops.size() - 1;
        cloudContactIdx.add(new Integer(lastAddBackReferenceId));
        return null;
    }
    
    /**
     * 
     * 创建ContentProviderOperation 
     *
     * @param pContactsBasic
     * @param pOperations
     */
    private void prepareAllFieldsAdd(ContactsBasicBean pContactsBasic, List<ContentProviderOperation> pOperations) {
       ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsInfo.CLOUD_CONTACTS_URI)
                .withValue("name", pContactsBasic.getContactsName());
       String localKey = pContactsBasic.getLocalizerKey();
       // A missing localizer key is stored as an empty string rather than null.
       if (TextUtils.isEmpty(localKey)) {
           builder.withValue("localizerkey", "");
           Log.info(TAG_LOG, "the contact name is "+pContactsBasic.getContactsName()+" the key is "+localKey);
       } else {
           builder.withValue("localizerkey", localKey);
       }
       // data1 holds the local primary key and is written only on insert; updates leave it
       // unchanged.
       builder.withValue("data1", pContactsBasic.getLocalPrimaryKey())
                .withValue("tel", pContactsBasic.getContactsTel())
                .withValue("purl", pContactsBasic.getPhotoUrl())
                .withValue("isprivate", pContactsBasic.getPrivateValue())
                .withValue("guid", pContactsBasic.getGuid());

        pOperations.add(builder.build());

    }


    
    /**
     * 
     * 创建ContentProviderOperation 
     *
     * @param pContactsBasic
     * @param pKey
     * @param pOperations
     */
    private void prepareAllFieldsUpd(ContactsBasicBean pContactsBasic,String pKey, List<ContentProviderOperation> pOperations) {
        // The row id is the part before the dash when the key splits into exactly two parts,
        // otherwise the whole key. "12-3" and "12" both give 12, "1-2-3" and an empty key give -1,
        // and non-numeric text throws NumberFormatException.
        long id = -1;
        if (!TextUtils.isEmpty(pKey)) {
            if (pKey.contains("-")) {
                String[] value = pKey.split("-");
                if (value.length == 2) {
                    id = Long.parseLong(value[0]);
                }
            } else {
                id = Long.parseLong(pKey);

            }
        }

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsInfo.CLOUD_CONTACTS_URI)
                .withSelection("_id = '" + id + "'", null)
                .withValue("name", pContactsBasic.getContactsName());
        String localKey = pContactsBasic.getLocalizerKey();
        if (TextUtils.isEmpty(localKey)) {
            builder.withValue("localizerkey", "");
        } else {
            builder.withValue("localizerkey", localKey);
        }
        builder.withValue("tel", pContactsBasic.getContactsTel())
               .withValue("purl", pContactsBasic.getPhotoUrl())
               .withValue("isprivate", pContactsBasic.getPrivateValue())
               .withValue("guid", pContactsBasic.getGuid());

        pOperations.add(builder.build());

    }

    /**
     * 
     * 更新本次更改
     *
     * @param pKey 联系人的id
     * @param pContactsBasic  更改后的联系人
     * @throws IOException
     */
    @Override
    public void update(String pKey, ContactsBasicBean pContactsBasic) throws IOException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Saving CloudContact");
        }
        if (ops.size() >= getCommitSize()) {
            commitSingleBatch();
        }
        prepareAllFieldsUpd(pContactsBasic, pKey, ops);
        lastAddBackReferenceId = ops.size() - 1;
        // Updates are tracked as well; an update's result carries a count rather than a URI, so
        // its key comes out as an empty string.
        cloudContactIdx.add(new Integer(lastAddBackReferenceId));
    }

    /**
     * 
     * 删除记录
     *
     * @param pLocId
     */
    private void prepareHardDelete(long pLocId) {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Preparing to hard delete CloudContact: " + pLocId);
        }

        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsInfo.CLOUD_CONTACTS_URI)
                .withSelection("_id = '" + pLocId + "'", null);

        ops.add(builder.build());
    }
    
    /**
     * 
     * 删除记录
     *
     * @param pKey
     */
    @Override
    public void delete(String pKey) throws IOException {
        if (Log.isLoggable(4)) {
            Log.trace(TAG_LOG, "Deleting CloudContact: " + pKey);
        }
        if (ops.size() >= getCommitSize()) {
            commitSingleBatch();
        }
        // Same key parsing as prepareAllFieldsUpd, so "12-3" deletes row 12. Deletes are not added
        // to cloudContactIdx and contribute no key.
        long id = -1;
        if (!TextUtils.isEmpty(pKey)) {
            if (pKey.contains("-")) {
                String[] value = pKey.split("-");
                if (value.length == 2) {
                    id = Long.parseLong(value[0]);
                }
            } else {
                id = Long.parseLong(pKey);

            }
        }
        prepareHardDelete(id);
    }

    
    /*
     * Does nothing.
     */
    @Override
    public void deleteAll() throws IOException {
    }

    @Override
    public boolean exists(String key) {
        return false;
    }


    @Override
    public Enumeration getAllKeys() throws IOException {
        return null;
    }
    
    /*
     * Commits the pending operations and returns the new keys.
     * 
     * @throws IOException
     */
    @Override
    public Vector commit() throws IOException {
        // Returns the same vector on every call until beginTransaction replaces it.
        commitSingleBatch();
        return newKeys;
    }

    @Override
    public void beginTransaction() {
        newKeys = new Vector();
        ops = new ArrayList<ContentProviderOperation>();
        cloudContactIdx = new ArrayList<Integer>();
    }

    private void commitSingleBatch() throws IOException {
        // timecost holds the start time and becomes the elapsed time only when level 2 logging is
        // enabled.
        long timecost = 0;
        if (Log.isLoggable(2)) {
            timecost = System.currentTimeMillis();
        }
        try {
            if (ops.size() > 0) {
                // Results are indexed by operation position, which is why cloudContactIdx stores
                // positions in ops.
                ContentProviderResult[] results = resolver.applyBatch(
                        "com.zalrelor.android.sync.coolui.provider.cloudcontacts", ops);
                for (int i = 0; i < cloudContactIdx.size(); i++) {
                    int index = cloudContactIdx.get(i);
                    if (results[index].uri == null) {
                        if (Log.isLoggable(2)) {
                            Log.info(TAG_LOG,"Cannot find uri for inserted item, will be marked as failed");
                        }
                        newKeys.addElement("");
                        continue;
                    }
                    long id = ContentUris.parseId(results[index].uri);
                    if (Log.isLoggable(4)) {
                        Log.trace(TAG_LOG,"The new CloudContact has id: " + id);
                    }
                    newKeys.addElement(id+"");
                }
            }
        } catch (Exception ex) {
            if (Log.isLoggable(2)) {
                Log.error(TAG_LOG, "Cannot commit to database", ex);
            }
            // Any failure in the batch or while reading results is rethrown as an IOException,
            // with the cause only logged.
            throw new IOException("Cannot create CloudContact in db");
        }finally{
            // Runs after success and failure alike. It pauses for sleeptime milliseconds (zero by
            // default), restores the interrupt flag if interrupted, and empties ops and the index
            // list, so a failed batch is dropped rather than retried.
            try {                
                Thread.sleep(getSleepTime());
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            if (Log.isLoggable(2)) {
                timecost = System.currentTimeMillis() - timecost;
                Log.info(TAG_LOG, "cloudContactIdx   size: "+cloudContactIdx.size()+"commitSingleBatch "+ops.size()+ "commitSingleBatch cost " + timecost);
            }
            ops.clear();
            cloudContactIdx.clear();
        }
    }
    
    @Override
    protected String getAuthority() {
        return null;
    }

    public int getCommitSize() {
        return commitSize;
    }

    public void setCommitSize(int pCommitSize) {
        commitSize = pCommitSize;
    }
    
    public int getSleepTime() {
        return sleeptime;
    }

    public void setSleepTime(int pSleeptime) {
        sleeptime = pSleeptime;
    }    
}
