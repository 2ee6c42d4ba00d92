/*
 * Tracks which device pictures still need syncing. Each picture's fingerprint, its title joined
 * with its size, is compared against fingerprints saved in a photo mappings store keyed by media
 * ID. begin rebuilds the new-item table for modes 200, 202 and 250, and setItemStatus records
 * fingerprints as items succeed. hasChanges and getChangeCount rerun begin(200) to count pending
 * pictures. PictureSyncSource reads the same mappings and calls computeFingerprint directly during
 * its own beginSync.
 */
package com.gallavio.android.source.media.picture;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalrelor.android.sync.provider.preferences.MappingsPreferences;
import com.gallavio.android.providers.PicturesContentProvider;
import com.gallavio.android.source.AndroidChangesTracker;
import com.gallavio.android.source.media.MediaTracker;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.client.TrackerException;
import com.gallavio.util.Log;

import java.util.Hashtable;
import java.util.LinkedHashMap;

public class PictureTracker extends MediaTracker {

    private static final String LOG_TAG = "PictureTracker";
    /** The context to access content resolver */
    private Context mContext;
    /**
     * Media ID to fingerprint pairs. It is public because PictureSyncSource reads all of its
     * values directly.
     */
    public MappingsPreferences mMappingsPreferences;

    public PictureTracker(Context context) {
        super(context);
        mContext = context;
        mMappingsPreferences = new MappingsPreferences(context,"photo");
    }


	/**
     * Gets the provider URI.
     */
    @Override
    protected Uri getProviderUri() {
        return PicturesContentProvider.MEDIA_PROVIDER_EXT_URI;
    }
    
    /**
     * Builds the fingerprint by plain concatenation: title IMG_1 and size 2048 give IMG_12048.
     * Only when both are null is the result an empty string. When just one is null Java inserts
     * the text null, so a null title with size 10 gives null10.
     */
    public static String getVersionString(String title,String size) {
        if(title == null && size == null){
            return "";
        }
        else{
            return title + size;
        }
    }

    @Override
    public void begin(int syncMode, boolean restart) throws TrackerException {
        Log.trace(LOG_TAG, "begin");
        // Stored so that setItemStatus later picks its branch from this mode.
        this.syncMode = syncMode;
        // Each begin starts from fresh tables. Only newItems is filled below, so the updated and
        // deleted tables stay empty.
        newItems = new Hashtable();
        updatedItems = new Hashtable();
        deletedItems = new Hashtable();
        // Bulk load the data used for comparison: start by
        // retrieving all the items and mappings
        switch (syncMode) {
            case 200:
            case 202:
            case 250:
                String[] sColumns = {MediaStore.Images.ImageColumns._ID, 
                                     MediaStore.Images.ImageColumns.DATA, 
                                     MediaStore.Images.ImageColumns.TITLE,
                                     MediaStore.Images.ImageColumns.SIZE};
                PhotoManager pm = new PhotoManager(mContext);
                // Sorted by ascending ID, using the same picture selection as PictureSyncSource.
                Cursor cursor = mContext.getContentResolver().query(getProviderUri(), sColumns, pm.getPictureSelection(),null, MediaStore.Images.Media._ID + " ASC");
                // A null cursor leaves newItems empty, so no picture is reported as new.
                if (cursor == null) {
                    break;
                }
                try {
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                    int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                    LinkedHashMap<String,String> mapitems =  (LinkedHashMap<String,String> )mMappingsPreferences.getAll();
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String id = cursor.getString(idColumn);
                            String title = cursor.getString(titleColumn);
                            String size = cursor.getString(sizeColumn);
                            String itemFP = getVersionString(title,size);
                            // A picture counts as new when its fingerprint is absent from every
                            // stored mapping value, whatever key the value sits under. This scans
                            // all values once per row, and a null mapping map makes every picture
                            // new.
                            if(mapitems == null || !mapitems.values().contains(itemFP)){
                                newItems.put(id,itemFP);
                            }
                       } while (cursor.moveToNext());
                   }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;

            case 201:
            case 203:
                // No action is required
                break;

            default:
                Log.error(LOG_TAG, "syncMode invalide, syncMode is: " + syncMode );
        }
    }

    /**
     * Looks up one row by the item key as media ID and returns its title-plus-size fingerprint. A
     * missing row gives 1, so all missing items share that same fingerprint.
     */
    @Override
    protected String computeFingerprint(SyncItem item) {
        Log.trace(LOG_TAG, "computeFingerprint");
        String fp = "1";

        Cursor cursor = null;
        try {
        	StringBuffer selection = new StringBuffer();
            selection.append(getIDColumnName())
                     .append("=?");
            cursor = mContext.getContentResolver().query(getProviderUri(), null ,  selection.toString(), new String[] { item.getKey() }, null);
            if (cursor != null && cursor.moveToFirst()) {
            	int size_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            	String size = cursor.getString(size_index);
            	int title_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
            	String title = cursor.getString(title_index);
            	fp = getVersionString(title,size);
            } else {
                Log.error(LOG_TAG, "Cannot compute fingerprint because the item cannot be found" );
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fp;
    }

    @Override
    public void setItemStatus(String key, int status) throws TrackerException {
        Log.trace("[CacheTracker.setItemStatus] "+key+","+status);

        // Modes 201 and 203 record a fingerprint for any status, computed fresh from the media
        // store. Other modes record only successful statuses other than 3, reusing the fingerprint
        // begin stored in newItems.
        switch (syncMode) {
        case 201:
        case 203:
            SyncItem item = new SyncItem(key);
            // An absent key reads as the empty default, so an existing mapping is never
            // overwritten in this branch.
            if (mMappingsPreferences.getString(key, "").equals("")) {
                // The fingerprint mapping did not exist. It has to be added
                mMappingsPreferences.putString(key, computeFingerprint(item));
            }
            break;
        default:
            if (isSuccess(status)) {
                // The status is saved in the fingerprint mappings for
                // successful NEW and REPLACE items
                if ((status != 3)
                  &&  (newItems.get(key) != null)) {
                                   String itemFP = (String)newItems.get(key);
                                   mMappingsPreferences.putString(key, itemFP);
                }
            }
            break;
        }
    }

    protected String getIDColumnName() {
        return MediaStore.MediaColumns._ID;
    }
    protected String getMIMETYPE() {
    	return MediaStore.Images.ImageColumns.MIME_TYPE;
    }

    @Override
    public boolean hasChanges() {
        boolean changes = false;
        // Reruns begin in mode 200, which also overwrites syncMode and rebuilds the item tables.
        begin(200, false);

        changes |= getNewItemsCount() > 0;
        changes |= getUpdatedItemsCount() > 0;
        changes |= getDeletedItemsCount() > 0;

        return changes;
    }
    
    @Override
    public AndroidChangesTracker.ChangeCount getChangeCount() {
        AndroidChangesTracker.ChangeCount c = new AndroidChangesTracker.ChangeCount();

        begin(200, false);

        c.setNewItemsCount(getNewItemsCount());
        c.setUpdatedItemsCount(getUpdatedItemsCount());
        c.setDeletedItemsCount(getDeletedItemsCount());

        end();

        return c;
    }
    

}
