/*
 * Decides which MediaStore audio rows still need uploading by comparing a fingerprint, the title
 * text followed by the size text, with the values kept in a MappingsPreferences store named
 * "audio". In mode 200, 202 or 250, begin scans the rows matching AudioManager's selection and
 * puts id and fingerprint into newItems for each fingerprint not yet stored. setItemStatus later
 * writes the fingerprint into the store. AudioSyncSource shares mMappingsPreferences and
 * computeFingerprint for its own mode 201/203 path, and hasChanges and getChangeCount rerun begin
 * in mode 200 to count pending items.
 */
package com.gallavio.sync.source.media.audio;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.MappingsPreferences;
import com.gallavio.sync.ChangeTracker;
import com.gallavio.sync.SyncItem;
import com.gallavio.sync.source.excpetion.TrackerException;
import com.gallavio.sync.source.media.MediaTracker;

import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * Tracks audio items of the MediaStore database. An item counts as new when
 * its fingerprint (title and size) is not among the saved mappings.
 */
public class AudioTracker extends MediaTracker  {



    private static final String LOG_TAG = "AudioTracker";
    private Context mContext;


    /**
     * MetaData save map.
     */
    public MappingsPreferences mMappingsPreferences;

    /**
     * Constructor.
     *
     * @param context context
     */
    public AudioTracker(final Context context) {
        super(context);
        mContext = context;
        mMappingsPreferences= new MappingsPreferences(context, "audio");
    }

    @Override
    protected Uri getProviderUri() {
        return Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * creat Version string.
     *
     * @param title title
     * @param size size
     * @return fingerprint
     */
    public static String getVersionString(final String title, final String size) {
        
        // Returns "" only when both arguments are null. Otherwise String.valueOf is applied to the
        // title, so "Song" and "1024" give "Song1024", while a null title with size "5" gives
        // "null5".
        String fingerprint = "";
        if(title!=null || size!=null){
            fingerprint=new StringBuilder(String.valueOf(title)).append(size).toString();
        }
        return fingerprint;

    }

    @Override
    public void begin(final int aSyncMode, final boolean aResume) throws TrackerException {
        Log.trace(LOG_TAG, "begin");
        syncMode = aSyncMode;
        // All three tables are recreated on every call, so each begin discards the previous
        // results.
        newItems = new Hashtable<String, String>();
        updatedItems = new Hashtable<String, String>();
        deletedItems = new Hashtable<String, String>();

        Cursor cursor = null;
        switch (aSyncMode) {
            case 200:
            case 202:
            case 250: {
                String[] audioprojection = new String[] {Media._ID, Media.DATA ,Media.TITLE,Media.SIZE};
                AudioManager pm = new AudioManager(mContext);
                String audioselection = pm.getAudioSelection();
                cursor = mContext.getContentResolver().query(getProviderUri(), audioprojection, audioselection, null,
                        Media._ID + " ASC");
                // A failed query leaves newItems empty and only ends the switch.
                if (cursor == null) {
                    break;
                }
                try {
                    int idColumn = cursor.getColumnIndexOrThrow(Media._ID);
                    int titlecol = cursor.getColumnIndexOrThrow(Media.TITLE);
                    int sizeColumn = cursor.getColumnIndexOrThrow(Media.SIZE);
                    LinkedHashMap localAudio = (LinkedHashMap) mMappingsPreferences.getAll();
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                String key = cursor .getString(idColumn);
                                String localFp = getVersionString(cursor.getString(titlecol), cursor .getString(sizeColumn));
                                 // A row is new only when its fingerprint is absent from every
                                 // stored value. A row with a different id but the same title and
                                 // size as a stored item is therefore not new.
                                 if(localAudio==null || !localAudio.values().contains(localFp)){
                                    newItems.put(key, localFp);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }
            // These modes leave newItems empty, because AudioSyncSource.beginSync builds its own
            // list for them.
            case 201:
            case 203:
                break;
            default:
                Log.error(LOG_TAG, "syncMode invalide, syncMode is: " + aSyncMode);
        }
    }

    @Override
    protected String computeFingerprint(final SyncItem syncItem) {
        Log.trace(LOG_TAG, "computeFingerprint");

        Cursor cursor = null;
        String fingerprint = "";
        try {
            StringBuffer sb = new StringBuffer();
            // The selection matches a single row whose _id equals the item key.
            sb.append(Media._ID).append("='").append(syncItem.getKey()).append("'");
            cursor = mContext.getContentResolver().query(getProviderUri(), null,
                    sb.toString(), null, null);

            if (cursor != null && cursor.moveToFirst()) {
                String size = cursor.getString(cursor.getColumnIndexOrThrow(Media.SIZE));
                fingerprint = getVersionString(cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE)),size);
            } else {
                Log.error(LOG_TAG,   "Cannot compute fingerprint because the item cannot be found");
                // "1" stands in for a missing row, so such items still get a non-empty
                // fingerprint.
                fingerprint = "1";
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fingerprint;
    }

    /**
     * update meida items status.
     *
     * @param key key
     * @param action action
     * @throws TrackerException ex
     */
    @Override
    public void setItemStatus(final String key, final int action) throws TrackerException {

        Log.trace("[CacheTracker.setItemStatus] " + key + "," + action);
        // In mode 201 or 203 an entry is written only when the key has none yet, and the
        // fingerprint is recomputed from MediaStore.
        if(syncMode == 201 || syncMode == 203){
            SyncItem tmpItem = new SyncItem(key);
            if(mMappingsPreferences.getString(key,"").equals("")){
                mMappingsPreferences.putString(key,computeFingerprint(tmpItem));
            }
        }
        else {
            String fingerprint = newItems.get(key);
            // In other modes only a successful action other than 3 is recorded, and only for keys
            // that begin placed in newItems.
            if(isSuccess(action) && action !=3 ){
                if(fingerprint!=null){
                    mMappingsPreferences.putString(key,fingerprint);
                }
            }
        }

    }

    protected String getIDColumnName() {
        return Media._ID;
    }
    protected String getMIMETYPE() {
        return Media.MIME_TYPE;
    }

    @Override
    public boolean hasChanges() {
        // begin fills only newItems, so any pending new row makes this true.
        begin(200, false);                                
        boolean changed = getNewItemsCount() > 0;
        changed |= getUpdatedItemsCount() > 0;
        changed |= getDeletedItemsCount() > 0;
        return changed;
    }
    
    @Override
    public ChangeTracker.ChangeCount getChangeCount() {
        ChangeTracker.ChangeCount mediaChangeCount = new ChangeTracker.ChangeCount();
        // Runs a fresh mode-200 scan, copies the three counts and then calls end.
        begin(200, false);
        mediaChangeCount.setNewCount(getNewItemsCount());        
        mediaChangeCount.setUpdatedCount(getUpdatedItemsCount());
        mediaChangeCount.setDeletedCount(getDeletedItemsCount());
        
        end();
        return mediaChangeCount;
    }
}
