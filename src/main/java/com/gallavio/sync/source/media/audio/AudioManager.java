/*
 * Gives the sync layer access to recordings in the external MediaStore audio table, keyed by each
 * row's _ID as a decimal string. getAllKeys and getAllCount apply the same path filter from
 * getAudioSelection, load copies one row's columns into an Audio, and delete removes a row by key.
 * add inserts no row: it asks the media scanner to index the Audio's path and polls until a row
 * with a matching title and MIME type appears, then returns that row's key. load reads the
 * isprivate_model column only after setPrivateFlag(true); otherwise it records "0".
 */
package com.gallavio.sync.source.media.audio;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalrelor.android.common.log.Log;
import com.gallavio.sync.AbstractDataManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class AudioManager extends AbstractDataManager<Audio> {
    public static final String EQUALS = "=";
    public static final String SQL_AND = " and ";
    private static final String TAG_LOG = "AudioManager";
    /**
     * False by default, so load stores "0" as the private flag until setPrivateFlag(true) is
     * called.
     */
    private boolean isHasIsprivate = false;
    

    public AudioManager(Context c) {
        super(c);
    }
    
    @Override
    protected String getAuthority() {
        // "media" is the MediaStore content provider authority.
        return "media";
    }
    
    public void setPrivateFlag(boolean isHasIsprivate) {
        this.isHasIsprivate = isHasIsprivate;
    }
    
    @Override
    public void update(String id, Audio object) throws IOException {
        
    }

    @Override
    public Vector commit() throws IOException {
        return null;
    }

    @Override
    public void delete(String id) throws IOException {
        // The key is passed as a bound argument rather than spliced into the selection.
        Log.trace(TAG_LOG, "Deleting audio: " + id);
        int res = resolver
                .delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + " = ? " , new String[] {id});
        // A count below 1 means no row matched, so deleting an already removed key throws
        // IOException instead of returning quietly.
        if (res < 1) {
            Log.error(TAG_LOG, "Cannot delete audio: " + id);
            throw new IOException("IOException:Cannot delete audio: " + id);
        }
        
    }
    /**
     * Returns MediaStore's column name for the MIME type, not a MIME type value.
     */
    protected String getMIMETYPE() {
        return MediaStore.Audio.Media.MIME_TYPE;
    }
    @Override
    public void deleteAll() throws IOException {
    }

    @Override
    public boolean exists(String key) {
        return false;
    }

    @Override
    public Enumeration getAllKeys() throws IOException {

        // Keys come back in ascending _id order, limited to the recording folders in
        // getAudioSelection. The Vector is filled before the cursor closes, so the returned
        // enumeration does not depend on the cursor. A null or empty cursor yields an empty
        // enumeration, not null.
        Cursor c = null;
        Vector v = null;
        Enumeration result = null;
        int count = 0;
        try {
            String[] cols = new String[] { MediaStore.Audio.Media._ID };
            c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, getAudioSelection(), null,
                    "_id ASC");
            if (c != null && c.moveToFirst()) {
                count = c.getCount();
                v = new Vector(count);
                do {
                    v.addElement(c.getString(0));
                } while (c.moveToNext());

            } else {
                v = new Vector(0);
            }
            result = v.elements();
        } catch (Exception e) {
            // Any exception from the query is logged and rethrown as IOException, which drops the
            // original cause from the thrown exception.
            Log.error(TAG_LOG, "Cannot get all items keys: ", e);
            throw new IOException("Cannot get all items keys");
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    @Override
    public int getAllCount() throws IOException {
        int count = 0;
        Cursor cursor = null;
        try {
            // Uses the same filter as getAllKeys, so the count covers the same set of rows; a null
            // cursor gives 0.
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, getAudioSelection(), null, null);

            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items count: ", e);
            throw new IOException("Cannot get all items count");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    @Override
    public String add(Audio audio) throws IOException {
        // Checks up to five times. Each miss sends a scan request and then sleeps one second, so a
        // file that never gets indexed fails after about five seconds.
        long id = -1;
        int count = 0;
        // wait for the media scanner to index the file
        while (count < 5) {
            id = exists(audio);
            if (id != -1) {
                break;
            }
            count++;
            // The first miss scans only the audio's own file; later misses rescan the whole
            // external storage root.
            if (count == 1) {
                refreshMedia(audio.getPath());
            } else {
                refreshMedia("");
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can see it. id is still -1 here, so an
                // interrupt always ends in IOException.
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (id == -1) {
            throw new IOException("can not add audio ");
        }
        // Returns the row id as decimal text; for example, 42 becomes "42".
        return id + "";
    }

    @Override
    public Audio load(String key) throws IOException {
        Audio audio = new Audio();
        Cursor cursor = null;
        // The key is set before the query, so the returned Audio carries the requested key. A key
        // with no row throws IOException, and only the first matching row is read.
        audio.setId(key);
        try {
            StringBuffer buff = new StringBuffer();
            buff.append(MediaStore.Audio.Media._ID).append(EQUALS).append("?");
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, buff.toString(), new String[] {key}, null);
            if (cursor != null && cursor.moveToFirst()) {
                loadAudioFields(cursor, audio);
            }else{
                throw new IOException("Cannot find audio" + key);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return audio;
    }
    
    /**
     * Copies cursor columns into the Audio. description receives the ARTIST column, and bucketid
     * receives the DURATION column as text. With the private flag set, the provider must expose an
     * isprivate_model column, because getColumnIndex returns -1 for a missing column and the read
     * then fails.
     */
    private  void loadAudioFields(Cursor cursor,Audio audio) {
        audio.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
        audio.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
        audio.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
        audio.setDisplayname(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
        audio.setMimetype(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)));
        audio.setCreatedate(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)));
        audio.setModifieddate(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)));
        audio.setDescription(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
        if(isHasIsprivate){
            audio.setIsprivate(cursor.getString(cursor.getColumnIndex("isprivate_model")));
        }else{
            audio.setIsprivate("0");
        }
        audio.setBucketid(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
    }
    
    /**
     * Builds a LIKE filter on the file path for each listed folder and joins them with OR. The
     * leading % lets a folder match anywhere in the path; for example,
     * "/storage/emulated/0/Recordings/a.m4a" matches the last pattern. The ORs are not wrapped in
     * parentheses, so any condition added with AND must put parentheses around this whole string.
     */
    public String getAudioSelection(){
        StringBuffer buff = new StringBuffer();
        buff.append(MediaStore.Audio.Media.DATA).append(" like '%/My Records/Normal Records/%'").append(" or ")    //常规录音
        .append(MediaStore.Audio.Media.DATA).append(" like '%/My Records/Call Records/%'").append(" or ")  //通话录音
        .append(MediaStore.Audio.Media.DATA).append(" like '%/My Records/FM Records/%'").append(" or ")           //FM录音
        .append(MediaStore.Audio.Media.DATA).append(" like '%/My Recordings/%'").append(" or ")
        .append(MediaStore.Audio.Media.DATA).append(" like '%/Audio/Soundrecorder/%'").append(" or ")
        .append(MediaStore.Audio.Media.DATA).append(" like '%/Recordings/%'");
        return buff.toString();
    }
      
    /**
     * Matches on title plus MIME type, not on path, and returns the first matching _ID or -1. The
     * title is the file name from the path without its extension, falling back to the Audio's
     * title when that name is empty. String.valueOf turns a null title or MIME type into the text
     * "null". Two files with the same title and MIME type resolve to whichever row the query
     * returns first, and query errors count as not found.
     */
    public long exists(Audio audio) {
        Cursor cursor = null;
        try {
            String title = getTitle(audio.getPath());
            if ((title == null) || (title.equals(""))) {
                title = audio.getTitle();
            }
            StringBuffer buff = new StringBuffer();
            buff.append(MediaStore.Audio.Media.TITLE).append(EQUALS).append("?").append(SQL_AND).append(
                    MediaStore.Audio.Media.MIME_TYPE).append(EQUALS).append("?");
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, buff.toString(),
                    new String[] {String.valueOf(title), String.valueOf(audio.getMimetype())}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int key_index = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                long id = cursor.getLong(key_index);
                return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return -1;
    }

    private void refreshMedia(String path) {
        if (path == null || path.equals("")) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory())));
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        }
    }

    /**
     * Returns the text between the last '/' and the last '.'. For example,
     * "/sdcard/Recordings/memo.3gpp" gives "memo", and "memo.mp3" (no slash, s = -1) also gives
     * "memo". If the last dot comes before the last slash, as in "/a.b/memo", the rest of the path
     * after the slash is used, giving "memo". If neither character occurs, both indexes are -1 and
     * the result is empty.
     */
    private String getTitle(String path) {

        if (path == null || path.equals("")) {
            return "";
        } else {
            int s = path.lastIndexOf("/");
            int e = path.lastIndexOf(".");
            if (s == e) {
                return "";
            } else {
                return path.substring(s + 1, e > s ? e : path.length());
            }
        }

    }

}
