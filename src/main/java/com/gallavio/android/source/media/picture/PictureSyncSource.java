/*
 * Exposes device pictures as sync items. getAllItemsKeys lists media IDs from the picture
 * provider. getItemContent uploads each picture through an upload helper and returns an XML
 * description of it as the item content. For modes 201 and 203, beginSync narrows the items to
 * those whose title-plus-size fingerprint is not yet among the stored mappings; the fingerprint
 * comes from the shared PictureTracker. The upload helper object is created in beginSync, used by
 * getItemContent and shutdown, and cleared in endSync or syncFailed. Deletes go through
 * PhotoManager and the tracker, updates reuse addItem, and the slow-sync and batch hooks do
 * nothing.
 */
package com.gallavio.android.source.media.picture;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalrelor.android.sync.business.SlowSyncReport;
import com.zalrelor.android.network.http.HttpFileTransport;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.sync.util.FileUtil;
import com.gallavio.android.providers.PicturesContentProvider;
import com.gallavio.android.source.media.MediaSyncSource;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.source.AppSyncSource;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.client.ChangesTracker;
import com.gallavio.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 
 * Handles the synchronization of the media files 
 */
public class PictureSyncSource extends MediaSyncSource {

    private static final String TAG = "PictureSyncSource";
    
    private static final String API_PATH = "/apps/\u9177\u4e91/";
    
    private HttpFileTransport mHttpFileTransport = null;
    //photo 信息对存取
    private PictureTracker pictureTracker;
    private Configuration mConfiguration;
    
    /**
     * Shared picture store supplied by the caller, used to load, count, select and delete photos.
     */
    protected PhotoManager pm = null;

    /**
     * Reset to 0 when beginSync runs in mode 201 or 203, and returned by getSize.
     */
    private long size = 0;

    /**
     * Set to true by beginSync in modes 201 and 203.
     */
    private boolean flag = false;

    /**
     * Upload helper handle from FileUtil. It is created at beginSync, passed to each upload in
     * getItemContent and stopped by shutdown. endSync and syncFailed set it back to null.
     */
    Object autoUploadProcessClassObj = null;
    
    /**
     * Preferences store named userconfig, opened in the constructor.
     */
    UserConfigurePreferences userConfigure ;
    
    public PictureSyncSource(SourceConfig config, ChangesTracker tracker,
            Context context, Configuration configuration,
            AppSyncSource appSource,PhotoManager pm) {
    
        super(config, tracker, context, appSource, configuration);
    
        this.pm = pm;
        // The tracker must be a PictureTracker, or this cast throws ClassCastException. beginSync
        // relies on its fingerprints and mappings.
        this.pictureTracker = (PictureTracker)tracker;
        this.mConfiguration = configuration;
        userConfigure = new UserConfigurePreferences(context, "userconfig");
    }

    @Override
    public void beginSync(int mode, boolean noc) throws SyncException {
        super.beginSync(mode, noc);
            // Fetched on every beginSync, whatever the mode, because getItemContent needs it for
            // uploads.
            autoUploadProcessClassObj = FileUtil.getAutoUploadProcessClass(mContext);

            switch (mode) {
                case 201:
                case 203:
                    size = 0;
                    flag = true;
                    // Skipping the already synchronized items

                    Hashtable allItemstable=new Hashtable();
                    Hashtable SyncItemstable=new Hashtable();
                    String fp = null;
                    SyncItem item = null;
                    Enumeration keys = this.getAllItemsKeys();
                    while( keys.hasMoreElements()){
                        String key = (String)keys.nextElement();
                        item = new SyncItem(key);
                        fp = pictureTracker.computeFingerprint(item);
                        allItemstable.put(fp, item.getKey());
                    }

                    // The mapping values are the fingerprints saved by
                    // PictureTracker.setItemStatus. Removing each one already recorded leaves only
                    // pictures not yet synced.
                    LinkedHashMap<String,String> mapitems =  (LinkedHashMap<String,String> ) pictureTracker.mMappingsPreferences.getAll();
                    Iterator<String> its = mapitems.keySet().iterator();
                    while (its.hasNext()) {
                        String itemFP = mapitems.get(its.next());
                        if(allItemstable!=null&&allItemstable.containsKey(itemFP))allItemstable.remove(itemFP);
                    }          
                    Iterator itrIterator = allItemstable.entrySet().iterator();
                    while (itrIterator.hasNext()) {
                        Map.Entry me = (Map.Entry) itrIterator.next();
                        SyncItemstable.put(me.getValue(),me.getKey());// keys and values are swapped
                    }
                    // allItems now holds only the remaining IDs, and their count becomes
                    // clientAddItemsNumber.
                    allItems = SyncItemstable.keys();
                    clientAddItemsNumber = SyncItemstable.size();
                    break;
                default:
                    break;
            }
    }
    
    

    /**
     * Return the total amount of Bytes remaining in pending. 
     */
    public long getSize() {
        return size;
    }

    /**
     * Gets the provider URI.
     */
    @Override
    protected Uri getProviderUri() {
        return PicturesContentProvider.MEDIA_PROVIDER_EXT_URI;
    }

    /**
     * Returns the name of the ID column in the media DB.
     */
    @Override
    protected String getIDColumnName() {
        return MediaStore.MediaColumns._ID;
    }

    /**
     * Returns the name of the File column in the media DB.
     */
    @Override
    protected String getNameColumnName() {
        return MediaStore.MediaColumns.DISPLAY_NAME;
    }

    /**
     * Returns the name of the Size column in the media DB.
     */
    @Override
    protected String getSizeColumnName() {
        return MediaStore.MediaColumns.SIZE;
    }

    /**
     * Returns the name of the DateAdded column in the media DB.
     */
    @Override
    protected String getDateAddedColumnName() {
        return MediaStore.MediaColumns.DATE_ADDED;
    }
    
    protected String getMIMETYPE() {
    	return MediaStore.Images.ImageColumns.MIME_TYPE;
    }

    /**
     * Uploads the photo to the netdisk and returns its description as the
     * item content.
     */
    @Override
    protected SyncItem getItemContent(SyncItem item) throws SyncException {
        try {
            // The item key is a media ID as listed by getAllItemsKeys.
            Photo pic = pm.load(item.getKey());

            String path1 = pic.getPath();

            // Uploads the file at the photo's path with the helper handle from beginSync. Codes 0
            // and 31061 are both accepted as success.
            int errCode = FileUtil.uploadFiletoBaidu(autoUploadProcessClassObj, path1);
            
            if((errCode == 0) || (errCode == 31061)){
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // Fills the verification and upload fields with fixed values, then serializes the
                // photo to XML as the content of a copy of the item.
                pic.setVerificationcode("");
                pic.setFileid("netdisk");
                pic.setFileurl("netdisk");
                pic.setThumbmagicid("netdisk");
                pic.setThumbmagicurl("netdisk");
                pic.toXml(os);
                SyncItem result = null;
                result = new SyncItem(item);
                result.setContent(os.toByteArray());
                os.flush();
                os.close();
                return result;
            }
            else{
                // This exception is caught just below along with every other failure, so callers
                // only see the generic message. The path and error code reach the log alone.
                throw new SyncException(400, "Cannot upload photo to netdisk ,err code is" + errCode + ",path is "+ path1);
            }
            
        } catch (Throwable t) {
            // Any failure, including a null photo from load or an XML write error, is logged and
            // ends as SyncException 400.
            Log.error(TAG, "Cannot get photo content for " + item.getKey(), t);
            throw new SyncException(400,
                    "Cannot get photo content");
        }
    }

    /**
     * Stops uploads on the helper if beginSync has created one. The handle itself is not cleared
     * here.
     */
    public void shutdown() {
        if(autoUploadProcessClassObj != null){
            FileUtil.stopUpload(autoUploadProcessClassObj);
        }
    }

    /**
     * Lists the media ID of each picture matching PhotoManager's selection, as strings in cursor
     * order. A null cursor throws SyncException. A read error closes the cursor and also throws.
     */
    @Override
    protected Enumeration getAllItemsKeys() throws SyncException {
    	Log.trace(TAG, "getAllItemsKeys");
        // First check if the provider has been initialized
        Cursor c = context.getContentResolver().query(getProviderUri(), null,
                pm.getPictureSelection(), null, null);
    
        if (c == null) {
            Log.error(TAG, "Provider not found for: " + getProviderUri());
            throw new SyncException(400,
            "Media library not found, check SDCard.");
        }
    
        Vector items = new Vector();
    
        int idColumn = c.getColumnIndexOrThrow(getIDColumnName());
        try {
            Object tempItem = null;

            // Runs until the position passes the last row. On an empty cursor the count is 0, so
            // the condition is false at once and an empty enumeration is returned.
            for (c.moveToFirst(); c.getCount() > c.getPosition(); c.moveToNext()) {

                int id=c.getInt(idColumn);
                tempItem = Integer.toString(id);
                items.addElement(tempItem);
            }
        } catch (Exception e) {
            Log.error(TAG, "Cannot get all items: ", e);
            throw new SyncException(400,
            "Cannot get all items");

        } finally {
            if (c != null)
                c.close();
            c = null;
        }
        
        return items.elements();
    }
    
    /**
     * Resolves a URI to a file path. A file URI gives its encoded path, and a content URI is
     * looked up in the image DATA column. A null URI, any other scheme or a missing row gives an
     * empty string.
     */
    protected  String getAbsolutePath(Uri contentUri) {
        String absolutePath = "";
        if (contentUri != null && contentUri.toString().startsWith("file://")) {
            absolutePath = contentUri.getEncodedPath();
        } else if (contentUri != null && contentUri.toString().startsWith("content://")) {
            String[] proj = { MediaStore.Images.Media.DATA , MediaStore.Images.Media.SIZE};
            Cursor cursor = context.getContentResolver().query(contentUri, proj, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                
                absolutePath = cursor.getString(column_index);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return absolutePath;
    }

    /**
     * Gets ALL photos (both new and used) count 
     */
    @Override
    protected int getAllItemsCount() {
        int allCount = 0;
        try {
            // An IOException is logged and counted as 0 pictures.
            allCount = pm.getAllCount();
        } catch (IOException e) {
            Log.error(TAG, "IOException: ", e);
        }
        
        
        return allCount;
    }
    
    @Override
    public void endSync() throws SyncException {
        super.endSync();
        // Clears the upload handle so it does not outlive the sync; the next beginSync creates a
        // fresh one.
        autoUploadProcessClassObj = null;
    }

    @Override
    public void syncFailed() throws SyncException {
        // Unlike endSync, this does not call the base implementation; it only clears the upload
        // handle.
        autoUploadProcessClassObj = null;
    }

    /**
     * Remove a media file from a media source
     * 
     * @param key
     *            The SyncItem key
     * @return 0 if the item has been removed correctly or 1 if not
     */
    @Override
    public int deleteItem(String key) {
        // Delete the item within the array list
        try {
            pm.delete(key);
        } catch (IOException ioe) {
            Log.error(TAG, "Cannot delete photo " + key, ioe);
            return 1;
        }
        // Set the sync item status
        SyncItem item = new SyncItem(key, this.getType(), 'D', null);
        // Returns 1 when PhotoManager cannot delete the photo or the tracker does not confirm
        // removal. The photo is deleted before the tracker is touched, so a tracker failure leaves
        // the photo already gone.
        boolean deleted = tracker.removeItem(item);
        if (deleted) {
            return 0;
        } else {
            return 1;
        }
    }

    public int addItems(List<SyncItem> items) throws SyncException {
        // Modes 202 and 203 reject incoming adds with 1 before any item is looked at.
        if(syncMode == 202 || syncMode == 203){
            Log.error(TAG, "Server is trying to update SMS items for a one way sync! ");
            return 1;
        }
        if(items == null || items.size() == 0){
            Log.error(TAG, "no data ");
            return 1;
        }
        // Items are added one at a time. The method returns 0 only if every item was added, and
        // 1 otherwise.
        int result = 0;
        for (SyncItem si : items) {
            if (addItem(si) != 0) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Batch deletes report 0 without touching any item.
     */
    public int deleteItems(List<String> keys) throws SyncException {
        return 0;
    }

    /**
     * Zero batch limits, together with isSourceBatchEnable and isBatchSetItemStatus returning
     * false, describe a source with no batch support.
     */
    public int getMaxBatchAdds() {
        return 0;
    }

    public int getMaxBatchDels() {
        return 0;
    }

    public int getMaxBatchUpdates() {
        return 0;
    }

    public boolean isBatchSetItemStatus() {
        return false;
    }

    public boolean isSourceBatchEnable() {
        return false;
    }

    /**
     * Batch updates report 0 without touching any item.
     */
    public int updateItems(List<SyncItem> items) throws SyncException {
        return 0;
    }

    @Override
    public int updateItem(SyncItem item) throws SyncException {
        // Updates reuse addItem, so a changed picture is handled like a new one.
        return addItem(item);
    }
    /**
     * Reads the isNewVersion entry from the userinfo preferences, or an empty string when it is
     * absent.
     */
    private String getNewVersion(Context context) {
        UserInfoPreferences userInfo = new UserInfoPreferences(context.getApplicationContext(),"userinfo");
        String versinId = userInfo.getString("isNewVersion", "");
        return versinId;
    }

    /**
     * Returns null; no client-to-server mapping is built here.
     */
    @Override
    public String getC2SMapping(SlowSyncReport syncStatus) {
        return null;
    }

    /**
     * This slow-sync data hook and the hooks that follow it have empty bodies for pictures.
     */
    @Override
    public void insertData(int maxNum, String dataId, List<String> datas, int count, String type,SlowSyncReport syncStatus) {

    }

    @Override
    public void insertMapping(Map<String, String> addMaps) {

    }

    @Override
    public String createDataFile(int dataId, String type) {
        return null;
    }

    @Override
    public void slowSyncEnd() throws SyncException {
        
    }

    @Override
    public void updateData(int maxNum, String dataId, List<String> datas, int count, String type,SlowSyncReport syncStatus) {

    }

    @Override
    public void deleteMappings() throws IOException {

    }

    @Override
    public void deleteAll() throws IOException {

    }
}
