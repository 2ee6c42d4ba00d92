/*
 * Reads and writes browser bookmarks through the platform content provider, choosing one of two
 * column layouts by SDK level: Bookmarks_4 from ICE_CREAM_SANDWICH on, Bookmarks before it.
 * Single-item add, update and delete queue ContentProviderOperations in ops, and commitSingleBatch
 * applies them with applyBatch whenever the queue reaches getCommitSize() and again on commit(),
 * appending the new row ids of queued inserts to newKeys. beginTransaction must run before any
 * queued operation, because it creates ops, rawContactIdx and newKeys. Folder links go through two
 * maps between provider id and title, filled by getTitlebyId from getBookmarkCursor. The create
 * methods resolve a parent id from a folder title, and the load methods resolve a folder title
 * from a parent id. The list form of add skips the queue and applies its own batch at once.
 */
package com.gallavio.sync.source.pim.bookmark;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.sync.AbstractDataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class BookmarkManager extends AbstractDataManager<Bookmark> {

	/**
	 * Provider authorities; getBookmarkAuthority returns the second one on ICE_CREAM_SANDWICH or
	 * later and the first one on older releases.
	 */
	public static final String BOOKMARK_AUTHORITY = "browser";
	public static final String BOOKMARK_AUTHORITY_2 = "com.android.browser";
	/**
	 * Every schema branch in this class compares Build.VERSION.SDK_INT against this level.
	 */
	public static final int VERSION = Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	/**
	 * Filled on the first call to getBookmarkAuthority and reused after that.
	 */
	private static String bookmarkAUTHORITY = null;

	
	/**
	 * Position in ops of the insert queued most recently by add.
	 */
	protected int lastAddBackReferenceId = 0;
    /**
     * Ids of inserted rows, in insert order, across every batch since beginTransaction; an empty
     * string stands for an insert whose result had no uri, so positions still match the inserts.
     */
    protected Vector newKeys = null;
    /**
     * Pending operations; commitSingleBatch clears the list after each apply, whether the apply
     * succeeded or failed.
     */
    protected ArrayList<ContentProviderOperation> ops;
    /**
     * Positions of insert operations within ops, so that only insert results are turned into ids.
     * For ops = [delete, insert, update, insert], this holds [1, 3].
     */
    protected ArrayList<Integer> rawContactIdx = null; 
    /**
     * Cleared after the first non-folder entry is added; beginTransaction does not set it again,
     * so the refresh runs once per instance.
     */
    private boolean refreshTitleOnFirstEntry =true;
    private static final int COMMIT_THRESHOLD = 419;
    /**
     * Maps a provider id to a title; the load methods use it to turn a parent or folderid value
     * into a folder name.
     */
    public HashMap<String,String> idandtitleHashMap =new HashMap<String,String>();
    /**
     * Maps a title to a provider id; the create methods use it to find the parent row from a
     * bookmark's folder title. When two rows share a title, the row read last wins.
     */
    public HashMap<String,String> titleandidHashMap =new HashMap<String,String>();
    public static final String EQUALS = "=";
    
	private static final String TAG_LOG = "BookmarkManager";

    /**
     * Column names of the pre-ICE_CREAM_SANDWICH bookmarks table, where folderid both marks a
     * folder and links a child to its folder.
     */
    public static final class Bookmarks {
        
        // Bookmarks columns names
        public static final String TAG_ID = "_id";
        public static final String TAG_TITLE = "title";
        public static final String TAG_URL = "url";
        public static final String TAG_VISITS = "visits";
        public static final String TAG_DATE = "date";
        public static final String TAG_CREATED = "created";
        public static final String TAG_DESCRIPTION = "description";
        public static final String TAG_BOOKMARK = "bookmark";
        public static final String TAG_USER_ENTERED = "user_entered";
        public static final String TAG_FOLDERID = "folderid";

        public static final String TAG_FAVICON = "favicon";
        public static final String TAG_THUMBNAIL = "thumbnail";
        public static final String TAG_TOUCH_ICON = "touch_icon";
        public static final String TAG_DRAGDROP = "dragdrop";
        public static final String TAG_NODELETE = "nodelete";
        
        
        /**
         * Built when the nested class is initialised, so the authority is fixed at that moment.
         */
        public static final Uri CONTENT_URI =
            Uri.parse("content://" + getBookmarkAuthority() + "/bookmarks");
        
        
    }
    
    /**
     * Column names of the newer layout, where folder is a 0/1 flag and parent holds the id of the
     * containing folder row.
     */
    public static final class Bookmarks_4 {
        
        
        public static final String TAG_ID = "_id";
        public static final String TAG_TITLE = "title";
        public static final String TAG_URL = "url";
        public static final String TAG_CREATED = "created";
        public static final String TAG_MODIFIED = "modified";
        public static final String TAG_DELETED = "deleted";
        public static final String TAG_FOLDER = "folder";
        public static final String TAG_PARENT = "parent";
        public static final String TAG_ACCOUNT_NAME = "account_name";

        public static final Uri CONTENT_URI =
            Uri.parse("content://" + getBookmarkAuthority() + "/bookmarks");
        
    }
    public BookmarkManager(Context mContext) {
        super(mContext);

    }
   
	/**
	 * Picks the authority lazily from the running SDK level and caches it for the life of the
	 * process.
	 */
	public static String getBookmarkAuthority() {
		if(bookmarkAUTHORITY == null){
			if(Build.VERSION.SDK_INT >= VERSION){
				bookmarkAUTHORITY = BOOKMARK_AUTHORITY_2;
			}else{
				bookmarkAUTHORITY = BOOKMARK_AUTHORITY;
			}

		}
		return bookmarkAUTHORITY;
	}
	
	/**
	 * @see com.gallavio.sync.AbstractDataManager
	 *
	 * @return Authority of bookmark content provider.
	 */
	@Override
	protected String getAuthority() {
		return getBookmarkAuthority();
	}

    /**
     * @param entry the content of the entry
     *
     * @return always null; the keys of the added entries are returned by commit()
     *
     * @throws IOException if the addition fails
     */
	@Override
	public String add(Bookmark entry) throws IOException {
		// Level 4 gates trace output and level 2 gates info output in this class.
		if (Log.isLoggable(4)) {
			Log.trace(TAG_LOG, "Bookmark");
		}
		// Try to commit in batches if possible				
		if (ops.size() >= getCommitSize()) {
			commitSingleBatch();
		}

		// Before the first non-folder entry, any folders queued so far are committed so that they
		// have provider ids. The title maps are then reloaded so this entry and later ones can
		// resolve their parent folder.
		if (entry.getIsfolder() == 0) {
			if (this.refreshTitleOnFirstEntry) {
				commitSingleBatch();
				refreshTitle();
				refreshTitleOnFirstEntry = false;
			}
		}
		ContentProviderOperation.Builder builder;
		// Chooses the value builder and the uri for the running schema.
		if(Build.VERSION.SDK_INT >= VERSION){
			ContentValues values = createBookmark4ContentValues(entry);
			builder = ContentProviderOperation
					.newInsert(Bookmarks_4.CONTENT_URI);
			builder.withValues(values);

		} else{
			ContentValues values = createBookmarkContentValues(entry);
			builder = ContentProviderOperation
					.newInsert(Bookmarks.CONTENT_URI);
			builder.withValues(values);

		}
		ops.add(builder.build());
		// Records where this insert sits in ops so that commitSingleBatch can find its result.
		this.lastAddBackReferenceId = (ops.size() - 1);
		rawContactIdx.add(new Integer(lastAddBackReferenceId));

		// The new key reaches the caller only through newKeys, which commit() returns.
		return null;
	}
	
	@Override
	 public void beginTransaction() {
	        // add, update and delete dereference these fields, so this must run before any of
	        // them.
	        newKeys = new Vector();
	        ops = new ArrayList<ContentProviderOperation>();
	        rawContactIdx = new ArrayList<Integer>();
	 }
	 
	 /**
	  * Applies the queued operations as one batch and turns each insert result into a key in
	  * newKeys. An empty queue makes no provider call. A failure is rethrown as IOException, and
	  * the finally block drops the queued operations either way.
	  */
	 private void commitSingleBatch() throws IOException {
	     ContentProviderResult[] results = null;
	     long start = 0;
	     if (Log.isLoggable(2)) {
		 Log.info(TAG_LOG, "commitSingleBatch " + ops.size());
		 start = System.currentTimeMillis();
	     }
	        try {
	            if (ops.size() > 0) {
	                // The results array lines up one-to-one with ops, so the positions stored in
	                // rawContactIdx index it directly.
	                results = resolver.applyBatch(getBookmarkAuthority(), ops);
	                for (int ii=0;ii<rawContactIdx.size();ii++) {
	                	int oppos = rawContactIdx.get(ii);
	                	if(results[oppos].uri==null){
	                		if (Log.isLoggable(2)) {
	            			 Log.info(TAG_LOG, "Cannot find uri for inserted item, will be marked as failed");
	                		}
	                		// this key will be marked as failed in the map
	                        newKeys.addElement("");
	                	}else{
		                    long id = ContentUris.parseId(results[oppos].uri);
		                    if (Log.isLoggable(4)) {
		            			 Log.trace(TAG_LOG, "The new contact has id: " + id);
		            		 }
		                    newKeys.addElement("" + id);
	                	}
	                }
	            }
	        } catch (Exception e) {
	        	if (Log.isLoggable(2)) {
	        		Log.error(TAG_LOG, "Cannot commit to database", e);
	        	}
	        	// The cause is only logged; the caller receives a generic IOException.
	        	throw new IOException("Cannot create bookmark in db");
	        } finally {
	            ops.clear();
	            rawContactIdx.clear();
				// start is set only when level 2 is loggable, which is the same condition that
				// guards this line.
				if(Log.isLoggable(2)) Log.info(TAG_LOG, "commitSingleBatch cost " + (System.currentTimeMillis() - start));
	        }
	        
	    }
	
    /**
     * Add the list of bookmarks to the bookmark manager 
     * @param bookmarks
     * @return The bookmark ids in the corresponding order
     */
    public ArrayList<Long> add(List<Bookmark> bookmarks) throws IOException {
        long id;
        ContentProviderOperation.Builder builder = null;
        int index = 0;
        ArrayList<Long> bookmarkIds = new ArrayList<Long>();
        //To do the batch insertion, we need to put the operation to the batch first and then 
        //execute the operations.
        ArrayList<ContentProviderOperation> operations =
            new ArrayList<ContentProviderOperation>();

        // The two branches differ only in the values builder, the uri and the log text.
        if (Build.VERSION.SDK_INT >= VERSION) {
	        for(index=0; index<bookmarks.size(); index++){
				ContentValues values = createBookmark4ContentValues( bookmarks.get(index));
				builder = ContentProviderOperation
						.newInsert(Bookmarks_4.CONTENT_URI);
				builder.withValues(values);
	            operations.add(builder.build());
	        }
	        try {
	            ContentProviderResult[] results =
	                resolver.applyBatch(getAuthority(), operations);
	    
	            for(index=0; index<bookmarks.size(); index++){
	            	// Result index equals input index because each bookmark produces exactly one
	            	// insert.
	            	id = ContentUris.parseId(results[index].uri);
	            	bookmarkIds.add(id);
	            }
	        } catch (Exception e) {
	            Log.error(TAG_LOG, "Cannot create bookmarks after 4.0 ", e);
	            throw new IOException("Cannot create bookmarks after 4.0 in db");
	        } finally {
	            operations.clear();
	        }

        }else{
        	for(index=0; index<bookmarks.size(); index++){
    			ContentValues values = createBookmarkContentValues( bookmarks .get(index));
    			builder = ContentProviderOperation
    					.newInsert(Bookmarks.CONTENT_URI);
    			builder.withValues(values);
                operations.add(builder.build());
            }
            try {
                ContentProviderResult[] results =
                    resolver.applyBatch(getBookmarkAuthority(), operations);
        
                for(index=0; index<bookmarks.size(); index++){
                	id = ContentUris.parseId(results[index].uri);
                	bookmarkIds.add(id);
                }
            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot create bookmarks before 4.0 ", e);
                throw new IOException("Cannot create bookmarks before 4.0 in db");
            } finally {
                operations.clear();
            }
        }
    
        return bookmarkIds;
    }
    

	
	/**
	 * Builds values for the older table, including the visits, date, description, user_entered,
	 * dragdrop and nodelete columns.
	 */
	private ContentValues createBookmarkContentValues(Bookmark bookmarkItem) {
		
		ContentValues VALUES = new ContentValues();
		
		VALUES.put(Bookmarks.TAG_TITLE, bookmarkItem.getTitle());
		String bookmarkUri = bookmarkItem.getUrl();
		if (bookmarkUri != null) {
			// prepend http:// to urls without an http or https scheme
			bookmarkUri = bookmarkUri.trim();
			if (!bookmarkUri.startsWith("http://") && !bookmarkUri.startsWith("https://")) {
				bookmarkUri = "http://" + bookmarkUri;
			}
			VALUES.put(Bookmarks.TAG_URL, bookmarkUri);
		}
		VALUES.put(Bookmarks.TAG_VISITS, bookmarkItem.getVisits());
		VALUES.put(Bookmarks.TAG_DATE, bookmarkItem.getDate());
		// A created value of 0 is treated as unset and replaced with the current time in
		// milliseconds.
		if(bookmarkItem.getCreated() != 0){
			VALUES.put(Bookmarks.TAG_CREATED, bookmarkItem.getCreated());
		}else{
			VALUES.put(Bookmarks.TAG_CREATED, System.currentTimeMillis());
		}
		VALUES.put(Bookmarks.TAG_DESCRIPTION, bookmarkItem.getDescription());
		// -1 is treated as unset and stored as 1, which passes the bookmark != '0' filter used by
		// getAllCount and getBookmarkCursor.
		if(bookmarkItem.getBookmark() != -1){
			VALUES.put(Bookmarks.TAG_BOOKMARK, bookmarkItem.getBookmark());
		}else{
			VALUES.put(Bookmarks.TAG_BOOKMARK, "1");
		}
		VALUES.put(Bookmarks.TAG_USER_ENTERED, bookmarkItem.getUserentered());
		// Folder rows get folderid 0, which loadBookmarkFields reads back as a folder. Other rows
		// take the id of the folder whose title matches getFolder(), or NULL when no title
		// matches.
		if(bookmarkItem.getIsfolder() == 1){
			VALUES.put(Bookmarks.TAG_FOLDERID, "0");
		}else{
			if (this.titleandidHashMap.get(bookmarkItem.getFolder()) != null) {
				VALUES.put(
						Bookmarks.TAG_FOLDERID,
						this.titleandidHashMap.get(bookmarkItem.getFolder()));
			} else {
				VALUES.putNull(Bookmarks.TAG_FOLDERID);
			}
		}
		VALUES.put(Bookmarks.TAG_DRAGDROP,bookmarkItem.getDragdrop());
		VALUES.put(Bookmarks.TAG_NODELETE,bookmarkItem.getNodelete());
		return VALUES;
	}
	
	/**
	 * Builds values for the newer table; visits, date, description and the older flags are not
	 * written here.
	 */
	private ContentValues createBookmark4ContentValues(Bookmark bookmarkItem) {
		
		ContentValues VALUES = new ContentValues();
		
		VALUES.put( Bookmarks_4.TAG_TITLE, bookmarkItem.getTitle());
		String bookmarkUri = bookmarkItem.getUrl();
		if (bookmarkUri != null) {
			// prepend http:// to urls without an http or https scheme
			bookmarkUri = bookmarkUri.trim();
			if (!bookmarkUri.startsWith("http://") && !bookmarkUri.startsWith("https://")) {
				bookmarkUri = "http://" + bookmarkUri;
			}
			VALUES.put(Bookmarks_4.TAG_URL, bookmarkUri);
		}
		if(bookmarkItem.getCreated() != 0){
			VALUES.put(Bookmarks_4.TAG_CREATED, bookmarkItem.getCreated());
		}else{
			VALUES.put(Bookmarks_4.TAG_CREATED, System.currentTimeMillis());
		}
		// Writes deleted = 0 so the row passes the deleted = '0' filter in getBookmarkCursor and
		// getAllCount.
		VALUES.put(Bookmarks_4.TAG_DELETED, "0");
		// The modified column is written only when the entry has a nonzero value.
		if(bookmarkItem.getModified() != 0){
			VALUES.put(Bookmarks_4.TAG_MODIFIED, bookmarkItem.getModified());
		}
		// Non-folders whose folder title is unknown get parent 1, which loadBookmark4Fields reads
		// as the root.
		if(bookmarkItem.getIsfolder() == 1){
			VALUES.put(Bookmarks_4.TAG_FOLDER, "1");
		}else{
			VALUES.put(Bookmarks_4.TAG_FOLDER, "0");
			if (this.titleandidHashMap.get(bookmarkItem.getFolder()) != null) {
				VALUES.put(Bookmarks_4.TAG_PARENT,this.titleandidHashMap.get(bookmarkItem.getFolder()));
			} else {
				VALUES.put(Bookmarks_4.TAG_PARENT, "1");
			}
		}
		return VALUES;
	}
	
    /**
     * @param key the key of an existing item
     *
     * @throws IOException if the deletion fails
     */
	@Override
	public void delete(String key) throws IOException {
		if (Log.isLoggable(4)) {
			Log.trace(TAG_LOG, "Deleting contact: " + key);
		}

		// Try to commit in batches if possible
		if (ops.size() >= getCommitSize()) {

			commitSingleBatch();
		}
		long lkey;
		try {
			// The key is parsed before anything is queued, so a non-numeric key fails without
			// changing ops.
			lkey = Long.parseLong(key);
		} catch (Exception e) {
			Log.error(TAG_LOG, "Invalid item id " + key, e);
			throw new IOException("Invalid item id");
		}
		// The delete runs with the next applied batch.
		prepareHardDelete(lkey);

	}
	
	
	/**
	 * Queues a delete on the row's own id uri, which removes the row instead of setting the
	 * deleted column.
	 */
	private void prepareHardDelete(long key) {
		if (Log.isLoggable(4)) {
			Log.trace(TAG_LOG, "Preparing to hard delete bookmark: " + key);
		}
		ContentProviderOperation.Builder builder;
		if(Build.VERSION.SDK_INT >= VERSION){
			builder = ContentProviderOperation.newDelete(ContentUris
					.withAppendedId(Bookmarks_4.CONTENT_URI, key));
		}else{
			builder = ContentProviderOperation.newDelete(ContentUris
					.withAppendedId(Bookmarks.CONTENT_URI, key));
		}
		ops.add(builder.build());
	}


    /**
     * @throws IOException if the deletion fails
     */
    @Override
    public void deleteAll() throws IOException {
        // Takes a snapshot of keys through getAllKeys, so only rows that pass getBookmarkCursor's
        // filter are deleted. Large sets flush along the way through delete's threshold, and the
        // rest waits for commit().
        Enumeration allKeys = getAllKeys();
        
        while (allKeys.hasMoreElements()) {
            delete((String)allKeys.nextElement());
        }
    }

    /**
     * @param key the key of the entry
     *
     * @return true if the entry exists, false otherwise
     */
	@Override
	public boolean exists(String key) {

		// Both schemas name the id column _id, so the Bookmarks constant serves either uri. A null
		// cursor gives false.
		Cursor cursor = null;
		boolean ok = false;
		StringBuffer selection = new StringBuffer();

		// The key is bound as a selection argument through the ? placeholder, not pasted into the
		// SQL.
		selection.append(Bookmarks.TAG_ID).append(EQUALS).append("?");

		try {
			if(Build.VERSION.SDK_INT >= VERSION){
				cursor = resolver.query(Bookmarks_4.CONTENT_URI, null,
						selection.toString(), new String[] { key }, null);
			}else{
				cursor = resolver.query(Bookmarks.CONTENT_URI, null,
						selection.toString(), new String[] { key }, null);
			}
			if (cursor != null) {
				ok = cursor.getCount() > 0;
				return ok;
			}
		}  finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

    /**
     * @return an enumeration of String objects, containing the keys of each
     * item in the DataManager
     *
    * @throws IOException if it was not possible to return the keys
     */
	@Override
	public Enumeration getAllKeys() throws IOException {
		// Keys come from getBookmarkCursor, so rows excluded by its filter are never listed.
		Vector vector = null;
		Cursor cursor = getBookmarkCursor();
		try {
			int count = cursor.getCount();
			vector = new Vector(count);
			
			// No rows gives an empty enumeration.
			if (cursor.moveToFirst() == false) {
				return vector.elements();
			}
			
            for (int i = 0; i < count; i++) {
                // Column 0 is _id in all three projections of getBookmarkCursor.
                int id = cursor.getInt(0);
                Log.trace(TAG_LOG, "Found item with key: " + id);
                vector.addElement("" + id);
                cursor.moveToNext();
            }
		} catch (Exception e) {
			Log.error(TAG_LOG, "Cannot get all items keys: ",e);
			throw new IOException("Cannot get all items keys");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return vector.elements();
	}

    /**
     * @param key the key of an existing item to load
     *
     * @return a Bookmark object
     *
    * @throws IOException if the import fails
     */
	@Override
	public Bookmark load(String key) throws IOException {
		// The id is first set from the key and then overwritten with the row's own _id when the
		// row is found.
		Bookmark bookmark = new Bookmark();

		bookmark.setId(key);

		StringBuffer selection = new StringBuffer();
		selection.append(Bookmarks.TAG_ID).append(EQUALS).append("?");
		String[] selectionArgs = new String[] { key };
        
        Cursor cursor = null;
		if(Build.VERSION.SDK_INT >= VERSION){
			try {
				try {
					cursor = resolver.query(Bookmarks_4.CONTENT_URI, null,
							selection.toString(), selectionArgs, null);
					// A missing row throws here, lands in the catch below, fails the unstableCount
					// test and is rethrown wrapped with its message.
					if (cursor == null || !cursor.moveToFirst()) {
						throw new IOException("Cannot find bookmark after 4.0"
								+ key);
					}

					loadBookmark4Fields(cursor, bookmark, key);
				} catch (Exception e) {
					// retry once when the provider reports an unstable count
					if (!e.getMessage().contains("unstableCount")) {
						throw new IOException(
								"Cannot find bookmark after 4.0" + key + ","
										+ e.getMessage());
					}
					// The first cursor is closed before the retry query replaces it.
					if (cursor != null) {
						cursor.close();
					}
					cursor = resolver.query(Bookmarks_4.CONTENT_URI, null,
							selection.toString(), selectionArgs, null);
					if (cursor == null || !cursor.moveToFirst()) {
						throw new IOException(
								"Exception Cannot find bookmark after 4.0"
										+ key);
					}

					loadBookmark4Fields(cursor, bookmark, key);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}else{
			try {
				try {
					cursor = resolver.query(Bookmarks.CONTENT_URI, null,
							selection.toString(), selectionArgs, null);
					if (cursor == null || !cursor.moveToFirst()) {
						throw new IOException("Cannot find bookmark " + key);
					}

					loadBookmarkFields(cursor, bookmark, key);
				} catch (Exception e) {
					if (!e.getMessage().contains("unstableCount")) {
						throw new IOException("Cannot find bookmark " + key
								+ "," + e.getMessage());
					}

					if (cursor != null) {
						cursor.close();
					}
					cursor = resolver.query(Bookmarks.CONTENT_URI, null,
							selection.toString(), selectionArgs, null);
					if (cursor == null || !cursor.moveToFirst()) {
						throw new IOException("Cannot find bookmark " + key);
					}

					loadBookmarkFields(cursor, bookmark, key);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
        return bookmark;
	}

	/**
	 * Null or empty title and url become empty strings. A folder value of 1 marks a folder. For
	 * other rows the parent id is looked up in idandtitleHashMap, so the folder stays unset when
	 * the parent is the root or is not in the map, for example when getTitlebyId has not run.
	 */
	private void loadBookmark4Fields(Cursor cursor, Bookmark bookmark, String key) {
		bookmark.setId(cursor.getString(cursor.getColumnIndex(Bookmarks_4.TAG_ID)));
		String bookmarkVal = cursor.getString(cursor.getColumnIndex(Bookmarks_4.TAG_TITLE));
		if (!TextUtils.isEmpty(bookmarkVal)) {
			bookmark.setTitle(bookmarkVal);
		}else{
			bookmark.setTitle("");
		}
		bookmarkVal = cursor.getString(cursor.getColumnIndex(Bookmarks_4.TAG_URL));
		if (!TextUtils.isEmpty(bookmarkVal)) {
			bookmark.setUrl(bookmarkVal);
		}else{
			bookmark.setUrl("");
		}	

		bookmarkVal = cursor.getString(cursor.getColumnIndex(Bookmarks_4.TAG_FOLDER));
		if(bookmarkVal != null){
			// A non-numeric folder value makes Integer.valueOf throw, and load rethrows that as
			// IOException.
			if(Integer.valueOf(bookmarkVal) == 1){
				bookmark.setIsfolder(1);
			}else{
				bookmark.setIsfolder(0);
				bookmarkVal = cursor.getString(cursor.getColumnIndex(Bookmarks_4.TAG_PARENT));
				// parent 1 is the root folder
				if(Integer.valueOf(bookmarkVal) != 1){
					if(this.idandtitleHashMap.get(bookmarkVal) != null){
						bookmark.setFolder(this.idandtitleHashMap.get(bookmarkVal));
					}
				}
			}
		}
		long longVal= cursor.getLong(cursor.getColumnIndex(Bookmarks_4.TAG_CREATED));
		bookmark.setCreated(longVal);

	}
	
	/**
	 * folderid 0 marks a folder, matching what createBookmarkContentValues writes. Any other
	 * non-null value is looked up as a folder id. A failure inside the try is only logged, which
	 * leaves the later fields at their defaults while title and url are already set.
	 */
	private void loadBookmarkFields(Cursor cursor, Bookmark bookmark, String key) {
		
		bookmark.setId(cursor.getString(cursor.getColumnIndex(Bookmarks.TAG_ID)));
		String bookmarkVal = cursor.getString(cursor.getColumnIndex(Bookmarks.TAG_TITLE));
		if (!TextUtils.isEmpty(bookmarkVal)) {
			bookmark.setTitle(bookmarkVal);
		}else{
			bookmark.setTitle("");
		}

		bookmarkVal = cursor.getString(cursor.getColumnIndex(Bookmarks.TAG_URL));
		if (!TextUtils.isEmpty(bookmarkVal)) {
			bookmark.setUrl(bookmarkVal);
		}else{
			bookmark.setUrl("");
		}
		
		try {
			bookmarkVal = cursor.getString(cursor.getColumnIndex(Bookmarks.TAG_FOLDERID));
			if(bookmarkVal != null){
				if(Integer.valueOf(bookmarkVal) == 0){
					bookmark.setIsfolder(1);
				}else{
					bookmark.setIsfolder(0);
					if(this.idandtitleHashMap.get(bookmarkVal) != null){
						bookmark.setFolder(this.idandtitleHashMap.get(bookmarkVal));
					}
				}
			}

			long longVal= cursor.getLong(cursor.getColumnIndex(Bookmarks.TAG_CREATED));
			bookmark.setCreated(longVal);
			
			bookmark.setVisits(cursor.getInt(cursor.getColumnIndex(Bookmarks.TAG_VISITS)));
			
			bookmark.setDate(cursor.getString(cursor.getColumnIndex(Bookmarks.TAG_DATE)));
			
			bookmark.setDescription(cursor.getString(cursor.getColumnIndex(Bookmarks.TAG_DESCRIPTION)));
			
			bookmarkVal = cursor.getString(cursor.getColumnIndex(Bookmarks.TAG_BOOKMARK));
			// An empty or null bookmark column reads as 0.
			if (TextUtils.isEmpty(bookmarkVal)) {
				bookmark.setBookmark(0);
			}else{
				bookmark.setBookmark(Integer.valueOf(bookmarkVal));
			}

			bookmark.setUserentered(cursor.getString(cursor.getColumnIndex(Bookmarks.TAG_USER_ENTERED)));
			
			bookmark.setDragdrop(cursor.getLong(cursor.getColumnIndex(Bookmarks.TAG_DRAGDROP)));
			
			bookmark.setNodelete(cursor.getInt(cursor.getColumnIndex(Bookmarks.TAG_NODELETE)));

		} catch (Exception e) {
			Log.error(TAG_LOG, "Cannot get bookmark: ",e);
		}
		
	}

    /**
     * Counts rows with the same filters that getBookmarkCursor uses, so the count matches the
     * number of keys from getAllKeys. A null or empty cursor gives 0.
     */
    @Override
    public int getAllCount() throws IOException {
        Cursor cursor = null;
        int count = 0;
        StringBuffer selection = new StringBuffer();

        try {
        	if(Build.VERSION.SDK_INT >= VERSION){
                // Newer schema: keeps rows that are not deleted, have no account name and are not
                // titled exactly Bookmarks.
                selection.append("(").append(Bookmarks_4.TAG_DELETED).append(" = '0'");
                selection.append(")");
                selection.append(" AND (");
                selection.append(Bookmarks_4.TAG_TITLE).append(" !=  'Bookmarks')");
                selection.append(" AND (");
                selection.append(Bookmarks_4.TAG_ACCOUNT_NAME).append(" is  null)");
        		cursor = resolver.query(Bookmarks_4.CONTENT_URI,
        				null, selection.toString(), null, null);
        	}
        	else{
                // Older schema: keeps rows whose bookmark flag is not 0, including rows where it
                // is NULL.
                selection.append("(").append(Bookmarks.TAG_BOOKMARK).append(" != '0' or ")
                	.append(Bookmarks.TAG_BOOKMARK).append(" is null)");
                
                cursor = resolver.query(Bookmarks.CONTENT_URI,
                        null, selection.toString(), null, null);
        	}
            
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }
        } catch ( Exception e) {
            Log.error(TAG_LOG, "Cannot get all items count: ", e);
            throw new IOException("Cannot get all items count");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * @param key a unique key that can be assigned to the entry
     * @param entry the content of the entry
     *
    * @throws IOException if the update fails
     */
	 @Override
	 public void update(String key, Bookmark entry) throws IOException {
	        // An unknown key becomes a queued insert, so its new id appears in newKeys after
	        // commit instead of keeping the given key.
	        Log.trace(TAG_LOG, "Updating bookmark: " + key);
	        if (!exists(key)) {
	            add(entry);
	            Log.info(TAG_LOG, "Tried to update a non existing bookmark. Creating a new one ");
	        } else {
	 
	            // Try to commit in batches if possible                         
	            if (ops.size() >= getCommitSize()) {

	                commitSingleBatch();
	            }
	 
	            // The key is copied into the entry and then parsed into the row uri of the update.
	            entry.setId(key);            
	            ContentProviderOperation.Builder builder;
				if(Build.VERSION.SDK_INT >= VERSION){
					ContentValues values = createBookmark4ContentValues(entry);
					builder = ContentProviderOperation
							.newUpdate(ContentUris.withAppendedId(
									Bookmarks_4.CONTENT_URI,
									Long.parseLong(entry.getId())));
					builder.withValues(values);

				} else{
					ContentValues values = createBookmarkContentValues(entry);
					builder = ContentProviderOperation
							.newUpdate(ContentUris.withAppendedId(
									Bookmarks.CONTENT_URI,
									Long.parseLong(entry.getId())));
					builder.withValues(values);

				}
				ops.add(builder.build());

	        }
	 }
	 

	 
	 /**
	  * Adds an id/title pair to both maps for each row of getBookmarkCursor without clearing them
	  * first; refreshTitle does the clearing. Errors are logged and can leave the maps partly
	  * filled.
	  */
	 public void getTitlebyId() throws IOException {
		 Cursor cursor = null;
		 try {
			 cursor = getBookmarkCursor();
			 if (cursor!= null && cursor.moveToFirst()) {
		            do {
		                String id = cursor.getString(cursor.getColumnIndex(Bookmarks.TAG_ID));
		                String name = cursor.getString(cursor.getColumnIndex(Bookmarks.TAG_TITLE));
		                this.idandtitleHashMap.put(id, name);
		                this.titleandidHashMap.put(name, id);
		            } while (cursor.moveToNext()); 
		        }
		 } catch (Exception ex) {
	        Log.error(TAG_LOG, "getTitlebyId() :", ex);
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	}

	  /**
	   * default SyncList these field need the order by folderid
	   */
	    private static final String FOLDERID_ORDER_BY = Bookmarks.TAG_FOLDERID
	            + " ASC";
	    /**
	     * Returns an open cursor, which the caller must close. It uses the newer projection on
	     * newer SDKs, a projection with folderid when DbUtil.isExtendFOLDERID reports it, and
	     * otherwise id, title and url only.
	     */
	    protected Cursor getBookmarkCursor() {
	    	Cursor cursor = null;
	    	StringBuffer selection = new StringBuffer();
			if(Build.VERSION.SDK_INT >= VERSION){
	            String[] BOOKMARK_PROJECTION_4 = new String[] {
	            		Bookmarks_4.TAG_ID,
	            		Bookmarks_4.TAG_TITLE,
	            		Bookmarks_4.TAG_URL,
						Bookmarks_4.TAG_FOLDER,
						Bookmarks_4.TAG_PARENT
	            };
	                      
                selection.append("(").append(Bookmarks_4.TAG_DELETED).append(" = '0'");
                selection.append(") ");
                selection.append(" AND (");
                selection.append(Bookmarks_4.TAG_TITLE).append(" !=  'Bookmarks')");
                selection.append(" AND (");
                selection.append(Bookmarks_4.TAG_ACCOUNT_NAME).append(" is  null)");
                
	            // Descending order on the folder flag lists folder rows (1) before plain bookmarks
	            // (0).
	            String ORDER_BY = Bookmarks_4.TAG_FOLDER + " DESC";
	            cursor = resolver.query(Bookmarks_4.CONTENT_URI, BOOKMARK_PROJECTION_4,
	                        selection.toString(), null, ORDER_BY);
			}else if(DbUtil.isExtendFOLDERID(context)){
	            String[] BOOKMARK_PROJECTION_NEW = new String[] {
	            		Bookmarks.TAG_ID,
	            		Bookmarks.TAG_TITLE,
						Bookmarks.TAG_URL,
	            		Bookmarks.TAG_FOLDERID
	            };
	                      
                selection.append("(").append(Bookmarks.TAG_BOOKMARK).append(" != '0' or ")
            		.append(Bookmarks.TAG_BOOKMARK).append(" is null)");
                // Ascending folderid puts folder rows, stored with folderid 0, ahead of rows with
                // positive folder ids.
                cursor = resolver.query(Bookmarks.CONTENT_URI, BOOKMARK_PROJECTION_NEW,
                        selection.toString(), null, FOLDERID_ORDER_BY);
			}else {
	            String[] BOOKMARK_PROJECTION_OLD = new String[] {
	            		Bookmarks.TAG_ID,
	            		Bookmarks.TAG_TITLE,
						Bookmarks.TAG_URL,
	            };
	                      
                selection.append("(").append(Bookmarks.TAG_BOOKMARK).append(" != '0' or ")
        			.append(Bookmarks.TAG_BOOKMARK).append(" is null)");
                cursor = resolver.query(Bookmarks.CONTENT_URI, BOOKMARK_PROJECTION_OLD,
                        selection.toString(), null, null);
			}
			return cursor;
	    }

    @Override
    public Vector commit() throws IOException {
    	
        // Flushes whatever is still queued. The returned vector also holds ids from batches that
        // were flushed earlier during add.
        commitSingleBatch();
        
        return newKeys;
    }
    
    /**
     * Clearing before reloading drops titles of folders that no longer exist. An IOException is
     * only printed.
     */
    void refreshTitle(){	  
		  this.idandtitleHashMap.clear();
		  this.titleandidHashMap.clear();
		  try {
		      this.getTitlebyId();
		  } catch (IOException e) {
		      e.printStackTrace();
		  }
    } 

    /**
     * Threshold checked by add, update and delete. A value of 0 or less makes ops.size() >=
     * commitSize always true, so a flush runs before every operation.
     */
    private int commitSize = COMMIT_THRESHOLD;
    
    public int getCommitSize() {
    		return commitSize;
    }
    
    public void setCommitSize(int commitSize) {
    		this.commitSize = commitSize;
    }
    
    private static final int MAX_OPS_PER_BATCH = COMMIT_THRESHOLD + 80;
    
    /**
     * Only stored and returned by the accessors below.
     */
    private int sleeptime = 0;
    
    public int getSleepTime() {
    		return sleeptime;
    }
    
    public void setSleepTime(int sleeptime) {
    		this.sleeptime = sleeptime;
    }

}
