/*
 * Reads and writes notes through a content provider, turning each row into a Note and back, and in
 * memo mode also keeps each note's highlight ranges and attached media rows and moves the attached
 * files to and from a server. setMemoNoteForshare sets the flags that decide which columns are
 * read and written, so it should run before loading or saving. getGroupNameAndId fills two group
 * caches: loading uses them to turn a group id into a folder name, and saving uses them to turn
 * the name back. Child rows are linked by the note's creation date, which saving writes into
 * note_id.
 */
package com.gallavio.android.source.pim.note;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrelor.android.pil.impl.DeviceInfoImpl;
import com.zalrelor.android.sync.http.HttpFileResponse;
import com.zalrelor.android.network.http.HttpFileTransport;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.sync.util.BitmapUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.dao.configration.DbUtil;
import com.zalrelor.android.sync.util.FileUtil;
import com.gallavio.android.source.AbstractDataManager;
import com.gallavio.client.source.AppSyncSource;
import com.gallavio.sync.SyncException;
import com.gallavio.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

public class NoteManager extends AbstractDataManager<Note> {

	private static final String TAG_LOG = "NoteManager";
	/**
	 * Shared file transport, created on demand by upload and download. uploadMemoFiles cancels and
	 * clears it when it finishes, while downloadMemoFile keeps it for the next file.
	 */
	private HttpFileTransport httpFile;
    public static final String AUTHORITY = "com.zenlalio.android.memo.provider";
    public static final String EQUALS = "=";
    /**
     * Group table URI, used both for the full group scan and for lookups by name.
     */
    public Uri NOTE_GROUP_URI= NoteGroupManager.NotesGroup.CONTENT_URI;
    /**
     * Written into each loaded Note through setType; setMemoNoteForshare sets it to 1 in memo mode
     * and 0 otherwise.
     */
    public int noteType=0;
    /**
     * When true, load, save, count and key listing include the memo columns, the highlight rows
     * and the media rows.
     */
    public boolean isNoteMemo=false;
    /**
     * When true, the location column is read on load and written on save.
     */
    public boolean isHasLocation=false;
    private Context mContext;
    public DeviceInfoImpl deviceInfoImpl;
    /**
     * Media table URI under AUTHORITY; the media queries in this class go through
     * MutimediaInfo.MUTIMEDIA_CONTENT_URI instead.
     */
    public static final Uri MUTIMEDIA_INFO_URI = Uri.parse("content://"
			+ AUTHORITY + "/mutimedia_info");
	/**
	 * Maximum length of a title taken from the content when the stored title is empty.
	 */
	public static final int TITLE_NUMBER = 20;
	/**
	 * Group id to name cache filled by getGroupNameAndId; loading turns an id that is missing here
	 * into an empty folder name.
	 */
	public HashMap <Integer,String>idandgroupHashMap= new HashMap<Integer,String>();
	/**
	 * Reverse cache used when saving; a name missing here is resolved by a provider query instead.
	 */
	public HashMap <String,Integer>groupandidHashMap= new HashMap<String,Integer>();
    /**
     * Leaves deviceInfoImpl null; only the single-argument constructor creates it.
     */
    public NoteManager(Context context, AppSyncSource appSource) {
        super(context);
        mContext=context;
    }
    
    public NoteManager(Context context) {
        super(context);
        mContext=context;
        deviceInfoImpl = new DeviceInfoImpl(context);
    }

    /**
     * Provider authority shared by the note URI and the media URI defined in this class.
     */
    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    /**
     * Loads the note whose row _id equals key, passing key as a bound selection argument. Throws
     * IOException when the query returns null or no row matches, and closes the cursor on every
     * path.
     */
    public Note load(String key) throws IOException {
    	
        Note note = new Note();
        note.setId(key);
        note.setType(noteType);
        
        StringBuffer whereClause = new StringBuffer();
        whereClause.append(Notes.ID).append(EQUALS).append("?");
        
        Cursor cursor = resolver.query(Notes.CONTENT_URI,
                null,whereClause.toString(),new String[]{key}, null);

        try {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new IOException("Cannot find note " + key);
            }

            loadNoteFields(cursor, note);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return note;
    }
    
    /**
     * Same as load but takes a numeric id, which is written straight into the selection string
     * instead of being bound.
     */
    public Note loadEx(long key) throws IOException {
    	
        Note note = new Note();
        note.setId(key);
        note.setType(noteType);
        
        StringBuffer whereClause = new StringBuffer();
        whereClause.append(Notes.ID).append(EQUALS).append(key);
        
        Cursor cursor = resolver.query(Notes.CONTENT_URI,
                null,whereClause.toString(),null, null);

        try {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new IOException("Cannot find note " + key);
            }

            loadNoteFieldsEx(cursor, note,key);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return note;
    }
    
    /**
     * Loads the basic fields (all other fields besides the fields whose content
     * is stored outside the database).
     */
    private void loadNoteFieldsEx(Cursor cursor, Note note, long key) {
        
    	// Copies the current cursor row into note with the same rules as loadNoteFields.
    	String string = cursor.getString(cursor.getColumnIndex(Notes.CONTENT));
        if (!TextUtils.isEmpty(string)) {
            note.setContent(string);
        }
        String title = cursor.getString(cursor.getColumnIndex(Notes.TITLE));
        if (!TextUtils.isEmpty(title)) {
            note.setTitle(title);
        } else {
        	if (string != null && string.length() > TITLE_NUMBER) {
    			title = string.substring(0, TITLE_NUMBER);
    			note.setTitle(title);
    		} else {
    			note.setTitle(string);
    		}
        }
        
        
        long createDate = cursor.getLong(cursor.getColumnIndex(Notes.CREATE_DATE));
        
        note.setCreatedate(createDate);
        long updatedate = cursor.getLong(cursor.getColumnIndex(Notes.UPDATE_DATE));
        note.setUpdatedate(updatedate);
        
        
        int secert=cursor.getInt(cursor.getColumnIndex(Notes.SECRET));
        note.setIsprivate(secert);
        
        string = cursor.getString(cursor.getColumnIndex(Notes.MARK));
        if(!TextUtils.isEmpty(string)){
        	note.setMark(string);
        }else{
        	note.setMark("0");
        }
        
        // Location is read only in location mode and kept only when it is not empty.
        if(isHasLocation==true){
        	String locInfo = cursor.getString(cursor.getColumnIndex(Notes.LOCATION));
        	if(!TextUtils.isEmpty(locInfo)){
        		note.setLocation(locInfo);
        	}
        }
        
        
        // Memo columns and child rows are read here exactly as in loadNoteFields.
        if(isNoteMemo){
        	int type = cursor.getInt(cursor.getColumnIndex(Notes.NOTE_TYPE));
        	note.setNoteType(type);
        	long alterdata = cursor.getLong(cursor.getColumnIndex(Notes.ALERT_DATE));
        	note.setAlterData(alterdata);
        	int altertype = cursor.getInt(cursor.getColumnIndex(Notes.ALERT_TYPE));
        	note.setAlterType(altertype);
        	string = cursor.getString(cursor.getColumnIndex(Notes.TITLE_SORTKEY));
        	if(!TextUtils.isEmpty(string)){
        		note.setTitleSortKey(string);
        	}else{
    			note.setTitleSortKey("");
    		}
        	long noteId = cursor.getLong(cursor.getColumnIndex(Notes.NOTE_ID));
        	note.setNoteId(noteId);
        	ArrayList<MarkSelect.MarkSelectData> markSelectData=null;
        	try {
				markSelectData = getMarkselectData(noteId);
			} catch (IOException e) {
				e.printStackTrace();
			}
        	note.setMarkselectData(markSelectData);
        	ArrayList<MutimediaInfo.MutimediaData> mutimediaData=null;
        	try {
				mutimediaData = getMutimediaData(noteId);
			} catch (IOException e) {
				e.printStackTrace();
			}
        	note.setMutiamediaInfoData(mutimediaData);
        }
        
        int groupId = cursor.getInt(cursor.getColumnIndex(Notes.GROUP_ID));
        String groupName = idandgroupHashMap.get(groupId);
        if(!TextUtils.isEmpty(groupName)){
             note.setFoldername(groupName);
        }else{
        	note.setFoldername("");
        }        
    }
    
	/**
	 * Copies the current cursor row into note. The caller must have moved the cursor onto a row
	 * and is the one that closes it.
	 */
	private void loadNoteFields(Cursor cursor, Note note) {

		// Content is set only when it is not empty, so an empty column leaves the Note's own
		// default.
		String string = cursor.getString(cursor.getColumnIndex(Notes.CONTENT));
		if (!TextUtils.isEmpty(string)) {
			note.setContent(string);
		}
		// An empty title falls back to the content. Content of 25 characters gives its first 20 as
		// the title, content of 8 characters is used whole, and null content leaves the title
		// null.
		String title = cursor.getString(cursor.getColumnIndex(Notes.TITLE));
		if (!TextUtils.isEmpty(title)) {
			note.setTitle(title);
		} else {
			if (string != null && string.length() > TITLE_NUMBER) {
				title = string.substring(0, TITLE_NUMBER);
				note.setTitle(title);
			} else {
				note.setTitle(string);
			}
		}
		long createDate = cursor.getLong(cursor
				.getColumnIndex(Notes.CREATE_DATE));
		note.setCreatedate(createDate);
		long updatedate = cursor.getLong(cursor
				.getColumnIndex(Notes.UPDATE_DATE));
		note.setUpdatedate(updatedate);
		int secert = cursor.getInt(cursor.getColumnIndex(Notes.SECRET));
		note.setIsprivate(secert);
		// An empty or null mark is loaded as "0".
		string = cursor.getString(cursor.getColumnIndex(Notes.MARK));
		if (!TextUtils.isEmpty(string)) {
			note.setMark(string);
		} else {
			note.setMark("0");
		}
		if (isHasLocation == true) {
			String locInfo = cursor.getString(cursor
					.getColumnIndex(Notes.LOCATION));
			if (!TextUtils.isEmpty(locInfo)) {
				note.setLocation(locInfo);
			}
		}
		// The note_id column holds the creation date the row was saved with. It is the key used to
		// fetch the highlight and media rows.
		if (isNoteMemo) {
			int type = cursor.getInt(cursor.getColumnIndex(Notes.NOTE_TYPE));
			note.setNoteType(type);
			long alterdata = cursor.getLong(cursor
					.getColumnIndex(Notes.ALERT_DATE));
			note.setAlterData(alterdata);
			int altertype = cursor.getInt(cursor
					.getColumnIndex(Notes.ALERT_TYPE));
			note.setAlterType(altertype);
			string = cursor.getString(cursor
					.getColumnIndex(Notes.TITLE_SORTKEY));
			if (!TextUtils.isEmpty(string)) {
				note.setTitleSortKey(string);
			} else {
				note.setTitleSortKey("");
			}
			long noteId = cursor
					.getLong(cursor.getColumnIndex(Notes.NOTE_ID));
			note.setNoteId(noteId);
			ArrayList<MarkSelect.MarkSelectData> markSelectData = null;
			// A failed child query is only printed, so the Note gets a null list instead of an
			// empty one.
			try {
				markSelectData = getMarkselectData(noteId);
			} catch (IOException e) {
				e.printStackTrace();
			}
			note.setMarkselectData(markSelectData);
			ArrayList<MutimediaInfo.MutimediaData> mutimediaData = null;
			try {
				mutimediaData = getMutimediaData(noteId);
			} catch (IOException e) {
				e.printStackTrace();
			}
			note.setMutiamediaInfoData(mutimediaData);
		}
		// The folder name comes from the cache filled by getGroupNameAndId. If that has not run,
		// every loaded note gets an empty folder name.
		int groupId = cursor.getInt(cursor.getColumnIndex(Notes.GROUP_ID));
        String groupName = idandgroupHashMap.get(groupId);
        if(!TextUtils.isEmpty(groupName)){
             note.setFoldername(groupName);
        }else{
        	note.setFoldername("");
        }

	}
    /**
     * Returns the highlight ranges whose note_id equals noteId, in provider order. An empty list
     * means there are none. Any query error becomes an IOException after the cursor is closed.
     */
    public ArrayList<MarkSelect.MarkSelectData> getMarkselectData(long noteId)throws IOException{
    	ArrayList<MarkSelect.MarkSelectData> markSelectData = new ArrayList<MarkSelect.MarkSelectData>();
    	Cursor cursor=null;
    	String where=null;
    	StringBuffer whereClause = new StringBuffer();
        whereClause.append("note_id").append(EQUALS).append(noteId);
        where = whereClause.toString(); 
    	try {
    		cursor=this.resolver.query(MarkSelect.MARK_SELECT_CONTENT_URI, new String[]{
                    "note_id",
                    "start",
                    "end",
                    "color",}
            , where, null, null);
            if (cursor != null&&cursor.moveToFirst()) {
                    do {
                    	int start=cursor.getInt(cursor.getColumnIndex("start"));
                    	int end=cursor.getInt(cursor.getColumnIndex("end"));
                    	int color=cursor.getInt(cursor.getColumnIndex("color"));
                    	MarkSelect.MarkSelectData markData = new MarkSelect.MarkSelectData();
                    	markData.start=start;
            			markData.end=end;
            			markData.color=color;
            			markSelectData.add(markData);
                    } while (cursor.moveToNext());
                }
    		} catch (Exception e) {
    			e.printStackTrace();
                throw new IOException("Cannot get notesgroup");
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

    	return markSelectData;
    	
    }
    
    /**
     * Returns the media rows for noteId with local path, position and type. fileUrl starts as an
     * empty string and is filled in later by uploadMemoFiles.
     */
    public ArrayList<MutimediaInfo.MutimediaData> getMutimediaData(long noteId)throws IOException{
    	ArrayList<MutimediaInfo.MutimediaData> mutimediaData = new ArrayList<MutimediaInfo.MutimediaData>();
    	Cursor cursor=null;
    	String where=null;
    	StringBuffer whereClause = new StringBuffer();
        whereClause.append("note_id").append(EQUALS).append(noteId);
        where = whereClause.toString(); 
    	try {
    		cursor=this.resolver.query(MutimediaInfo.MUTIMEDIA_CONTENT_URI, new String[]{
                    "note_id",
                    "position",
                    "type",
                    "path",}
            , where, null, null);
            if (cursor != null&&cursor.moveToFirst()) {
                    do {
                    	int postion=cursor.getInt(cursor.getColumnIndex("position"));
                    	int type =cursor.getInt(cursor.getColumnIndex("type"));
                    	String path=cursor.getString(cursor.getColumnIndex("path"));
                    	MutimediaInfo.MutimediaData markData = new MutimediaInfo.MutimediaData();
                    	markData.fileUrl="";
                    	markData.position=postion;
                    	markData.type=type;
                    	markData.filePath=path;
            			mutimediaData.add(markData);
                    } while (cursor.moveToNext());
                }
    		} catch (Exception e) {
    			e.printStackTrace();
                throw new IOException("Cannot get notesgroup");
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

    	return mutimediaData;
    	
    }
    
    /**
     * Scans every group row and puts both directions into the caches. Entries are added to
     * whatever the maps already hold. A query error becomes an IOException.
     */
    public void getGroupNameAndId  () throws IOException {
		Integer Id = 0;
		String groupName = "";
		Cursor cursor=null;
    	try {
    		cursor=this.resolver.query(NOTE_GROUP_URI, new String[]{
                    "_id",
                    "name",}
            , null, null,null);
            if (cursor != null&&cursor.moveToFirst()) {
                    do {
                    	Id=cursor.getInt(cursor.getColumnIndex("_id"));
                    	groupName =cursor.getString(cursor.getColumnIndex("name"));
                    	idandgroupHashMap.put(Id, groupName);
                    	groupandidHashMap.put(groupName, Id);
                    } while (cursor.moveToNext());
                }
    		} catch (Exception e) {
    			e.printStackTrace();
                throw new IOException("Cannot get notesgroup");
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
    	}
	
   

    /**
     * When no row has _id key, the note is inserted through add and the method returns. Otherwise
     * the row is updated and, in memo mode, its highlight and media rows are replaced.
     */
    public void update(String key, Note note) throws IOException {
        Log.trace(TAG_LOG, "Updating note: " + key);

        if (!exists(key)) {
            add(note);
            Log.info(TAG_LOG, "Tried to update a non existing note. Creating a new one ");
            return;

        }
        // The creation date links the child rows to the note, so it has to match the note_id value
        // that createNoteContentValues writes.
        long currentTime = note.getCreatedate(); 
        ContentValues cv = createNoteContentValues(note,currentTime);
        
        StringBuffer whereClause = new StringBuffer();
        whereClause.append(Notes.ID).append(EQUALS).append("?");
        resolver.update(Notes.CONTENT_URI, cv,
                whereClause.toString(), new String[]{key});
        if(isNoteMemo){
        	 // Old rows are deleted and the current ones inserted, so the stored highlights end up
        	 // matching the Note's list exactly; a null list leaves none.
        	 StringBuffer mark = new StringBuffer();
	         mark.append("note_id").append(EQUALS).append(currentTime);
	    	 resolver.delete(MarkSelect.MARK_SELECT_CONTENT_URI,
	    			 mark.toString(),
	                 null);
        	 ArrayList<MarkSelect.MarkSelectData> markSelectDatas =note.getMarkSelectData();
        	 if(markSelectDatas != null)
        	 {
		    	 for(int i =0; i<markSelectDatas.size(); i++){
		    		 ContentValues values = new ContentValues();
		    		 values.put("note_id", currentTime);
		    		 values.put("start", note.getMarkSelectData().get(i).start);
		    		 values.put("end", note.getMarkSelectData().get(i).end);
		    		 values.put("color", note.getMarkSelectData().get(i).color);
		    		 resolver.insert(MarkSelect.MARK_SELECT_CONTENT_URI,values);
		         }
        	 }
    	 
	    	 StringBuffer mutimediaWhereClause = new StringBuffer();
	    	 mutimediaWhereClause.append("note_id").append(EQUALS).append(currentTime);
			 resolver.delete(MutimediaInfo.MUTIMEDIA_CONTENT_URI,
					 mutimediaWhereClause.toString(),
					 null);
			 ArrayList<MutimediaInfo.MutimediaData> mutimediaDatas = note.getMutimediaInfoData();
			 for(int i = 0; mutimediaDatas != null && i < mutimediaDatas.size(); i++){
				 ContentValues values = new ContentValues();
				 values.put("note_id", currentTime);
				 values.put("position", note.getMutimediaInfoData().get(i).position);
				 values.put("path", note.getMutimediaInfoData().get(i).filePath);
				 // A media type of 0 is stored as 1; every other type is stored unchanged.
				 if(note.getMutimediaInfoData().get(i).type == 0){
					 values.put("type", 1);
				 }else {
					 values.put("type", note.getMutimediaInfoData().get(i).type);
				 }
				 resolver.insert(MutimediaInfo.MUTIMEDIA_CONTENT_URI,values);
			}
         }
    }

    
    
    /**
     * True when the provider returns at least one row whose _id equals key; a null cursor counts
     * as not found.
     */
    public boolean exists(String key) {
    	boolean result = false;
    	StringBuffer whereClause = new StringBuffer();
        whereClause.append(Notes.ID).append(EQUALS).append("?");
        Cursor cur = resolver.query(Notes.CONTENT_URI,null, whereClause.toString(), new String[]{key}, null);
		if (cur != null) {
			if (cur.getCount() > 0) {
				result = true;
			}
			cur.close();
		}
        return result;
    }


    public Vector commit() throws IOException {
        return null;
    }

    /**
     * Inserts the note and returns the new row id as a string, parsed from the last segment of the
     * returned URI. Throws IOException if the insert returns null.
     */
    public String add(Note note) throws IOException {
    	long currentTime = note.getCreatedate(); 
        ContentValues cv = createNoteContentValues(note,currentTime);
        
        Uri taskUri = resolver.insert(Notes.CONTENT_URI,cv);
        
        if (taskUri == null) {
            Log.error(TAG_LOG, "Cannot insert note");
            throw new IOException("Cannot insert note");
        }
        long id=Long.parseLong(taskUri.getLastPathSegment());
        if(isNoteMemo){
	         // Any child rows already linked to this creation date are cleared before the Note's
	         // own rows are inserted, so they are not kept alongside them.
	         StringBuffer mark = new StringBuffer();
	         mark.append("note_id").append(EQUALS).append(currentTime);
	    	 resolver.delete(MarkSelect.MARK_SELECT_CONTENT_URI,
	    			 mark.toString(),
	                 null);
	    	 ArrayList<MarkSelect.MarkSelectData> markSelectDatas =note.getMarkSelectData();
	    	 if(markSelectDatas != null)
	    	 {
	        	 for(int i =0; i<markSelectDatas.size(); i++){
		    		 ContentValues values = new ContentValues();
		    		 values.put("note_id", currentTime);
		    		 values.put("start", note.getMarkSelectData().get(i).start);
		    		 values.put("end", note.getMarkSelectData().get(i).end);
		    		 values.put("color", note.getMarkSelectData().get(i).color);
		    		 resolver.insert(MarkSelect.MARK_SELECT_CONTENT_URI,values);
		         }
	    	 }
	    	 StringBuffer mutimediaWhereClause = new StringBuffer();
	    	 mutimediaWhereClause.append("note_id").append(EQUALS).append(currentTime);
			 resolver.delete(MutimediaInfo.MUTIMEDIA_CONTENT_URI,
					 mutimediaWhereClause.toString(),
					 null);
			 ArrayList<MutimediaInfo.MutimediaData> mutimediaDatas = note.getMutimediaInfoData();
			 for(int i = 0; mutimediaDatas != null && i < mutimediaDatas.size(); i++){
				 ContentValues values = new ContentValues();
				 values.put("note_id", currentTime);
				 values.put("position", note.getMutimediaInfoData().get(i).position);
				 values.put("path", note.getMutimediaInfoData().get(i).filePath);
				 if(note.getMutimediaInfoData().get(i).type == 0){
					 values.put("type", 1);
				 }else {
					 values.put("type", note.getMutimediaInfoData().get(i).type);
				 }
				 resolver.insert(MutimediaInfo.MUTIMEDIA_CONTENT_URI,values);
			}
         }
        return id+"";
    }
    
	/**
	 * Builds the row values. It first runs downloadMemoFile, which fetches each attached file,
	 * points each path at its local copy and sets the thumbnail path used below. A failed download
	 * propagates out of this method as SyncException.
	 */
	private ContentValues createNoteContentValues(Note note,long currentTime) throws IOException {
		//downloadfile
		note.setMutiamediaInfoData(downloadMemoFile(note));
		ContentValues cv = new ContentValues();
    	String string = note.getContent();
		// Content is put only when it is not empty, so an update with empty content leaves the
		// stored content as it was.
		if (!TextUtils.isEmpty(string)) {
			cv.put(Notes.CONTENT,string);
		}
		cv.put(Notes.CREATE_DATE, note.getCreatedate());
		cv.put(Notes.MARK,note.getMark());
		cv.put(Notes.SECRET, note.getIsprivate());
		cv.put(Notes.TITLE, note.getTitle());
		cv.put(Notes.UPDATE_DATE, note.getUpdatedate());
		if(isHasLocation==true){
			cv.put(Notes.LOCATION, note.getLocation());
		}

		if (isNoteMemo) {
			// note_id gets the creation date passed in, the same value that links the highlight
			// and media rows.
			cv.put(Notes.NOTE_ID, currentTime);
			cv.put(Notes.NOTE_TYPE, note.getNoteType());
			cv.put(Notes.ALERT_DATE, note.getAlterData());
			cv.put(Notes.ALERT_TYPE, note.getAlterType());

			if (!TextUtils.isEmpty(note.getTitleSortKey()))
				cv.put(Notes.TITLE_SORTKEY, note.getTitleSortKey());
			// Thumbnail bytes are built from the miniature path chosen by downloadMemoFile.
			byte[] bimtap = BitmapUtil.getMemoShareThumbByte(mContext,note.getMiniaturePath());
			cv.put(Notes.MINIATURE, bimtap);
		}
		
		// The group id is resolved in this order: a cache hit first, then -1 for an empty or null
		// folder name, then a provider query by name, which also gives -1 when no group matches.
		if(groupandidHashMap.get(note.getFoldername()) != null){
			cv.put(Notes.GROUP_ID,groupandidHashMap.get(note.getFoldername()));
		}
		else if(TextUtils.isEmpty(note.getFoldername())){
			cv.put(Notes.GROUP_ID,"-1");
		}else {
			cv.put(Notes.GROUP_ID, getGroupIdByGroupName(note.getFoldername()));
		}
		return cv;
	}
    
    /**
     * Maps the note_id of every media row whose file path does not exist on disk to "1". The map
     * stays empty unless DbUtil reports memo type. A query error is logged, and whatever was
     * collected up to that point is returned.
     */
    public HashMap<String,String> getIeIllegalityNoteIdList(Context context){
		HashMap<String,String> feIllegalityIdlist = new HashMap<String,String>();
		if(DbUtil.isMemoType(context)){
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MutimediaInfo.MUTIMEDIA_CONTENT_URI,
					null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String illegalityId = cursor.getString(cursor
							.getColumnIndex("note_id"));
					String path = cursor.getString(cursor
							.getColumnIndex("path"));
					File filePath = new File(path);
					if (!filePath.exists()) {
						feIllegalityIdlist.put(illegalityId, "1");
					}
				} while (cursor.moveToNext());
		}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(TAG_LOG,"query note error the error is "+e.getMessage());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		}
		return feIllegalityIdlist;		
	}
    
    /**
     * Returns an open cursor over notes whose note_type is not '0' and whose note_id is above 0,
     * sorted by _id. getAllCount and getAllKeys read positions 0, 1 and 6, and the caller must
     * close the cursor.
     */
    public Cursor getLegallyNoteId(Context context){
    	
    	String[] PROJECTION = new String[] {
				// 0
				Notes.ID,
				// 1
				Notes.CREATE_DATE,
				// 2
				Notes.GROUP_ID,
				// 3
				Notes.UPDATE_DATE,
				// 4
				Notes.SECRET,
				// 5
				Notes.TITLE,
				// 6
				Notes.NOTE_ID,
		};
    	
    	StringBuffer whereClause = new StringBuffer();
    	whereClause.append("note_type" + " != " + "'0'" + " and note_id > 0");
		Cursor memoManagerCursor = context.getContentResolver().query(
				Notes.CONTENT_URI, PROJECTION,
				whereClause.toString(), null,
				Notes.ID  + " ASC");
		return memoManagerCursor;
	}
    
    /**
     * In memo mode, counts the rows from getLegallyNoteId minus those whose note_id is in the
     * missing-file map. Otherwise, counts every note row.
     */
    @Override
	public int getAllCount() throws IOException {
    	
		int size = 0;
		Cursor cursor = null;
		if (isNoteMemo) {
			cursor = getLegallyNoteId(mContext);
			HashMap<String,String> illegalityidlist = getIeIllegalityNoteIdList(mContext);
			try {
				int count = cursor.getCount();
				Vector<String> itemKeys = new Vector<String>(count);
				if (cursor.moveToFirst()) {
					// The loop runs count times and advances the cursor on both branches, so each
					// row is checked once. For example, 5 rows of which 2 have a missing file give
					// 3.
					for (int i = 0; i < count; i++) {

						String id = cursor.getString(0);
						long createDate = cursor.getLong(1);
						long memoid = cursor.getLong(6);
						if (illegalityidlist
								.containsKey(memoid + "")) {
							cursor.moveToNext();
						}else {
							String key = makeNoteKey(id, createDate);
							Log.trace(TAG_LOG, "Found item with key: " + key);
							itemKeys.addElement(key);
							// move to the next one
							cursor.moveToNext();
						}
					}
					size = itemKeys.size();
					return size;
				} else {
					return 0;
				}
			} catch (Exception e) {
				Log.error(TAG_LOG, "Cannot get all items keys: ", e);
				throw new IOException("Cannot get all items keys");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			try {
				// An empty selection string matches every row.
				StringBuffer whereClause = new StringBuffer();
				cursor = resolver.query(Notes.CONTENT_URI, null,
						whereClause.toString(), null, null);

				// A null or empty cursor leaves size at 0.
				if (cursor != null && cursor.moveToFirst()) {
					size = cursor.getCount();
				}
			} catch (Exception e) {
				Log.error(TAG_LOG, "Cannot get all items count: ", e);
				throw new IOException("Cannot get all items count");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return size;
	}
    
    /**
     * Uploads every media file of the note whose note_id is noteId and returns that note's media
     * list with each fileUrl filled from its response. The server id is read from the "userinfo"
     * preferences and sent as uid in the upload path.
     */
    public ArrayList<MutimediaInfo.MutimediaData> uploadMemoFiles(long noteid){
		ArrayList<MutimediaInfo.MutimediaData>list = new ArrayList<MutimediaInfo.MutimediaData>();
		UserInfoPreferences mPrefer = new UserInfoPreferences(mContext,
				"userinfo");
		String serverId = mPrefer.getString("serverId", "");
		String uri = "";
		String resultUrl = null;
		try {
			if(httpFile == null){
				httpFile = new HttpFileTransport();
			}
			httpFile.setPost(mContext,"/upload/note"+"?uid=" + serverId);
			list = getMutimediaData(noteid);
			for(int i= 0; i <list.size(); i++){
				MutimediaInfo.MutimediaData memoData= new MutimediaInfo.MutimediaData();
				uri = list.get(i).filePath; 
				memoData = list.get(i);
				// Each file is first tried at the current file address; the address is changed
				// only when the result code is 1221.
				HttpFileResponse hfb = httpFile.uploadFile(mContext, uri,
						CDataDefine.getInstance().getFileAddress(context));
				// on a connection error, switch the file address and retry up to two times
				if (hfb.retCode == 1221) {
					CDataDefine.getInstance().changeFileAddress();
					hfb = httpFile.uploadFile(mContext, uri,
							CDataDefine.getInstance().getFileAddress(context));
					if (!(hfb.retCode == 200)) {
						if (hfb.retCode == 1221) {
							CDataDefine.getInstance().changeFileAddress();
							hfb = httpFile
									.uploadFile(
											mContext,
											uri,
											CDataDefine.getInstance()
													.getFileAddress(context));
						}
					}
				}
				// Any result other than 200 after the retries throws SyncException. It is not
				// caught here, so the remaining files are skipped, though the finally block still
				// runs.
				if (hfb.retCode != 200) {
					Log.error(TAG_LOG,"upload photo path is: "+uri+"  the error the error is "+hfb.retCode);
					throw new SyncException(
							400,
							"Cannot upload photo content the ret is "
									+ hfb.retCode);
				}
				resultUrl = hfb.retData;
				memoData.fileUrl = getfileUrl(resultUrl);
				list.set(i, memoData);
			}
			return list;
		} catch (IOException e) {
			Log.error(TAG_LOG,
					"upload photo path is: " + uri + "  the error the error is "+ e.getMessage());
		} finally {
			// The transport is cancelled and cleared on every exit, so the next call builds a new
			// one.
			if (httpFile != null) {
				httpFile.cancel();
				httpFile = null;
			}
		}
		// Reached after an IOException and returns the list as far as it was updated.
		return list;

	}
    
    /**
     * Parses the response as a JSON array and returns the "url" of its first object. An empty
     * array or a parse error gives an empty string.
     */
    private String getfileUrl(String response){
    	String fileId = "";
		JSONArray jarray;
		try {
			jarray = new JSONArray(response.toString());
			if (jarray.length() > 0) {
				fileId = jarray.getJSONObject(0).getString("url");
			}
		} catch (JSONException e) {
            e.printStackTrace();
		}
		return fileId;
    }
    
    /**
     * Downloads every media file of note into a directory named by its creation date and rewrites
     * each filePath to the downloaded location. It also chooses the thumbnail item. Returns the
     * same list object, or null when the note has no list.
     */
    public ArrayList<MutimediaInfo.MutimediaData>downloadMemoFile(Note note){
		String fileUil = null;
		int index = 0;
		boolean foundOne = false;
		int outIndex = -1;
		ArrayList<MutimediaInfo.MutimediaData> list = note.getMutimediaInfoData();
		if (list != null) {
			// pick the item used for the thumbnail: type 0 first, then type 1, then type 3
			for (index = 0; index < list.size(); index++) {
				if(list.get(index).type == 0){
					foundOne = true;
					outIndex = index;
					break;
				}
			}
			if(!foundOne){
				for (index = 0; index < list.size(); index++) {
					if(list.get(index).type == 1){
						foundOne = true;
						outIndex = index;
						break;
					}
				}
			}
			if(!foundOne){
				for (index = 0; index < list.size(); index++) {
					if(list.get(index).type == 3){
						foundOne = true;
						outIndex = index;
						break;
					}
				}
			}
			// With creation date 5000, item 2 of type 2 goes to .../5000/5000_2.aac, and an item
			// of any other type gets a .png name.
			long currentTime = note.getCreatedate();
			if(list.size() > 0){
				// The no-media marker is created only when there is at least one file to fetch.
				FileUtil.createNomediaFile("/sdcard/coolpad/memo/" + currentTime + "/");
			}
			for(index = 0; index < list.size(); index++){
				fileUil = list.get(index).fileUrl;
				if (httpFile == null) {
					httpFile = new HttpFileTransport();
				}
				String fileDest = null;
				if(list.get(index).type == 2){
					fileDest = "/sdcard/coolpad/memo/" + currentTime + "/" +currentTime+"_"+index+ ".aac";
				}else {
					fileDest = "/sdcard/coolpad/memo/" + currentTime + "/" +currentTime+"_"+index+ ".png";
				}
				HttpFileResponse httpFileBean = httpFile
						.downloadMemoFile(context, fileDest, fileUil);
				int result = httpFileBean.retCode;
				// Any result other than 200 throws SyncException and stops at that item; earlier
				// items already point at their local paths.
				if (200 != result) {
					throw new SyncException(
							400,
							"Cannot down photo the result is "
									+ result+"\r\n the url is"+fileUil);
				}
				list.get(index).filePath = fileDest;
			}
			// The thumbnail path uses the .png name built for outIndex, which is where that item
			// of type 0, 1 or 3 was saved. When no item matched, the miniature path is left as it
			// was.
			if(outIndex != -1){
				String picture = "/sdcard/coolpad/memo/" + currentTime + "/" +currentTime+"_"+outIndex+ ".png";
				note.setMiniaturePath(picture);
			}
			return list;
		} else {
			return list;
		}
	}
    
    /**
     * Returns the _id of the group named groupname. If several rows match, the last one wins.
     * Returns -1 when none match or when the query throws.
     */
    public int getGroupIdByGroupName(String groupname){
    	int groupId = -1;
    	Cursor cursor = null;
    	StringBuffer whereClause = new StringBuffer();
    	whereClause.append("name").append(EQUALS).append("?");
    	try {
    		cursor = resolver.query(NOTE_GROUP_URI, new String[]{
                    "_id",
                    "name"}
            , whereClause.toString(), new String[]{groupname},
            null);
            if (cursor != null&&cursor.moveToFirst()) {
                    do {
                    	groupId = cursor.getInt(cursor.getColumnIndex("_id"));
                    } while (cursor.moveToNext());
                }
    		} catch (Exception e) {
    			e.printStackTrace();
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
	       return groupId;
    	}
    
    /**
     * Deletes the row whose _id equals key. Only a negative count raises IOException, so deleting
     * a key that does not exist returns without error.
     */
    public void delete(String key) throws IOException {
    	StringBuffer whereClause = new StringBuffer();
        whereClause.append(Notes.ID).append(EQUALS).append("?");		
		int count = resolver.delete(Notes.CONTENT_URI, whereClause.toString(), new String[]{key});
		if(count<0){
			Log.error(TAG_LOG, "Cannot delete note from" +key);
		       throw new IOException("delete note exception from "+key );
		}
    }


    public void deleteAll() throws IOException {
    } 
    
    /**
     * Lists sync keys as "N-<_id>-<create date>". In memo mode, only rows from getLegallyNoteId
     * whose note_id is not in the missing-file map are listed; otherwise every note row is listed.
     */
    public Enumeration getAllKeys() throws IOException {
    	Cursor cursor = null;
    	if (isNoteMemo) {
			cursor = getLegallyNoteId(mContext);
			HashMap<String,String> illegalityidlist = getIeIllegalityNoteIdList(mContext);
			try {
				int count = cursor.getCount();
				Vector<String> itemKeys = new Vector<String>(count);
				if (cursor.moveToFirst()) {
					for (int i = 0; i < count; i++) {

						String id = cursor.getString(0);
						long createDate = cursor.getLong(1);
						long memoid = cursor.getLong(6);
						if (illegalityidlist
								.containsKey(memoid + "")) {
							cursor.moveToNext();
						}else {
							String key = makeNoteKey(id, createDate);
							Log.trace(TAG_LOG, "Found item with key: " + key);
							itemKeys.addElement(key);
							// move to the next one
							cursor.moveToNext();
						}
					}
					return itemKeys.elements();
				} else {
					// return empty set...
					return itemKeys.elements();
				}
			} catch (Exception e) {
				Log.error(TAG_LOG, "Cannot get all items keys: ", e);
				throw new IOException("Cannot get all items keys");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			String[] PROJECTION = new String[] {
					// 0
					Notes.ID,
					// 1
					Notes.CREATE_DATE, };

			StringBuffer whereClause = new StringBuffer();
			cursor = resolver.query(Notes.CONTENT_URI,
					PROJECTION, whereClause.toString(), null, null);
			try {
				// The loop runs once per row and advances the cursor each time, so the keys come
				// out in provider order.
				int count = cursor.getCount();
				Vector<String> itemKeys = new Vector<String>(count);
				if (cursor.moveToFirst()) {
					for (int i = 0; i < count; i++) {

						// get the id
						String id = cursor.getString(0);
						// get the create date for this item
						long createDate = cursor.getLong(1);
						String key = makeNoteKey(id, createDate);

						// add the key with the create date
						Log.trace(TAG_LOG, "Found item with key: " + key);
						itemKeys.addElement(key);
						// move to the next one
						cursor.moveToNext();
					}

					return itemKeys.elements();
				} else {
					// return empty set...
					return itemKeys.elements();
				}

			} catch (Exception e) {
				Log.error(TAG_LOG, "Cannot get all items keys: ", e);
				throw new IOException("Cannot get all items keys");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

    }
     /**
      * Sets the mode flags from DbUtil: memo type gives noteType 1 with memo mode on, anything
      * else gives 0 with memo mode off. Location support is set separately. Call this before
      * loading or saving so the columns used match the provider.
      */
     public void setMemoNoteForshare(Context context){
    	if(DbUtil.isMemoType(context)){
    		noteType = 1;
    		isNoteMemo = true;
    	}else{
    		noteType = 0;
    		
    		isNoteMemo = false;
    	}
    	if(DbUtil.isHasLocationInMemo(context)){
    		isHasLocation=true;
    	}else {
			isHasLocation = false;
		}
    	   	
     }


    
   
    /**
     * An formatted string to associate the key to the create date.
     */
    public static String makeNoteKey(String key, long create) throws ParseException {
        // For example, key "12" with create 5000 gives "N-12-5000".
        return "N" + "-" + key + "-" + create;
    }
    
    /**
     * A formatted version string built from the group id, the update date,
     * the secret flag and the title.
     */
    public static String makeNoteVersion(String groupid, long updateDate, String secert, String title) throws ParseException {
    	// For example, group "3", update 5000, secret "0" and title "Hi" give "3-5000-0@\t$Hi";
    	// the tab and dollar sign mark where the title begins.
    	return groupid + "-" + updateDate + "-" + secert+"@\t$"+title;
    	
    }
    /**
     * Creates a note key from the item id (as a long) and the creation date where the
     * creation date is GMT milliseconds.
     */
    public static String makeNoteKey(long key, long create) throws ParseException {
        // Uses the decimal text of key, so key 12 with create 5000 also gives "N-12-5000".
        return makeNoteKey(Long.toString(key), create);
    }
    /**
     * Notes table
     */
    public static final class Notes {
        /**
         * Column names of the note table, shared by the read path and the write path.
         */
        public static final String ID = "_id";
        public static final String GROUP_ID = "group_id";
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String CREATE_DATE = "create_date";
        public static final String UPDATE_DATE = "update_date";
        public static final String SECRET = "secret";
        public static final String MARK = "mark";
        public static final String LOCATION = "location";
        /**
         * Holds the creation date used to link highlight and media rows to the note.
         */
        public static final String NOTE_ID="note_id";
        
        public final static String NOTE_TYPE="note_type";
        public final static String ALERT_DATE="alert_date";
		public final static String ALERT_TYPE="alert_type";
		public final static String TITLE_SORTKEY="title_sortKey";
        /**
         * Stores the thumbnail bytes written in memo mode.
         */
        public static final String MINIATURE="miniature";
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/note");

        /**
         * The default projection for this table
         */
        public static final String[] PROJECTION = { ID, GROUP_ID, TITLE, CONTENT, CREATE_DATE, UPDATE_DATE, SECRET, MARK };

    }
    
    /**
     * Cancels a running file transfer.
     */
    public void stopUpload() {
		// Cancels only a transport that is currently held; after uploadMemoFiles returns, the
		// field is null and this does nothing.
		if (httpFile != null) {
			httpFile.cancel();
		}
	}
}
