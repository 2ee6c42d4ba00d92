/*
 * Reads and removes pictures in the Android media store on behalf of AbstractDataManager, keyed by
 * media-store _ID values as decimal strings. getAllKeys and getAllCount list and count rows
 * matching getPictureSelection, load turns one row into a Photo, and delete removes one row. add
 * writes nothing itself; it polls exists, which matches on title and MIME type, while broadcasting
 * media-scanner requests until a row appears. getPictureSelection rereads the user's configured
 * backup folders on every call, so changing that preference changes which pictures the next
 * listing returns.
 */
package com.gallavio.sync.source.media.pictrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ResUtil;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.gallavio.sync.AbstractDataManager;
import com.gallavio.sync.source.media.PicturesContentProvider;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Vector;

public class PhotoManager extends AbstractDataManager<Photo> {

    private static final String TAG_LOG = "PhotoManager";

    public static final String SQL_AND = " and ";

    public static final String EQUALS = "=";

    private UserConfigurePreferences mUcp;

    /**
     * Two context references are in play: mContext set here and context inherited from
     * AbstractDataManager; getPictureSelection uses both.
     */
    private Context mContext;

    public PhotoManager(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Returns the matching media-store ID as decimal text, e.g. 1234 becomes "1234", and throws
     * IOException when no row matched after every attempt.
     */
    public String add(Photo photo) throws IOException {
        long id = -1;
        // Wait for the media scanner to index the new file, retrying up to five times
    	for(int i = 0 ; i <5 ; ){
    		id = exists(photo);
            if (id != -1) {
    			break;
    		}
            i++;
            // exists runs at most five times. After each miss, the first scan request targets the
            // photo's own path and later ones the whole external storage. Each request is followed
            // by a one-second sleep, so a photo never found costs about five seconds.
            if (i == 1) {
    			refreshMedia(photo.getPath());
    		} else {
    			refreshMedia("");
    		}
            try {
    			Thread.sleep(1000);
    		} catch (InterruptedException e) {
    			// An interrupt restores the flag and ends the wait with an exception.
    			e.printStackTrace();
    			Thread.currentThread().interrupt();
    			throw new InterruptedIOException("interrupted while waiting for media scanner");
    		}
    	}
        if (id == -1) {
			throw new IOException("can not add photo ");
		}
        return id + "";
    }

    /**
     * Deletes by a bound _ID argument from MediaStore.Images.Media.EXTERNAL_CONTENT_URI, while
     * reads use PicturesContentProvider.MEDIA_PROVIDER_EXT_URI. Zero deleted rows, as for an
     * unknown key, becomes an IOException.
     */
    public void delete(String key) throws IOException {
        Log.trace(TAG_LOG, "Deleting photo: " + key);
        Uri deleteUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Images.ImageColumns._ID + " = ? ";
        String[] whereArgs = new String[] {
            key
        };
        int count = resolver.delete(deleteUri, where, whereArgs);
        if (count < 1) {
			Log.error(TAG_LOG, "Cannot delete photo: " + key);
			throw new IOException("IOException:Cannot delete photo: " + key);
		}
    }

    public void deleteAll() throws IOException {
        throw new IOException("no implement method");
    }

    public boolean exists(String key) {
        return false;
    }

    /**
     * Keys come out in ascending _ID order, and an empty or null cursor yields an empty
     * enumeration rather than null.
     */
    public Enumeration getAllKeys() throws IOException {
        Cursor cursor = null;
        try {
            String[] columns = new String[] {
                    MediaStore.Images.Media._ID
            };
            cursor = context.getContentResolver().query(PicturesContentProvider.MEDIA_PROVIDER_EXT_URI, columns, getPictureSelection(), null, MediaStore.Images.Media._ID + " ASC");

            Vector<String> ids;

            if (cursor != null && cursor.moveToFirst()) {
                int size = cursor.getCount();
                ids = new Vector<String>(size);

                do {
                    ids.addElement(cursor.getString(0));
                } while (cursor.moveToNext());
            } else {
                ids = new Vector<String>(0);
            }

            // The Vector holds String values copied out of the cursor, so the enumeration stays
            // usable after the finally block closes the cursor.
            return ids.elements();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items keys: ", e);
            throw new IOException("Cannot get all items keys");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected String getAuthority() {
        return "media";
    }
    
    /**
     * Returns the MediaStore column name for the MIME type, not a MIME type value.
     */
    protected String getMIMETYPE() {
        return MediaStore.Images.ImageColumns.MIME_TYPE;
    }

    /**
     * Uses the same URI and selection as getAllKeys; a null cursor counts as 0.
     */
    public int getAllCount() throws IOException {
        Cursor cursor = null;
        try {
            cursor = resolver.query(PicturesContentProvider.MEDIA_PROVIDER_EXT_URI, null, getPictureSelection(), null, null);

            int size = 0;

            if (cursor != null) {
                size = cursor.getCount();
            }

            return size;
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items count: ", e);
            throw new IOException("Cannot get all items count");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void update(String id, Photo photo) throws IOException {
        throw new IOException("no implent method");
    }

    public Vector commit() throws IOException {
        throw new IOException("no implent method");
    }

    /**
     * Unlike getAllKeys, no bucket or size selection applies here, so any image row with that _ID
     * loads. A missing row gives IOException, and the cursor is closed either way.
     */
    public Photo load(String key) throws IOException {
        Photo photo = new Photo();
        photo.setId(key);

        StringBuffer selection = new StringBuffer();
        selection.append(MediaStore.Images.Media._ID).append(EQUALS).append("?");
        String[] selectionArgs = new String[] {
            key
        };
        
        Cursor cursor = resolver.query(PicturesContentProvider.MEDIA_PROVIDER_EXT_URI, null, selection.toString(), selectionArgs, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                loadPhotoFields(cursor, photo);
            } else {
                throw new IOException("Cannot find photo" + key);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photo;
    }

    /**
     * Copies fifteen columns from the current cursor row; location, file, verification,
     * share-thumb, thumb-magic and realsize fields stay at their defaults.
     */
    private void loadPhotoFields(Cursor cursor, Photo photo) {
        photo.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE)));
        photo.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
        photo.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
        photo.setDisplayname(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
        photo.setMimetype(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
        photo.setCreatedate(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
        photo.setModifieddate(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
        photo.setDescription(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DESCRIPTION)));
        photo.setPicasaid(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.PICASA_ID)));
        photo.setIsprivate(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.IS_PRIVATE)));
        photo.setDatetaken(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)));
        photo.setOrientation(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
        photo.setMinithumbmagic(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MINI_THUMB_MAGIC)));
        photo.setBucketid(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)));
        photo.setBucketdisname(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
    }

    /**
     * Builds three ANDed groups: nonzero size, a bucket-name group, and an exclusion for display
     * names starting with CoolShow. For a saved preference "Camera#w#d#My Pics" the bucket group
     * is bucket_display_name='Camera' or bucket_display_name='My Pics'.
     */
    public String getPictureSelection() {
        StringBuffer where = new StringBuffer();
        where.append("(").append(MediaStore.Images.ImageColumns.SIZE).append("!= '0'");
        where.append(") ");
        // Falls back to the default camera and photo albums when no backup folders are configured
        boolean isBucket = true;
        where.append(" AND (");
        if (mUcp == null) {
			mUcp = new UserConfigurePreferences(mContext,
					"userconfig");
		}
		String path = mUcp.getString(
				"backup-path-photo", "");
		// The preference holds folder names joined by #w#d#. Empty entries are skipped, and single
		// quotes are doubled so each name stays one SQL string literal, e.g. Kid's becomes
		// 'Kid''s'.
		if (path != null && !"".equals(path)) {
			String[] s = path.split("#w#d#");
			if (s != null && s.length > 0) {
				for (int i = 0; i < s.length; i++) {
					if (s[i] != null && !s[i].equals("")) {
						int length = s.length - 1;
						// Every entry but the last is followed by " or ", and isBucket turns false
						// once any non-empty name is added, which suppresses the default list.
						if (i == length) {
							where.append(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
									.append("='")
									.append(s[i].replace("'", "''"))
									.append("'");
							isBucket = false;
						} else {
							where.append(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
									.append("='")
									.append(s[i].replace("'", "''"))
									.append("'")
									.append(" or ");
							isBucket = false;
						}
					}
				}
			}
        }
		// Default bucket names come from eight string resources looked up by name, plus the
		// literal DCIM, nine alternatives in all.
		if (isBucket) {
			String str = ResUtil.getStringByName(context,
					"R.string.zalrelor_myphoto");
			where.append(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
					.append("='").append(str).append("'");
			where.append(" or ");
			str = ResUtil.getStringByName(context,
					"R.string.zalrelor_camera");
			where.append(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
					.append("='").append(str).append("'");
			where.append(" or ");
			str = ResUtil.getStringByName(context,
					"R.string.zalrelor_mycamera");
			where.append(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
					.append("='").append(str).append("'");
			where.append(" or ");
			str = ResUtil.getStringByName(context,
					"R.string.zalrelor_camera_2");
			where.append(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
					.append("='").append(str).append("'");
			where.append(" or ");
			str = ResUtil.getStringByName(context,
					"R.string.zalrelor_photo_2");
			where.append(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
					.append("='").append(str).append("'");
			where.append(" or ");
			str = ResUtil.getStringByName(context,
					"R.string.zalrelor_photo_3");
			where.append(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
					.append("='").append(str).append("'");
			where.append(" or ");
			str = ResUtil.getStringByName(context,
					"R.string.zalrelor_photo_4");
			where.append(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
					.append("='").append(str).append("'");
			where.append(" or ");
			str = ResUtil.getStringByName(context,
					"R.string.zalrelor_photo");
			where.append(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
					.append("='").append(str).append("'");
			where.append(" or ")
			.append(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
			.append("='").append("DCIM").append("'");
		}
        where.append(") ");

        where.append(" AND (");
        where.append(MediaStore.Images.ImageColumns.DISPLAY_NAME).append(" not like 'CoolShow%'");
        where.append(") ");
        // The full clause is logged at info level on every call, which happens on each key listing
        // and count.
        Log.info(TAG_LOG, "getPictureSelection : " + where.toString());
        return where.toString();
    }

    /**
     * Matches on title and MIME type only and returns the first row's _ID. The title is the file
     * name without extension, taken from the path, or photo.getTitle() when that is empty. Query
     * errors are printed and reported as -1, the same as a miss.
     */
    public long exists(Photo photo) {
        String title = getTitle(photo.getPath());
        if(title == null||title.equals("")){
        	title = photo.getTitle();
        }
        StringBuffer selection = new StringBuffer();
        selection.append(MediaStore.MediaColumns.TITLE).append(EQUALS)
                .append("'").append(String.valueOf(title).replace("'", "''")).append("'");
        selection.append(SQL_AND).append(MediaStore.MediaColumns.MIME_TYPE).append(EQUALS).append("'").append(String.valueOf(photo.getMimetype()).replace("'", "''"))
                .append("'");
        Cursor cursor = null;
        try {
            cursor = resolver.query(PicturesContentProvider.MEDIA_PROVIDER_EXT_URI, null, selection.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * A null or empty path asks the scanner to scan the external storage root; otherwise only the
     * given file URI is scanned. The broadcast returns at once, so callers must poll for the
     * result, as add does.
     */
    private void refreshMedia(String path) {
        if (path == null || path.equals("")) {
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        } else {
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + path));
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * Returns the last path segment without its final extension: /sdcard/DCIM/a.b.jpg gives a.b,
     * /dir.x/file gives file because its only dot comes before the last slash, and null or empty
     * gives "".
     */
    private String getTitle(String path){
    	String title = "";
    	if(path == null||path.equals("")){
    		return title;
    	}
    	int slashIndex = path.lastIndexOf("/");
    	int dotIndex = path.lastIndexOf(".");
    	// Equal indexes can only mean both are -1, since one position cannot hold both a slash and
    	// a dot, so a path like "ab" yields "".
    	if(slashIndex == dotIndex ){
    		return "";
    	}else if(dotIndex<slashIndex ){
    		dotIndex = path.length();
    	}
    	title = path.substring(slashIndex+1,dotIndex);
    	return title;
    }

}
