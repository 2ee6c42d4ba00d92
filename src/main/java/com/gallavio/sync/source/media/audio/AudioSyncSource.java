/*
 * Uploads the audio files listed in the MediaStore external audio table and turns each into a sync
 * item whose content is the audio's XML form. beginSync counts the items and gets an upload handle
 * from FileUtil. In mode 201 or 203 it builds the item list itself: it fingerprints every media
 * row through AudioTracker and drops those whose fingerprint is already a value in the tracker's
 * mapping store. getNextItem and getNextNewItem pull keys and call getItemContent, which uploads
 * the file and then either records a mapping and posts progress, or marks the item for retry.
 * endSync or syncFailed must run afterwards to drop the retried keys from the mapping store and
 * release the upload handle.
 */
package com.gallavio.sync.source.media.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.FileUtil;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.dao.configration.Configuration;
import com.zalrelor.android.dao.configration.DbUtil;
import com.zalrelor.android.sync.business.SlowSyncReport;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.SyncResultEvent;
import com.gallavio.sync.ChangesTracker;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.media.MediaSyncSource;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AudioSyncSource extends MediaSyncSource {

    private static final String TAG = "AudioSyncSource";
    
    /**
     * 上传文件夹名
     */
    public String AUDIO_FOLDER = "/我的录音/";

    /**
     * AudioManager
     */
    protected AudioManager pm = null;

    /**
     * Reset to 0 when beginSync runs in mode 201 or 203 and returned as is by getSize.
     */
    private long size = 0;

    /**
     * 同步音频文件总数
     */
    private int audioCount = 0;
    
    /**
     * 当前同步文件数
     */
    private int currentAudioNum = 1;
    
    /**
     * 当前同步进度
     */
    private int cureentProgress = 0;

    /**
     * The same object as the base tracker, cast once here; a tracker that is not an AudioTracker
     * makes the constructor throw ClassCastException.
     */
    private AudioTracker audioTracker;
    
    private boolean flag=false;
    
    /**
     * Upload handle returned by FileUtil, used for every upload, stop and retry reset; it is null
     * before beginSync and after endSync or syncFailed.
     */
    private Object autoUploadProcessClassObj = null;
    
    /**
     * Keys whose upload ended with a retry code; cleared at the start of each sync and removed
     * from the mapping store when the sync ends or fails.
     */
    List<String> retrykeys = new ArrayList<String>();
    private Configuration mConfiguration;
    private UserConfigurePreferences userConfigure;  
    /**
     * 构造函数
     * @param config SyncConfig
     * @param tracker Tracker
     * @param context Context
     * @param mConfiguration Configuration
     * @param proto AppSyncSource
     * @param pm AudioManager
     */
    public AudioSyncSource(final SourceConfig config, final ChangesTracker tracker,
            final Context context, final Configuration mConfiguration, final AppSyncSource proto,
            final AudioManager pm) {
    	
        super(config, tracker, context, proto,mConfiguration);
       
        this.pm = pm;
        this.audioTracker = (AudioTracker) tracker;
        this.mConfiguration = mConfiguration;
        this.userConfigure = new UserConfigurePreferences(context,
                "userconfig");
        // Tells the AudioManager whether private audio exists, as reported by DbUtil, before any
        // selection is built from it.
        pm.setPrivateFlag(DbUtil.isHasPrivateInAudio(context));
        
    }

    @Override
    public void beginSync(final int aSyncMode, final boolean aResume) throws SyncException {
        super.beginSync(aSyncMode, aResume);        
        retrykeys.clear();
        // Taken before the item list is rebuilt, so progress is measured against the client's full
        // item count, not only the items still to upload.
        audioCount = getClientItemsNumber();
        
        autoUploadProcessClassObj = FileUtil.getAutoUploadAudioClass(mContext, AUDIO_FOLDER);
        
        int mode = aSyncMode;

        switch (mode) {
            case 201:
            case 203:
            {
                size = 0;
                flag = true;
                // keys maps fingerprint to media id, so two rows with the same title and size
                // share one entry and the later row wins.
                Hashtable keys = new Hashtable();
                Hashtable index = new Hashtable();
                Enumeration fullkeys = getAllItemsKeys();
                while (fullkeys.hasMoreElements()) {
                    String k = (String) fullkeys.nextElement();                    
                    SyncItem syncItem = new SyncItem(k);                   
                    String fingerP = audioTracker.computeFingerprint(syncItem);                   
                    keys.put(fingerP, syncItem.getKey());                                        
                }
                
                /*
                 * 去除系统库中与map表中重复内容
                 */
                LinkedHashMap localsms = (LinkedHashMap) audioTracker.mMappingsPreferences.getAll();
                // Every fingerprint already stored as a mapping value is removed. For example,
                // rows 5 and 6 with fingerprints "a10" and "b20" and a stored mapping whose value
                // is "a10" leave only row 6 to upload.
                for(Object curKey : localsms.keySet()) {
                    String mapvalue = (String)localsms.get(curKey);
                    if(keys!=null && keys.containsKey(mapvalue)){
                        keys.remove(mapvalue);
                    }
                }
                /*
                 * Convert the list of items to be synchronized from the
                 * hash(fingerprints, itemkey) to a hash(itemkey, fingerprints)
                 */
                for (Iterator entries = keys.entrySet().iterator(); entries.hasNext();) {
                    Map.Entry entry = (Map.Entry)entries.next();
                    index.put(entry.getValue(), entry.getKey());
                }
                /*
                 * To retrieve item content, getNextItem() needs allItems to
                 * not be null. So, set it to the index keys.
                 */
                this.allItems = index.keys();                
                clientAddItemsNumber = index.size();
                break;
            }
            default:
                break;
        }
    }

    public long getSize() {
        return size;
    }

    @Override
    protected Uri getProviderUri() {
        return Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * 返回当前equipments媒体库表的_id字段的列名.
     * @return String
     */
    @Override
    protected String getIDColumnName() {
        return Media._ID;
    }

    /**
     * 返回当前equipments媒体库表的name字段的列名.
     * @return String
     */
    @Override
    protected String getNameColumnName() {
        return Media.DISPLAY_NAME;
    }

    /**
     * 返回当前equipments媒体库表的_size字段的列名.
     * @return String
     */
    @Override
    protected String getSizeColumnName() {
        return Media.SIZE;
    }

    /**
     * Returns the column name of the date_added column in the current
     * equipments media store.
     *
     * @return String
     */
    @Override
    protected String getDateAddedColumnName() {
        return Media.DATE_ADDED;
    }

    protected String getMIMETYPE() {
        return Media.MIME_TYPE;
    }

    @Override
    public SyncItem getNextItem() throws SyncException {
        // Items that getItemContent marks with "-1" are skipped in favour of the next key; null is
        // returned only when no key is left on entry.
        if (allItems == null) {
            throw new SyncException(400,
                    "Internal error: allItems not initialized");
        }
        SyncItem syncItem = null;
        while (allItems.hasMoreElements()) {
            String key = (String) allItems.nextElement();
            syncItem = new SyncItem(key);
            syncItem.setOperation('N');
            syncItem = getItemContent(syncItem);
            
            if (syncItem.getRetryMark()!=null && syncItem.getRetryMark().equals("-1")) {
                continue;
            }else{
                break;
            }
        }        
        return syncItem;
    }
    @Override
    public SyncItem getNextNewItem() throws SyncException {
        // Same skip rule as getNextItem, applied to the newItems enumeration.
        if (newItems == null) {
            throw new SyncException(400,
                    "Internal error: newItems not initialized");
        }
        SyncItem syncItem = null;
        while (newItems.hasMoreElements()) {
            String key = (String) newItems.nextElement();
            syncItem = new SyncItem(key);
            syncItem.setOperation('N');
            syncItem = getItemContent(syncItem);
            if (syncItem.getRetryMark()!=null && syncItem.getRetryMark().equals("-1")) {
                continue;
            }else{
                break;
            }
        }
        return syncItem;
    }
    
    @Override
    protected SyncItem getItemContent(final SyncItem syncItem) throws SyncException {
        // When auto sync is limited to Wi-Fi and Wi-Fi is not connected, a sync started by any of
        // the four automatic trigger types fails with code 605. Other trigger types still go on
        // and upload.
        if (appSource.getConfig().getAutoSyncInWifiEnabled()
                && !NetworkInfoUtil.isWiFiConnected(context)) {
            if (appSource.getConfig().getAutoSyncEnabled()
                    && ("trigger_push".equals(appSource
                            .getSyncSource().getSyncEvent().triggerType)
                            || "trigger_data_change".equals(appSource
                                    .getSyncSource().getSyncEvent().triggerType)
                            || "trigger_net_changed".equals(appSource
                                    .getSyncSource().getSyncEvent().triggerType) 
                            || "trigger_timer".equals(appSource
                        .getSyncSource().getSyncEvent().triggerType))) {
                Log.error(TAG,
                        "sync settings is not support, NetType: "
                                + NetworkInfoUtil.getNetTypeName(context)
                                + " TriggerType: "
                                + appSource.getSyncSource().getSyncEvent().triggerType);
                throw new SyncException(605,
                        "sync settings is not support");
            }
        }
        Audio audio;        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        SyncItem newItem = new SyncItem(syncItem);
        int errcode;

        try {
            // Any failure while loading the audio or uploading it, including a null audio, is
            // reported as code 400.
            audio = pm.load(syncItem.getKey());
            errcode = FileUtil.uploadFiletoBaidu(autoUploadProcessClassObj, audio.getPath());            
        } catch (Throwable t) {
            Log.error(TAG, "Cannot get audio content for " + syncItem.getKey(), t);
            throw new SyncException(400, "Cannot get audio content");
        }

        // Codes 0 and 31061 count as success. Codes -4, -5, -1, 31062 and 31023 mark the item for
        // retry, -6 is rethrown as code 5, and any other code is thrown with the code itself.
        if ( errcode != 0 && errcode != 31061){
            if (errcode == -4 || errcode == -5) {
                // The "-1" mark makes getNextItem and getNextNewItem skip this item, and its key
                // is removed from the mapping store at the end of the sync.
                newItem.setRetryMark("-1");  
                newItem = setSyncItemContent(audio, newItem);                               
                Log.info(TAG, "retry audio key is "+syncItem.getKey() + "reason is " +errcode);
                retrykeys.add(newItem.getKey());                  
            }else if(errcode == -1){
                newItem.setRetryMark("-1");
                newItem = setSyncItemContent(audio, newItem);
                Log.info(TAG, "retry audio key is "+syncItem.getKey() + "reason is " +errcode);
                retrykeys.add(newItem.getKey());
            }else if (errcode == 31062 || errcode == 31023) {
                newItem.setRetryMark("-1");
                newItem = setSyncItemContent(audio, newItem);
                Log.info(TAG, "retry audio key is "+syncItem.getKey() + "reason is " +errcode);
                retrykeys.add(newItem.getKey());  
            }else if (errcode == -6) {                      
                throw new SyncException(5, "Cancel upload audio to netdisk ,err code is" + errcode + ",path is "+ audio.getPath());
            }else{                                  
                throw new SyncException(errcode, "Cannot upload audio to netdisk ,err code is" + errcode + ",path is "+ audio.getPath());  
            }
            
        }else{
            // The stored value is the fingerprint that both beginSync and AudioTracker.begin
            // compare against, so this item is not offered again.
            audioTracker.mMappingsPreferences.putString(audio.getId(), audioTracker.computeFingerprint(syncItem));
            if(audioCount>0){
                // Integer arithmetic: with audioCount 3, item 1 gives 80/3+10 = 36 and item 2
                // gives 63. Item 3 gives 90, which is held at 90 and stops the counter from
                // growing.
                cureentProgress = (currentAudioNum * 80)/audioCount + 10;
                if(cureentProgress < 90){
                    currentAudioNum ++;
                }else{
                    cureentProgress = 90;
                }
            }  
            SyncResultEvent resultEvent = getSyncEvent();
            resultEvent.type = 1;                                
            resultEvent.tag = "syncAudio";
            resultEvent.progress = cureentProgress;
            resultEvent.status = "1";
            // Posted on the default EventBus under the tag "syncAudio" after each successful
            // upload, before the content is serialized.
            EventBus.getDefault().post(resultEvent); 
            try {
                // Content is the XML written by Audio.toXml; a failure here is reported as code
                // 400 even though the upload has already succeeded.
                audio.toXml(baos);
                newItem.setContent(baos.toByteArray());
                baos.flush();
                baos.close();
            } catch (Throwable t) {
                Log.error(TAG, "Cannot get audio content for " + syncItem.getKey(), t);
                throw new SyncException(400, "Cannot get audio content");
            }
        }

        return newItem;
    }

    /**
     * Changes the given audio in place: it clears its verification code and sets the file and
     * thumbnail id and url fields to "netdisk" before serializing it into newItem. Failures become
     * code 400.
     */
    public SyncItem setSyncItemContent(final Audio audio,final SyncItem newItem){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        audio.setVerificationcode("");        
        audio.setFileid("netdisk");
        audio.setFileurl("netdisk");
        audio.setThumbmagicid("netdisk");
        audio.setThumbmagicurl("netdisk");
        try {
            audio.toXml(baos);
            newItem.setContent(baos.toByteArray());
            baos.flush();
            baos.close();
        }catch (Throwable t1) {
            Log.error(TAG, "Cannot get audio content for " + newItem.getKey(), t1);
            throw new SyncException(400, "Cannot get audio content");
        }
        return newItem;
    }
    
    /**
     * Stops uploads on the current handle; does nothing before beginSync or after the handle has
     * been cleared.
     */
    public void shutdown(){
        if(autoUploadProcessClassObj!=null){
            FileUtil.stopUpload(autoUploadProcessClassObj);
        }
    }
    @Override
    protected Enumeration getAllItemsKeys() throws SyncException {
        Log.trace(TAG, "getAllItemsKeys");
        // Uses the same AudioManager selection as AudioTracker.begin, so both see the same set of
        // rows.
        String selection =pm.getAudioSelection();
        Cursor cur = context.getContentResolver().query(getProviderUri(), null, selection, null,
                null);
        // A null cursor means the provider query failed, reported as a missing media library with
        // code 400.
        if (cur == null) {
            Log.error(TAG, "Provider not found for: " + getProviderUri());
            throw new SyncException(400,
                    "Media library not found, check SDCard.");
        }

        Vector keys = new Vector();
        int keyIndex = cur.getColumnIndexOrThrow(getIDColumnName());
        try {
            cur.moveToFirst();
            for (int i = 0; i < cur.getCount(); i++) {
                // Keys are the integer _id values as decimal strings, the same form used by
                // getNextItem and computeFingerprint.
                String key = Integer.toString(cur.getInt(keyIndex));
                keys.addElement(key);
                cur.moveToNext();
            }
        } catch (Exception ex) {
            Log.error(TAG, "Cannot get all items: ", ex);
            throw new SyncException(400, "Cannot get all items");
        } finally {
            // The cursor is closed whether the loop finishes or throws.
            if (cur != null) {
                cur.close();
            }
        }
        return keys.elements();
    }

    /**
     * Given an Uri get the correspondent file path.
     *
     * @param uri - the media Uri
     * @return the file path for the given media
     */
    protected String getAbsolutePath(final Uri uri) {
        String path = "";
        if (uri != null && uri.toString().startsWith("file://")) {
            path = uri.getPath();
        } else if (uri != null && uri.toString().startsWith("content://")) {
            // Get file path from the sqlLite database:
            String[] proj = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE };
            ContentResolver cr = context.getContentResolver();
            Cursor cur = cr.query(uri, proj, null, null, null);
            try {
                if (cur != null && cur.moveToFirst()) {
                    path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return path;
    }

    /**
     * Number of all items.
     *
     * @return number of all items
     */
    @Override
    public int getAllItemsCount() {
        try {
            // An IOException from the AudioManager is logged and counted as 0 items.
            return pm.getAllCount();
        } catch (IOException e) {
            Log.error(TAG, "IOException: ", e);
        }
        return 0;
    }
    
    @Override
    public void endSync() throws SyncException {
        super.endSync();
        
        // Drops the mapping entries stored under the retried keys so those items are not treated
        // as uploaded in the next sync.
        if(retrykeys.size()>0){
            Log.info(TAG, "endSync() retrykeys size is " +retrykeys.size());
            audioTracker.mMappingsPreferences.removeBatch(retrykeys);
            retrykeys.clear();
        }  
        if(autoUploadProcessClassObj!=null){
            // The retry count is reset and the handle dropped, so the next beginSync must obtain a
            // new one.
            FileUtil.resetRetryCount(autoUploadProcessClassObj);
        }
        autoUploadProcessClassObj = null;
        currentAudioNum = 1;
    }
    
    @Override
    public void syncFailed() throws SyncException {
        if(retrykeys.size()>0){
            Log.info(TAG, "endSync() retrykeys size is " +retrykeys.size());
            audioTracker.mMappingsPreferences.removeBatch(retrykeys);
            retrykeys.clear();
        }
        if(autoUploadProcessClassObj!=null){
            FileUtil.resetRetryCount(autoUploadProcessClassObj);
        }
        autoUploadProcessClassObj = null;
        currentAudioNum = 1;
    }
    

    @Override
    public int deleteItem(final String key) {
        try {
            // Returns 1 when the media delete throws or the tracker cannot remove the item, and 0
            // only when both succeed.
            pm.delete(key);
        } catch (IOException e) {
            Log.error(TAG, "Cannot delete audio " + key, e);
            return 1;
        }
        SyncItem syncItem = new SyncItem(key, getType(), SyncItem.STATE_DELETED, null);
        return tracker.removeItem(syncItem) ? 0 : 1;
    }

    

    
    /**
     * None of the batch limits or flags from here on enable batching: each returns 0 or false, and
     * updateItems and deleteItems do nothing and return 0.
     */
    public int getMaxBatchUpdates() {
        return 0;
    }

    
    public boolean isBatchSetItemStatus() {
        return false;
    }

    
    public boolean isSourceBatchEnable() {
        return false;
    }

    
    public int updateItems(List<SyncItem> items) throws SyncException {
        return 0;
    }

    @Override
    public String createDataFile(int dataType, String preX) {
        return null;
    }

    @Override
    public void slowSyncEnd() throws SyncException {
    }

    @Override
    public void insertData(int dataType, String preX, List<String> timeFile, int maxID, String status, SlowSyncReport currSlowSyncReport) {
        
    }



    @Override
    public String getC2SMapping(SlowSyncReport result) {
        return null;
    }

    @Override
    public void deleteAll() throws IOException {
        
    }

    @Override
    public void updateData(int dataType, String preX, List<String> timeFile, int maxID, String status, SlowSyncReport currSlowSyncReport) {
        
    }


    @Override
    public void deleteMappings() throws IOException {
    }

    
    public int getMaxBatchDels() {
        return 0;
    }

    
    public int deleteItems(List<String> keys) throws SyncException {
        return 0;
    }

    
    public int getMaxBatchAdds() {
        return 0;
    }

    
    public int addItems(List<SyncItem> items) throws SyncException {
        int batchaddErrCode = 1;
        // Returns 1 without adding anything in mode 202 or 203 or when the list is null or empty.
        // Otherwise it adds each item, ignores each result and returns 0.
        if (syncMode == 202 || syncMode == 203) {
            Log.error(TAG, "Server is trying to update SMS items for a one way sync! ");
        }
        else if(items == null || items.size() == 0){
            Log.error(TAG, "no data ");
        }
        else{
            for (SyncItem item : items) {
                addItem(item);
            }
            return 0; 
        }
        return batchaddErrCode; 
    }

    
    @Override
    public void insertMapping(Map<String, String> mappings) {
        
    }

    

    @Override
    public int updateItem(SyncItem item) throws SyncException {
        // An update is handled exactly as an add.
        return addItem(item);
    }   

}
