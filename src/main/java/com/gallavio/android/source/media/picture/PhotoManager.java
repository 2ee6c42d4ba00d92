/*
 * Reads photo records from the external images table of the Android media store and exposes them
 * as Photo items keyed by their _id. add does not insert a row. It polls the media store for a row
 * that matches the photo's title and MIME type, and between polls it asks the media scanner to
 * index the file. getAllKeys and getAllCount share the bucket and size filter built by
 * getPictureSelection. load fills a Photo from a single row through loadPhotoFields.
 */
package com.gallavio.android.source.media.picture;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import com.gallavio.android.AndroidLocalization;
import com.gallavio.android.providers.PicturesContentProvider;
import com.gallavio.android.source.AbstractDataManager;
import com.gallavio.util.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class PhotoManager extends AbstractDataManager<Photo> {
    private static final String TAG_LOG = "PhotoManager";

    /**
     * Building blocks for the "column=? and column=?" where clauses in load and exists.
     */
    public static final String EQUALS = "=";
    public static final String SQL_AND = " and ";

    /**
     * Constructor
     */
    public PhotoManager(Context context) {
        super(context);
    }

    public void update(String key, Photo item) throws IOException {
    }
    

    /**
     * Returns the media store _id as the key once exists finds the photo. It throws IOException if
     * all five polls miss or the thread is interrupted.
     */
    public String add(Photo item) throws IOException {
        long id= -1;       
        int attempts = 0;
        // Makes at most five lookups with a one second sleep after each miss, so a photo that
        // never shows up costs about five seconds before the exception.
        while(attempts < 5) {
            //query media store firstly
            id = exists(item);
            
            if(id != -1) {
                break;
            } else {
                attempts++;
                // The first miss scans only the photo's own file. Later misses rescan the whole
                // external storage root.
                if(attempts==1){
                    refreshMedia(item.getPath());
                }else{
                    refreshMedia("");
                }
             
                try {
                    // wait 1 second for synchronization
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops polling. id is still -1 here, so the
                    // method ends in the IOException below.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        if(id==-1){
            throw new IOException("can not add photo ");
        }
        return Long.toString(id);
    }

    public Vector commit() throws IOException {
        return null;
    }

    public void delete(String key) throws IOException {
        Log.trace(TAG_LOG, "Deleting photo: " + key);

        // Deletes by _id through the standard external images URI, not through
        // PicturesContentProvider. If no row matches, count is 0 and an IOException is raised.
        String mWhereClause="_id = ? ";
        Uri mBaseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        int count = resolver.delete(mBaseUri, mWhereClause, new String[] { key });

        if (count < 1) {
            Log.error(TAG_LOG, "Cannot delete photo: " + key);
            throw new IOException("IOException:" + "Cannot delete photo: " + key);
        }
    }

    public void deleteAll() throws IOException {
    }


    public boolean exists(String key) {
        return false;
    }

    /**
     * Returns all the photo ids
     * @throws IOException if some errors occurred
     */
    public Enumeration getAllKeys() throws IOException {
        // Only the _id column is fetched, so getString(0) reads the key as text.
        String[] cols = new String[]{ ImageColumns._ID};
        Vector itemKeys;
        Cursor cursor = null;
        
        try {
            cursor = context.getContentResolver()
                    .query(PicturesContentProvider.MEDIA_PROVIDER_EXT_URI, cols,
                            getPictureSelection(), null, ImageColumns._ID + " ASC");
            // A null or empty cursor gives an empty enumeration rather than an error.
            if(cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                itemKeys = new Vector(count);
                do {
                    String key = cursor.getString(0);
                    itemKeys.addElement(key);
                } while (cursor.moveToNext());
            } else {
                itemKeys = new Vector(0);
            }
        } catch (Exception ex) {
            Log.error(TAG_LOG, "Cannot get all items keys: ", ex);
            throw new IOException("Cannot get all items keys");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return itemKeys.elements();
    }

	protected String getMIMETYPE() {
		return ImageColumns.MIME_TYPE;
	}

	public int getAllCount() throws IOException {
		int count = 0;
		Cursor cursor = null;
		try {
			// A null projection fetches every column, but only the row count is used. The filter
			// matches the one used by getAllKeys, so the two stay consistent.
			cursor = resolver.query(
					PicturesContentProvider.MEDIA_PROVIDER_EXT_URI, null,
					getPictureSelection(), null, null);
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception ex) {
			Log.error(TAG_LOG, "Cannot get all items count: ", ex);
			throw new IOException("Cannot get all items count");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
    
	/**
     * Returns the content provider authority
     */
    protected String getAuthority() {
        return "media";
    }


    /**
     * Load the photo data from the datasource
     * @throws IOException if some errors occurred
     */
    public Photo load(String key) throws IOException {
        Photo photo = new Photo();
        photo.setId(key);
        
        // Query the datasource to retrieve photo data
        StringBuffer whereClause = new StringBuffer();
        whereClause.append(ImageColumns._ID).append(EQUALS).append("?");
        Cursor cursor = resolver.query(PicturesContentProvider.MEDIA_PROVIDER_EXT_URI,
                null, whereClause.toString(), new String[] { key }, null);
            
        try {
            if(cursor != null && cursor.moveToFirst()) {
                loadPhotoFields(cursor, photo);
            } else {
                throw new IOException("Cannot find photo" + key);    
            }
        } finally {
            if(cursor != null)
                cursor.close();
        }
            
        return photo;
    }
    

    /**
     * Convenience method to load photo properties from the cursor
     * @param cursor
     * @param photo
     */
    private void loadPhotoFields(Cursor cursor, Photo photo) {
    	String title=cursor.getString(cursor.getColumnIndex(ImageColumns.TITLE));
    	photo.setTitle(title);
    	
        String path = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
        photo.setPath(path);

        long size = cursor.getLong(cursor.getColumnIndex(ImageColumns.SIZE));
        photo.setSize(size);

        String displayname = cursor.getString(cursor.getColumnIndex(ImageColumns.DISPLAY_NAME));
        photo.setDisplayname(displayname);

        String mimetype = cursor.getString(cursor.getColumnIndex(ImageColumns.MIME_TYPE));
        photo.setMimetype(mimetype);

        long createdate = cursor.getLong(cursor.getColumnIndex(ImageColumns.DATE_ADDED));
        photo.setCreatedate(createdate);
        
        long modifieddate = cursor.getLong(cursor.getColumnIndex(ImageColumns.DATE_MODIFIED));
        photo.setModifieddate(modifieddate);
       
        String description = cursor.getString(cursor.getColumnIndex(ImageColumns.DESCRIPTION));
        photo.setDescription(description);

        String picasaid = cursor.getString(cursor.getColumnIndex(ImageColumns.PICASA_ID));
        photo.setPicasaid(picasaid);

        String isprivate = cursor.getString(cursor.getColumnIndex(ImageColumns.IS_PRIVATE));
        photo.setIsprivate(isprivate);
        long datetaken = cursor.getLong(cursor.getColumnIndex(ImageColumns.DATE_TAKEN));
        photo.setDatetaken(datetaken);
        String orientation = cursor.getString(cursor.getColumnIndex(ImageColumns.ORIENTATION));
        photo.setOrientation(orientation);
        String minithumbmagic = cursor.getString(cursor.getColumnIndex(ImageColumns.MINI_THUMB_MAGIC));
        photo.setMinithumbmagic(minithumbmagic);
        String bucketid = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_ID));
        photo.setBucketid(bucketid);
        String bucketdisname = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
        photo.setBucketdisname(bucketdisname);
    }

    

    /**
     * Builds a literal selection that needs no selection args. The file size must not be '0'. The
     * bucket display name must equal one of seven localized names from AndroidLocalization or the
     * literal DCIM. The display name must not start with CoolShow. Localized names are inlined
     * between single quotes as SQL string literals. The OR group is wrapped in parentheses so that
     * it binds as a whole between the two ANDs.
     */
    public String getPictureSelection() {
        StringBuffer selection = new StringBuffer();
        selection.append("(").append(ImageColumns.SIZE).append("!= '0'");
        selection.append(") ");
        selection.append(" AND (");
        selection.append(ImageColumns.BUCKET_DISPLAY_NAME).append("='").
        append(AndroidLocalization.getInstance(context).getLanguage("myphoto")).append("'");
        selection.append(" or ").
        append(ImageColumns.BUCKET_DISPLAY_NAME).append("='").
        append(AndroidLocalization.getInstance(context).getLanguage("camera")).append("'");
        selection.append(" or ").
        append(ImageColumns.BUCKET_DISPLAY_NAME).append("='").
        append(AndroidLocalization.getInstance(context).getLanguage("mycamera")).append("'");
        
        selection.append(" or ").
        append(ImageColumns.BUCKET_DISPLAY_NAME).append("='").
        append(AndroidLocalization.getInstance(context).getLanguage("camera_2")).append("'");
        selection.append(" or ").
        append(ImageColumns.BUCKET_DISPLAY_NAME).append("='").
        append(AndroidLocalization.getInstance(context).getLanguage("photo_2")).append("'");
        selection.append(" or ").
        append(ImageColumns.BUCKET_DISPLAY_NAME).append("='").
        append(AndroidLocalization.getInstance(context).getLanguage("photo_3")).append("'");
        selection.append(" or ").
        append(ImageColumns.BUCKET_DISPLAY_NAME).append("='").
        append(AndroidLocalization.getInstance(context).getLanguage("photo")).append("'");
        selection.append(" or ").
        append(ImageColumns.BUCKET_DISPLAY_NAME).append("='").
        append("DCIM").append("'");
        selection.append(") ");
        
        selection.append(" AND (");
        selection.append(ImageColumns.DISPLAY_NAME).append(" not like 'CoolShow%'");
        selection.append(") ");
        
        return selection.toString();
    }
    
    /**
     * Returns the _id of the first row whose title and MIME type match, or -1 if none is found. It
     * does not apply getPictureSelection, so a match may lie outside the listed buckets.
     */
    public long exists(Photo photo) {
    	long id = -1;
    	
        //get the title name from path rather than the title in meta 
        String title= getTitle(photo.getPath());
        // Falls back to the photo's stored title only when the path yields no file name. Examples
        // are a null path, or a path with neither a slash nor a dot.
        if(title== null || title.equals("")){
        	title=photo.getTitle(); 
        }
        StringBuffer whereClause = new StringBuffer();
        //The searching picture condition is the string value from the Picture.TITLE is same that 
        //get the title name based on the picture's SDcard file path.
        whereClause.append(ImageColumns.TITLE).append(EQUALS)
        .append("?")
        .append(SQL_AND)
        .append(ImageColumns.MIME_TYPE).append(EQUALS)
        .append("?");
        // String.valueOf turns a null title or MIME type into the text "null", which is then
        // matched literally.
        String[] whereArgs = new String[] { String.valueOf(title), String.valueOf(photo.getMimetype()) };
        
        Cursor cursor = null;
        try {
            cursor = resolver.query(
            		PicturesContentProvider.MEDIA_PROVIDER_EXT_URI,
                null, whereClause.toString(), whereArgs, null);
            
            if(cursor != null && cursor.moveToFirst()) {
            	id = cursor.getLong(cursor.getColumnIndex(ImageColumns._ID));
            }

        } catch(Exception e){
        	e.printStackTrace();
        } finally {
            if(cursor != null){
            	cursor.close();
            }
        }
        
        return id;
    }
    
    
    private void refreshMedia(String picturePath) {
    	
    	if (picturePath != null && !picturePath.equals("")) {
    		context.sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" +  picturePath)));
    	} else {
    		context.sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    	}
    }
    /** 
     * Returns the image title of pictures based on file path. 
     * 
     * @param path 
     *            the picture path in sdcard. 
     * @return the picture name in sdcard . 
     */ 
    private String getTitle(String path) { 
        // Example: for /sdcard/DCIM/IMG_1.jpg the last slash is at 12 and the last dot at 18, so
        // substring(13, 18) gives IMG_1.
        String value = ""; 
        int start, end; 
        if (path != null && !path.equals("")) { 
            start = path.lastIndexOf("/"); 
            end = path.lastIndexOf("."); 
            // The two indexes can only be equal when both are -1, meaning the path has neither a
            // slash nor a dot. The result is then an empty string.
            if (start == end) { 
                return value; 
            } 
            // A dot before the last slash, or no dot at all, belongs to a directory and not to the
            // file. Example: /a.b/photo takes everything after the slash, giving photo.
            if (end < start) { 
                end = path.length(); 
            } 
            // With no slash, start is -1 and the name begins at index 0. Example: x.jpg gives x.
            value = path.substring(start + 1, end); 
        } 
        return value; 
    }
}
