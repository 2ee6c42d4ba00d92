/*
 * Reads and writes browser bookmarks through the platform browser content provider, choosing one
 * of two column layouts by SDK level: 14 and up, or older. Single-item add, update and delete
 * calls queue ContentProviderOperations in ops between beginTransaction and commit. The queue is
 * flushed as one batch whenever it reaches commitSize. commit returns newKeys, the ids of inserted
 * rows in insert order. Folders are linked by title through two maps filled from the provider: one
 * turns a folder name into a parent id on write, the other turns a parent id back into a name on
 * read. The list form of add skips the queue and applies its own batch at once.
 */
package com.gallavio.android.source.pim.bookmark;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.dao.configration.DbUtil;
import com.gallavio.android.source.AbstractDataManager;
import com.gallavio.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Keeps the queued batch and the folder maps as instance state. beginTransaction must run before
 * add, update or delete, because it creates ops, newKeys and rawContactIdx.
 */
public class BookmarkManager extends AbstractDataManager<Bookmark> {

    public static final int VERSION = 14 ;
    public static final String BOOKMARK_AUTHORITY = "browser";
    public static final String BOOKMARK_AUTHORITY_2 = "com.android.browser";
    
    public static final String EQUALS = "=";
    
    /**
     * Cached authority, filled on the first getBookmarkAuthority call and shared by all instances
     * and by both column classes.
     */
    private static String bookmarkAUTHORITY = null;
    
    /**
     * Pending provider operations of the current batch; emptied after every commitSingleBatch,
     * whether it succeeds or fails.
     */
    protected ArrayList<ContentProviderOperation> ops;
    /**
     * Position in ops of the most recent insert; add also records it in rawContactIdx.
     */
    protected int lastAddBackReferenceId = 0;
    /**
     * Ids of inserted rows as strings, in insert order across every batch since beginTransaction;
     * an empty string marks an insert whose result carried no URI.
     */
    protected Vector newKeys = null;
    /**
     * Positions in ops of queued inserts only. Deletes and updates are not listed, so they add
     * nothing to newKeys. Positions count from the start of the current batch and are reset with
     * it.
     */
    protected ArrayList<Integer> rawContactIdx = null;

    
    /**
     * True until the first non-folder item reaches add. Nothing in this class sets it back to
     * true, so the folder flush and map reload happen once per instance.
     */
    private boolean flag = true;
    
    private static final int MAX_OPS_PER_BATCH = 499;
    private static final int COMMIT_THRESHOLD = 419;
    
    /**
     * Row id to title, used on read to turn a parent id into a folder name.
     */
    public HashMap<String,String>idandtitleHashMap=new HashMap<String,String>();
    /**
     * Title to row id, used on write to turn a folder name into a parent id; when two rows share a
     * title, the row read last wins.
     */
    public HashMap<String,String>titleandidHashMap=new HashMap<String,String>();
    
    /**
     * Queue length at which add, update and delete flush before queuing. It starts at 419, the
     * same value as COMMIT_THRESHOLD.
     */
    private int commitSize = 419;
    private int sleeptime = 0;
    DeviceInfoImpl deviceInfoImpl;
    /** Defined for tracing */
    private static final String TAG_LOG = "BookmarkManager";
    
    public BookmarkManager(Context context) {
        super(context);
        deviceInfoImpl = new DeviceInfoImpl(context);
    }
    
    public static String getBookmarkAuthority(){
        if(bookmarkAUTHORITY == null){
            // API 14 and up use com.android.browser and earlier releases use browser. The result
            // is cached, so the first call decides it for the rest of the process.
            if (Build.VERSION.SDK_INT >= 14) {
                bookmarkAUTHORITY = "com.android.browser";
            }
            else{
                bookmarkAUTHORITY = "browser";
            }
        }
        return bookmarkAUTHORITY;
    }
    
    @Override
    protected String getAuthority() {
        return getBookmarkAuthority();
    }
    
    @Override
    public String add(Bookmark item) throws IOException {

        if (Log.isLoggable(4)){
            Log.trace(TAG_LOG, "Bookmark");
        }

        // With the default size, once 419 operations are queued the next call commits them first,
        // so this check never lets a batch grow past 419.
        if (ops.size() >= getCommitSize()) {
            commitSingleBatch();
        }
        // Folders come first: once the first plain bookmark arrives, commit the folders
        // and reload the title/id maps so bookmarks can be linked to them
        if(item.getIsfolder() == 0 && flag){
    		commitSingleBatch();
    		refreshTitle();
    		// A folder added after this point is not reloaded into the maps, so bookmarks that
    		// name it get the default parent, or a null folderid in the older layout.
    		flag = false;
    	}

        // The insert uses the 4.0 column set at API 14 and up and the older set below; both URIs
        // use the same authority and path.
        if (Build.VERSION.SDK_INT >= 14) {
            ContentValues cv = createBookmark4ContentValues(item);
            ContentProviderOperation.Builder builder =  ContentProviderOperation.newInsert(Bookmarks_4.CONTENT_URI);
            builder.withValues(cv);
            ops.add(builder.build());
        }else{
            ContentValues cv = createBookmarkContentValues(item);
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Bookmarks.CONTENT_URI);
            builder.withValues(cv);
            ops.add(builder.build());
        }
        // Index of the insert just queued. For example, with 3 operations already queued this is
        // 3, and after the batch runs res[3] holds its URI.
        lastAddBackReferenceId = ops.size()-1;
        rawContactIdx.add(new Integer(lastAddBackReferenceId));
        // Returns null because the new id is known only after the batch runs; callers read it from
        // the vector returned by commit, in the same order as the inserts.
        return null;
    }
    
    @Override
    public void beginTransaction() {
        // Fresh containers; any operations queued but not yet committed are discarded.
        newKeys = new Vector();
        ops = new ArrayList<ContentProviderOperation>();
        rawContactIdx = new ArrayList<Integer>();
    };
    
    /**
     * Applies the queued operations as one provider batch and appends one key to newKeys for each
     * recorded insert, reading it from the result at the recorded position. An empty queue sends
     * nothing but still clears state. Any failure is rethrown as IOException after the queue is
     * cleared, so the failed operations are dropped, not retried on the next commit.
     */
    private void commitSingleBatch() throws IOException {
        long appBegin = 0;
        if (Log.isLoggable(2)) {
            Log.info(TAG_LOG, "commitSingleBatch " + ops.size());
            appBegin = System.currentTimeMillis();
        }

        try {
            if (ops.size() > 0) {
                // Results come back one per operation in queue order, which is what makes the
                // positions stored in rawContactIdx valid indexes into res.
                ContentProviderResult[] res = resolver.applyBatch(getBookmarkAuthority(), ops);
                for(int i = 0; i < rawContactIdx.size(); i++) {
                    int idx = rawContactIdx.get(i);
                    if (res[idx].uri == null) {
                        if (Log.isLoggable(2)) {
                            Log.info(TAG_LOG, "Cannot find uri for inserted item, will be marked as failed");
                        }
                        newKeys.addElement("");
                    } else {
                        // The id is the last path segment of the returned row URI; for example, a
                        // URI ending in /bookmarks/57 gives 57.
                        long id = ContentUris.parseId(res[idx].uri);
                        if (Log.isLoggable(4)) {
                            Log.trace(TAG_LOG, "The new contact has id: " + id);
                        }
                        newKeys.addElement(id + "");
                    }
                }
            }
        } catch (Exception e) {
            if (Log.isLoggable(2)) {
                Log.error(TAG_LOG, "Cannot commit to database", e);
            }
            throw new IOException("Cannot create bookmark in db");
        } finally {
            // Clearing here keeps the recorded positions in step with a new, empty queue even when
            // applyBatch throws.
            ops.clear();
            rawContactIdx.clear();
            
            if (Log.isLoggable(2)) {
                long appEnd = System.currentTimeMillis();
                Log.info(TAG_LOG, "commitSingleBatch cost " + (appEnd - appBegin));
            }
        }
    }
    
    /**
     * Inserts the whole list in one batch right away, apart from the queued transaction. The local
     * ops hides the field, so nothing queued is flushed and newKeys is untouched. Returns the new
     * row ids in list order, since result i belongs to operation i. The folder maps are not
     * refreshed, so a bookmark naming a folder inserted in the same list gets the default parent
     * or no folder id.
     */
    public ArrayList<Long> add(List<Bookmark> list) throws IOException {
        ArrayList<Long> arrayList = new ArrayList<Long>();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        
        int i = 0;
        if (Build.VERSION.SDK_INT >= 14) {
            for(i = 0; i < list.size(); i++) {
                ContentValues cv = createBookmark4ContentValues(list.get(i));
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Bookmarks_4.CONTENT_URI);
                builder.withValues(cv);
                ops.add(builder.build());
            }
            
            try {
                ContentProviderResult[] res = resolver.applyBatch(getAuthority(), ops);
                for(i = 0; i < list.size(); i++) {
                    long id = ContentUris.parseId(res[i].uri);
                    arrayList.add(id);
                }
            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot create bookmarks after 4.0 ", e);
                throw new IOException("Cannot create bookmarks after 4.0 in db");
            }finally{
                ops.clear();
            }
        }else{
            for(i = 0; i < list.size(); i++) {
                ContentValues cv = createBookmarkContentValues(list.get(i));
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Bookmarks.CONTENT_URI);
                builder.withValues(cv);
                ops.add(builder.build());
            }
            
            try {
                ContentProviderResult[] res = resolver.applyBatch(getBookmarkAuthority(), ops);
                for(i = 0; i < list.size(); i++) {
                    long id = ContentUris.parseId(res[i].uri);
                    arrayList.add(id);
                }
            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot create bookmarks before 4.0 ", e);
                throw new IOException("Cannot create bookmarks before 4.0 in db");
            }finally{
                ops.clear();
            }
        }
        return arrayList;
    }
    
    /**
     * Returns the ContentValues relative to the item's List specified.
     * @param item contains the data.
     * @return the ContentValues for the DB.
     */
    private ContentValues createBookmarkContentValues(Bookmark item) {
    	// Builds values for the pre-4.0 layout and fills gaps with defaults: a created time of 0
    	// becomes the current time, and a bookmark flag of -1 is written as 1.
    	ContentValues cv = new ContentValues();
        cv.put(Bookmarks.TAG_TITLE, item.getTitle());//title
        if (item.getUrl() != null) {
            String urlString = item.getUrl().trim();
            if (!(urlString.startsWith("http://") || urlString.startsWith("https://"))) {  
                cv.put(Bookmarks.TAG_URL, "http://" + urlString);
            } else {
                cv.put(Bookmarks.TAG_URL, urlString);
            }
        }
        cv.put(Bookmarks.TAG_VISITS,item.getVisits());//visits
        cv.put(Bookmarks.TAG_DATE, item.getDate());//date
        if(item.getCreated() != 0){
            cv.put(Bookmarks.TAG_CREATED, item.getCreated());//created date
        }else{
            cv.put(Bookmarks.TAG_CREATED, System.currentTimeMillis());
        }
        cv.put(Bookmarks.TAG_DESCRIPTION,item.getDescription());//description
        if(item.getBookmark() != -1){
        	cv.put(Bookmarks.TAG_BOOKMARK,item.getBookmark());//bookmark
    	}else{
        	cv.put(Bookmarks.TAG_BOOKMARK,"1");//bookmark-default 1
        }
        cv.put(Bookmarks.TAG_USER_ENTERED, item.getUserentered());//user_entered
        // In this layout folderid 0 marks the row as a folder, which loadBookmarkFields reads back
        // as isfolder 1. A plain bookmark gets the id of the loaded folder whose title equals its
        // folder name, or null when there is no such title.
        if(item.getIsfolder() == 1){
        	cv.put(Bookmarks.TAG_FOLDERID,"0");//isfolder = 1 folder = 0 
    	}else if(titleandidHashMap.get(item.getFolder())!=null){
    		cv.put(Bookmarks.TAG_FOLDERID, titleandidHashMap.get(item.getFolder()));//set the folder id
    	}else{
    		cv.putNull(Bookmarks.TAG_FOLDERID);//no folder id
    	}
        cv.put(Bookmarks.TAG_DRAGDROP, item.getDragdrop());//dragdrop
        cv.put(Bookmarks.TAG_NODELETE, item.getNodelete());//nodelete
        return cv;
    }
    
    /**
     * Builds values for the 4.0 layout with the same URL and created-time rules as the older one.
     * Rows are always written as not deleted, and modified is written only when it is nonzero.
     */
    private ContentValues createBookmark4ContentValues(Bookmark item){
        ContentValues cv = new ContentValues();      
        cv.put(Bookmarks_4.TAG_TITLE, item.getTitle());//title  
        if (item.getUrl() != null) {
            String urlString = item.getUrl().trim();
            if (!(urlString.startsWith("http://") || urlString.startsWith("https://"))) {  
                cv.put(Bookmarks_4.TAG_URL, "http://" + urlString);
            } else {
                cv.put(Bookmarks_4.TAG_URL, urlString);
            }
        }
        if(item.getCreated() != 0){
            cv.put(Bookmarks_4.TAG_CREATED, item.getCreated());//created date
        }else{
            cv.put(Bookmarks_4.TAG_CREATED, System.currentTimeMillis());
        }
        cv.put(Bookmarks_4.TAG_DELETED, "0");//deleted
        if(item.getModified() != 0){
            cv.put(Bookmarks_4.TAG_MODIFIED, item.getModified());//modified date
        }
        // Folders get folder=1 and no parent. A plain bookmark's parent is the id found by folder
        // title, or else 1, which loadBookmark4Fields treats as having no named folder.
        if(item.getIsfolder() == 1){
            cv.put(Bookmarks_4.TAG_FOLDER,"1");//isfolder  folder = 1
        }else{
            cv.put(Bookmarks_4.TAG_FOLDER,"0");//isfolder  folder = 0
            if(titleandidHashMap.get(item.getFolder())!=null){
                cv.put(Bookmarks_4.TAG_PARENT, titleandidHashMap.get(item.getFolder()));//set the folder id
            }else{
                cv.put(Bookmarks_4.TAG_PARENT, "1");//the default parent value is 1
            }
        }
        return cv;
        
    }

    @Override
    public void delete(String key) throws IOException {
        if (Log.isLoggable(4)){
            Log.trace(TAG_LOG, "Deleting contact: " + key);
        }
        if (ops.size() >= getCommitSize()) {
            commitSingleBatch();
        }

        long Id = -1;
        try {
            Id = Long.parseLong(key);
        } catch (Exception e) {
            Log.error(TAG_LOG, "Invalid item id " + key, e);
            throw new IOException("Invalid item id");
        }
        prepareHardDelete(Id);
    }
    /**
     * Targets the row through its id URI; for example, key 57 targets .../bookmarks/57. The delete
     * runs only when commit or a size check flushes the queue.
     */
    private void prepareHardDelete(long key) {
        if (Log.isLoggable(4)){
            Log.trace(TAG_LOG, "Preparing to hard delete bookmark: " + key);
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 14) {
            uri = Bookmarks_4.CONTENT_URI;
        }else{
            uri = Bookmarks.CONTENT_URI;
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContentUris.withAppendedId(uri, key));
        ops.add(builder.build());
    }
    
    @Override
    public void deleteAll() throws IOException {
        Enumeration keys = getAllKeys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            delete(key);
        }
    }
    
    @Override
    public boolean exists(String id) {
        boolean exists = false;
        
        StringBuffer whereClause = new StringBuffer();
        String [] selectionArgs = new String[] {id};
        whereClause.append(Bookmarks.TAG_ID).append(EQUALS).append("?");
        Cursor cur = null;
        if (Build.VERSION.SDK_INT >= 14) {
            cur = resolver.query(Bookmarks_4.CONTENT_URI, 
                    null, 
                    whereClause.toString(), 
                    selectionArgs,
                    null);
        }else{
            cur = resolver.query(Bookmarks.CONTENT_URI, 
                    null, 
                    whereClause.toString(), 
                    selectionArgs,
                    null);
        }
        if (cur != null){
            if (cur.getCount() > 0){
                exists = true;
            }
            cur.close();
        }
        return exists;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Enumeration getAllKeys() throws IOException {
        Cursor cur = getBookmarkCursor();
        try {
            int size = cur.getCount();
            Vector itemKeys = new Vector(size);
            if (!cur.moveToFirst()){
                return itemKeys.elements();
            }
            // The loop is bounded by the count taken before the first move, and each row's id is
            // stored as a decimal string.
            for (int i = 0 ; i < size; i++) {
                int id = cur.getInt(0);
                Log.trace(TAG_LOG, "Found item with key: " + id);
                itemKeys.addElement(id + "");
                cur.moveToNext();
            }
            return itemKeys.elements();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items keys: ", e);
            throw new IOException("Cannot get all items keys");
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
    }
    
    @Override
    public Bookmark load(String id) throws IOException {
        Bookmark bookmark = new Bookmark();
        bookmark.setId(id);
        StringBuffer whereClause = new StringBuffer();
        String [] selectionArgs = new String[] {id};
        whereClause.append(Bookmarks.TAG_ID).append(EQUALS).append("?");
        Cursor cur = null;
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                try {
                    cur = resolver.query(Bookmarks_4.CONTENT_URI,
                            null,
                            whereClause.toString(),
                            selectionArgs,
                            null);
                    // A null cursor or an empty result is treated as not found.
                    if(cur == null || !cur.moveToFirst()){
                        throw new IOException("Cannot find bookmark after 4.0" + id);
                    }
                    loadBookmark4Fields(cur,bookmark,id);
                } catch (Exception e) {
                    // Retry the query once when the provider reports an unstable count
                    if (e.getMessage().contains("unstableCount")) {
                        // The first cursor is closed before the retry so only one stays open; the
                        // finally block closes whichever one is current.
                        if (cur != null) {
                            cur.close();
                            cur = null;
                        }
                        cur = resolver.query(Bookmarks_4.CONTENT_URI,
                                null,
                                whereClause.toString(),
                                selectionArgs,
                                null);
                        if(cur == null || !cur.moveToFirst()){
                            throw new IOException("Exception Cannot find bookmark after 4.0" + id);
                        }
                        loadBookmark4Fields(cur,bookmark,id);
                    } else {
                        throw new IOException("Cannot find bookmark after 4.0" + id + "," + e.getMessage());
                    }
                }
            } finally {
                 if (cur != null) {
                     cur.close();
                 }
            }
           
        }else{
            // The same single-retry scheme, applied to the pre-4.0 layout and its loader.
            try {
                try {
                    cur = resolver.query(Bookmarks.CONTENT_URI,
                            null,
                            whereClause.toString(),
                            selectionArgs,
                            null);
                    if(cur == null || !cur.moveToFirst()){
                        throw new IOException("Cannot find bookmark " + id);
                    }

                    loadBookmarkFields(cur,bookmark,id);
                } catch (Exception e) {
                    // Retry the query once when the provider reports an unstable count
                    if (e.getMessage().contains("unstableCount")) {
                        if (cur != null) {
                            cur.close();
                            cur = null;
                        }
                        cur = resolver.query(Bookmarks.CONTENT_URI,
                                null,
                                whereClause.toString(),
                                selectionArgs,
                                null);
                        if(cur == null || !cur.moveToFirst()){
                            throw new IOException("Cannot find bookmark " + id);
                        }
                        loadBookmarkFields(cur,bookmark,id);
                    } else {
                        throw new IOException("Cannot find bookmark " + id + "," + e.getMessage());
                    }
                }
            } finally {
                 if (cur != null) {
                    cur.close();
                 }
            }
        }
        return bookmark;
    }

    /**
     * Copies id, title, URL, folder state and created time from the current row; a null or empty
     * title or URL becomes an empty string. Parent ids become folder names only through
     * idandtitleHashMap, so folder names stay unset unless getTitlebyId or refreshTitle has run on
     * this instance.
     */
    private void loadBookmark4Fields(Cursor cur,Bookmark bookmark,String id){
        String Id = cur.getString(cur.getColumnIndex(Bookmarks_4.TAG_ID));
        bookmark.setId(Id);
        String title = cur.getString(cur.getColumnIndex(Bookmarks_4.TAG_TITLE));
        if(!TextUtils.isEmpty(title)){
            bookmark.setTitle(title);
        }else{
            bookmark.setTitle("");
        }
        String url = cur.getString(cur.getColumnIndex(Bookmarks_4.TAG_URL));
        if(!TextUtils.isEmpty(url)){
            bookmark.setUrl(url);
        }else{
            bookmark.setUrl("");
        }
        String folderIdString = cur.getString(cur.getColumnIndex(Bookmarks_4.TAG_FOLDER));
        int folderId = 0;
        if(folderIdString!=null){
            // folder 1 marks a folder. Otherwise parent 1 is the default root written by
            // createBookmark4ContentValues and gives no folder name; a parent of "12" becomes the
            // title of row 12 if that row was loaded into the map.
            folderId = Integer.valueOf(folderIdString);
            if(folderId == 1){
                bookmark.setIsfolder(1);
            }else{
                bookmark.setIsfolder(0);
                String parentString = cur.getString(cur.getColumnIndex(Bookmarks_4.TAG_PARENT));
                int parent = 0;
                parent = Integer.valueOf(parentString);
                if (parent != 1 &&  idandtitleHashMap.get(parentString)!=null){
                    bookmark.setFolder(idandtitleHashMap.get(parentString));
                }
            }
        }
        long created = cur.getLong(cur.getColumnIndex(Bookmarks_4.TAG_CREATED));
        bookmark.setCreated(created);
        
    }
    
    
    /**
     * Reads the pre-4.0 layout, where folderid 0 means the row is a folder and any other value is
     * its parent folder's id. Everything after title and URL sits in one try block. At the first
     * failing column the error is logged, the remaining fields are not set, and no exception
     * reaches load.
     */
    private void loadBookmarkFields(Cursor cur,Bookmark bookmark,String id){
        String Id = cur.getString(cur.getColumnIndex(Bookmarks.TAG_ID));
        bookmark.setId(Id);
        String title = cur.getString(cur.getColumnIndex(Bookmarks.TAG_TITLE));
        if(!TextUtils.isEmpty(title)){
            bookmark.setTitle(title);
        }else{
            bookmark.setTitle("");
        }
        String url = cur.getString(cur.getColumnIndex(Bookmarks.TAG_URL));
        if(!TextUtils.isEmpty(url)){
            bookmark.setUrl(url);
        }else{
            bookmark.setUrl("");
        }
        try {
            String folderIdString = cur.getString(cur.getColumnIndex(Bookmarks.TAG_FOLDERID));
            int folderId = 0;
            if(folderIdString!=null){
                folderId = Integer.valueOf(folderIdString);
                if(folderId == 0){
                    bookmark.setIsfolder(1);
                }else{
                    bookmark.setIsfolder(0);
                    if (idandtitleHashMap.get(folderIdString)!=null){
                        bookmark.setFolder(idandtitleHashMap.get(folderIdString));
                    }
                }
            }
            long created = cur.getLong(cur.getColumnIndex(Bookmarks.TAG_CREATED));
            bookmark.setCreated(created);
            int visits = cur.getInt(cur.getColumnIndex(Bookmarks.TAG_VISITS));
            bookmark.setVisits(visits);
            String date = cur.getString(cur.getColumnIndex(Bookmarks.TAG_DATE));
            bookmark.setDate(date);
            String description = cur.getString(cur.getColumnIndex(Bookmarks.TAG_DESCRIPTION));
            bookmark.setDescription(description);
            String tag_bookmark = cur.getString(cur.getColumnIndex(Bookmarks.TAG_BOOKMARK));
            // A null or empty bookmark column reads as 0.
            if(TextUtils.isEmpty(tag_bookmark)){
                bookmark.setBookmark(0);
            }else{
                bookmark.setBookmark(Integer.valueOf(tag_bookmark));
            }
            String userEntered = cur.getString(cur.getColumnIndex(Bookmarks.TAG_USER_ENTERED));
            bookmark.setUserentered(userEntered);
            long dragdrop = cur.getLong(cur.getColumnIndex(Bookmarks.TAG_DRAGDROP));
            bookmark.setDragdrop(dragdrop);
            int nodelete = cur.getInt(cur.getColumnIndex(Bookmarks.TAG_NODELETE));
            bookmark.setNodelete(nodelete);
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get bookmark: ", e);
        }
    }
    
    @Override
    public int getAllCount() throws IOException {
        int size = 0;
        Cursor cur = null;
        StringBuffer whereClause = new StringBuffer();
        try{
            if(Build.VERSION.SDK_INT >= 14){
                whereClause.append("(").append(Bookmarks_4.TAG_DELETED).append(" = '0'");
                whereClause.append(")");
                whereClause.append(" AND (");
                whereClause.append(Bookmarks_4.TAG_TITLE).append(" !=  'Bookmarks')");
                whereClause.append(" AND (");
                whereClause.append(Bookmarks_4.TAG_ACCOUNT_NAME).append(" is  null)");
                cur = resolver.query(Bookmarks_4.CONTENT_URI, 
                        null, 
                        whereClause.toString(), 
                        null,
                        null);
            }else{
                whereClause.append("(").append(Bookmarks.TAG_BOOKMARK).append(" != '0'")
                .append(" or ").append(Bookmarks.TAG_BOOKMARK).append(" is null)");
                cur = resolver.query(Bookmarks.CONTENT_URI, 
                        null, 
                        whereClause.toString(), 
                        null,
                        null);
            }
            if (cur != null &&cur.moveToFirst()) {
                size = cur.getCount();
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items count: ", e);
            throw new IOException("Cannot get all items count");
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return size;
    }
    
    @Override
    public void update(String id, Bookmark item) throws IOException  {
        Log.trace(TAG_LOG, "Updating bookmark: " + id);
        if(!exists(id)){
            add(item);
            Log.info(TAG_LOG, "Tried to update a non existing bookmark. Creating a new one ");
        }else{
            if (ops.size() >= getCommitSize()) {
                commitSingleBatch();
            }
            Uri resultUri = null;
            item.setId(id);
            if (Build.VERSION.SDK_INT >= 14) {
                ContentValues cv = createBookmark4ContentValues(item);
                resultUri = ContentUris.withAppendedId(Bookmarks_4.CONTENT_URI,Long.parseLong(item.getId()));
                ContentProviderOperation.Builder builder =  ContentProviderOperation.newUpdate(resultUri);
                builder.withValues(cv);
                ops.add(builder.build());
            }else{
                ContentValues cv = createBookmarkContentValues(item);
                resultUri = ContentUris.withAppendedId(Bookmarks.CONTENT_URI,Long.parseLong(item.getId()));
                ContentProviderOperation.Builder builder =  ContentProviderOperation.newUpdate(resultUri);
                builder.withValues(cv);
                ops.add(builder.build());
        
            }
         } 
    }
    
    /**
     * Adds every row's id and title from getBookmarkCursor to both maps without clearing them
     * first; refreshTitle does the clearing. Errors are logged and can leave the maps partly
     * filled. Columns are read by the older layout's names, which match the 4.0 names _id and
     * title.
     */
    public void getTitlebyId() throws IOException {
        Cursor cur = null;
        try {
            cur = getBookmarkCursor();
            if(cur !=null&&cur.moveToFirst()){
                do{
                    String Id = cur.getString(cur.getColumnIndex(Bookmarks.TAG_ID));
                    String title = cur.getString(cur.getColumnIndex(Bookmarks.TAG_TITLE));
                    idandtitleHashMap.put(Id,title);
                    titleandidHashMap.put(title, Id);
                }while(cur.moveToNext());
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "getTitlebyId() :", e);
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
    }
    
    /**
     * Returns the provider's cursor, which the caller must close. On 4.0 rows are sorted by folder
     * DESC, so folders (folder=1) come first. In the older layout with DbUtil.isExtendFOLDERID
     * they are sorted by folderid ASC, so folders (folderid 0) come first. Otherwise only id,
     * title and URL are read, with no sort order.
     */
    protected Cursor getBookmarkCursor(){
        StringBuffer whereClause = new StringBuffer();
        String[] cols = null;
        String sortOrder = null;
        Cursor snapshot = null;
        if (Build.VERSION.SDK_INT >= 14) {
            cols = new String[]{Bookmarks_4.TAG_ID,Bookmarks_4.TAG_TITLE,Bookmarks_4.TAG_URL
                    ,Bookmarks_4.TAG_FOLDER,Bookmarks_4.TAG_PARENT};
            whereClause.append("(").append(Bookmarks_4.TAG_DELETED).append(" = '0'");
            whereClause.append(") ");
            whereClause.append(" AND (");
            whereClause.append(Bookmarks_4.TAG_TITLE).append(" !=  'Bookmarks')");
            whereClause.append(" AND (");
            whereClause.append(Bookmarks_4.TAG_ACCOUNT_NAME).append(" is  null)");
            sortOrder = Bookmarks_4.TAG_FOLDER + " DESC";
            snapshot = resolver.query(Bookmarks_4.CONTENT_URI, 
                    cols, 
                    whereClause.toString(), 
                    null, sortOrder);
        }else{
            if(DbUtil.isExtendFOLDERID(context)) {
                cols = new String[]{Bookmarks.TAG_ID,Bookmarks.TAG_TITLE,Bookmarks.TAG_URL,Bookmarks.TAG_FOLDERID};
                whereClause.append("(").append(Bookmarks.TAG_BOOKMARK).append(" != '0'")
                          .append(" or ").append(Bookmarks.TAG_BOOKMARK).append(" is null)");//NULL
                sortOrder = Bookmarks.TAG_FOLDERID + " " + "ASC";
                snapshot = resolver.query(Bookmarks.CONTENT_URI, 
                        cols, 
                        whereClause.toString(), 
                        null, sortOrder);
            } else {
                cols = new String[]{Bookmarks.TAG_ID,Bookmarks.TAG_TITLE,Bookmarks.TAG_URL};
                whereClause.append("(").append(Bookmarks.TAG_BOOKMARK).append(" != '0'")
                          .append(" or ").append(Bookmarks.TAG_BOOKMARK).append(" is null)");
                snapshot = resolver.query(Bookmarks.CONTENT_URI, 
                        cols, 
                        whereClause.toString(), 
                        null, sortOrder);
            }
        }
        return snapshot;
    }
    
    @Override
    public Vector commit() throws IOException {
        commitSingleBatch();
        return newKeys;
    }
    
    /**
     * Clearing before the reload drops titles of rows deleted since the last load. getTitlebyId
     * logs its own errors, so a failed reload leaves the maps empty or partly filled.
     */
    void refreshTitle(){
    	idandtitleHashMap.clear();
    	titleandidHashMap.clear();
    	try {
			getTitlebyId();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * This class defines the bookmarks table columns.
     */
    public static final class Bookmarks {
        
        /**
         * Built when the class is first used, from getBookmarkAuthority, so it follows the SDK
         * level and equals Bookmarks_4.CONTENT_URI.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + getBookmarkAuthority() + "/" + "bookmarks");
        // Public columns
        public static final String TAG_ID            = "_id";
        public static final String TAG_TITLE         = "title";
        public static final String TAG_URL           = "url";
        public static final String TAG_VISITS        = "visits";
        public static final String TAG_DATE          = "date";
        public static final String TAG_CREATED       = "created";
        public static final String TAG_DESCRIPTION   = "description";
        public static final String TAG_BOOKMARK      = "bookmark";
        public static final String TAG_USER_ENTERED  = "user_entered";
        public static final String TAG_FAVICON       = "favicon";
        public static final String TAG_THUMBNAIL     = "thumbnail";
        public static final String TAG_TOUCH_ICON    = "touch_icon";
        /**
         * 0 marks a folder; any other value is the parent folder's id, as written by
         * createBookmarkContentValues.
         */
        public static final String TAG_FOLDERID      = "folderid";
        public static final String TAG_DRAGDROP      = "dragdrop";
        public static final String TAG_NODELETE      = "nodelete";
    }
    
    /**
     * This class defines the bookmarks table columns.
     */
    public static final class Bookmarks_4 {
        
        /**
         * Same authority and path as Bookmarks.CONTENT_URI; only the column set differs.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + getBookmarkAuthority() + "/" + "bookmarks");
        // Public columns
        public static final String TAG_ID              = "_id";
        public static final String TAG_TITLE           = "title";
        public static final String TAG_URL             = "url";
        /**
         * 1 for a folder, 0 for a bookmark.
         */
        public static final String TAG_FOLDER         = "folder";
        /**
         * Id of the containing folder; 1 is written when no folder title matches.
         */
        public static final String TAG_PARENT         = "parent";
        public static final String TAG_CREATED         = "created";
        public static final String TAG_MODIFIED        = "modified";
        public static final String TAG_DELETED        = "deleted";
        public static final String TAG_ACCOUNT_NAME   = "account_name";
    }
    
    public int getCommitSize() {
        return commitSize;
    }

    /**
     * A size of zero or less makes every add, update and delete flush first, and an empty queue
     * commits nothing. A very large size leaves flushing to commit and to the one-time folder
     * switch in add.
     */
    public void setCommitSize(int commitSize) {
        this.commitSize = commitSize;
    }
    
    public int getSleepTime() {
        return sleeptime;
    }

    public void setSleepTime(int sleeptime) {
        this.sleeptime = sleeptime;
    }
}
