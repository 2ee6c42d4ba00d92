/*
 * Keeps track of which gallery images have already been uploaded, in a MappingsPreferences store
 * named "photo" that maps media id to a fingerprint made of title plus size. In modes 200, 202 and
 * 250, begin queries the image provider and puts into newItems each image whose fingerprint is not
 * yet among the stored values. setItemStatus writes a mapping entry when an item is confirmed.
 * hasChanges and getChangeCount run that same scan in mode 200 to count pending images.
 */
package com.gallavio.sync.source.media.pictrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.MappingsPreferences;
import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.source.excpetion.TrackerException;
import com.gallavio.sync.source.media.MediaTracker;
import com.gallavio.sync.source.media.PicturesContentProvider;

import java.util.Hashtable;
import java.util.LinkedHashMap;

public class PictureTracker extends MediaTracker {
	
	private static final String LOG_TAG = "PictureTracker";
	
	private Context mContext;
	
	/**
	 * Public so PictureSyncSource can read and change the same mappings during its sync.
	 */
	public MappingsPreferences mMappingsPreferences;
	
	public PictureTracker(Context context) {
		super(context);
		mContext = context;
		mMappingsPreferences = new MappingsPreferences(context, "photo");
	}

	@Override
	protected Uri getProviderUri() {
		return PicturesContentProvider.MEDIA_PROVIDER_EXT_URI;
	}

	protected String getIDColumnName() {
		return MediaStore.Images.Media._ID;
	}

	protected String getMIMETYPE() {
		return MediaStore.Images.Media.MIME_TYPE;
	}
	
	/**
     * Builds the fingerprint of an item from its file name and file size.
     */
    public static String getVersionString(String filename, String filesize) {
        // Only both-null gives ""; otherwise Java string concatenation is used, so "IMG_1" and
        // "2048" give "IMG_12048", and a single null shows up as the text "null".
        if (filename == null && filesize == null) {
            return "";
        } else {
            return filename + filesize;
        }
    }
	
	
	@Override
	public void begin(int syncMode, boolean resume) throws TrackerException {
		Log.trace(LOG_TAG, "begin");
		this.syncMode = syncMode;
		
		// Initialize my tracking and collecting arrays
		newItems = new Hashtable();
		updatedItems = new Hashtable();
		deletedItems = new Hashtable();
        // Modes 201 and 203 leave all three tables empty; PictureSyncSource builds its own list in
        // those modes.
        if ((syncMode == 200) || (syncMode == 202) || (syncMode == 250)) {
			// Build the string of fields we want returned by the query
			String fields[] = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, 
					MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE};
			PhotoManager photoManager = new PhotoManager(mContext);
			Cursor cursor = mContext.getContentResolver().query(getProviderUri(), 
					fields ,	photoManager.getPictureSelection(), null, "_id ASC");
			// With no cursor the tables stay empty and no error is raised.
			if (cursor == null) {
				return;
			}
			try {
				int idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int nameCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
				int sizeCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);			
				LinkedHashMap<Object, Object> trackMap = (LinkedHashMap)mMappingsPreferences.getAll();
				if (cursor != null && cursor.moveToFirst()) {
					do {
						String id = cursor.getString(idCol);
						String name = cursor.getString(nameCol);
						String size = cursor.getString(sizeCol);
						
						String fp =  getVersionString(name, size);
						// Compared against every stored value, so an image is skipped if any id
						// already holds its fingerprint, even if its own id is new.
						if(trackMap != null && trackMap.values().contains(fp)){
							continue;
						}
						newItems.put(id,fp);
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
        } else {
            if ((syncMode != 201) && (syncMode != 203)) {
            	Log.error(LOG_TAG, "syncMode invalide, syncMode is: " + syncMode);
            }
        }
	
	}

	@Override
	protected String computeFingerprint(SyncItem item) {
		Log.trace(LOG_TAG, "computeFingerprint");
        Cursor c = null;
        try {
            StringBuffer sbSelection = new StringBuffer();
            // Selects the single row whose _ID equals the item key, with the key quoted.
            sbSelection.append(MediaStore.Images.Media._ID).append("=").append("'").append(item.getKey()).append("'");
            c = mContext.getContentResolver().query(this.getProviderUri(), null, sbSelection.toString(), null, null);

            if (c != null && c.moveToFirst()) {
                String filesize = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
        		String filename = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                
                return getVersionString(filename, filesize);
            }
        } finally {
        	if(null != c)
        		c.close();
        } 
        
        Log.error(LOG_TAG, "Cannot compute fingerprint because the item cannot be found");
        // "1" is returned whenever no row matches the key.
        return "1"; // Return some dummy fingerprint
	}

	 /**
     * As far as I know, this method is needed to tell the tracker that the item status has been received.
     */
    public void setItemStatus(String key, int status) throws TrackerException {
    	Log.trace("[CacheTracker.setItemStatus] " + key + "," + status);
        
        // In modes 201 and 203 the fingerprint is computed fresh and written only when the key has
        // no entry; a stored empty string also counts as no entry.
        if (syncMode == 201 || syncMode == 203){
			SyncItem item = new SyncItem(key);
			if (mMappingsPreferences.getString(key, "").equals("")) {
				mMappingsPreferences.putString(key, computeFingerprint(item));
			}
		} else {
            if (isSuccess(status)) {
                // In other modes only successful statuses other than 3 are recorded, and only for
                // keys begin put into newItems, using the fingerprint captured then.
                if (status != 3 && newItems.get(key) != null) {
                	String str = newItems.get(key);
					mMappingsPreferences.putString(key, str);
                } 
            } 
        }
    }
    
    /**
     * @return true if the combined number of new items, updated items, and
     *         deleted items is greater than 0. Returns false otherwise.
     */
    public boolean hasChanges() {
		// Calling begin sets syncMode to 200 and replaces the item tables, so calling this during
		// a sync changes how setItemStatus behaves later.
		begin(200, false);
		
		boolean changed = false;
		changed |= (getNewItemsCount() > 0);
		changed |= (getUpdatedItemsCount() > 0);
		changed |= (getDeletedItemsCount() > 0);
		
		return changed;
	}
	
    /**
     * @return the number of new items, updated items, and deleted items. The 
     *         information is returned by filling out a ChangeCount object.
     */
    public ChangeTracker.ChangeCount getChangeCount() {
		ChangeTracker.ChangeCount cc = new ChangeTracker.ChangeCount();
		
		// Same rescan as hasChanges, but end is called after the counts are read.
		begin(200, false);
			
		cc.setNew(getNewItemsCount());
		cc.setUpdated(getUpdatedItemsCount());
		cc.setDeleted(getDeletedItemsCount());
		
		end();
		
		return cc;
	}


}
