/*
 * Reads and writes note groups through the content resolver at NOTE_GROUP_URI, matching single
 * rows by binding the key to "_id = ?". The public fields isMemoGroup and isHasSecrityFlag choose
 * the column layout: memo mode uses is_system_flag instead of flag, and the security column is
 * read or written only when its flag is set. Callers therefore set both fields, and NOTE_GROUP_URI
 * if needed, before calling any method. NotesGroup holds the URIs and column names. getAllKeys
 * returns keys prefixed with "G-", whereas load, exists, update and delete bind the key to _id
 * unchanged.
 */
package com.gallavio.android.source.pim.note;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.gallavio.android.source.AbstractDataManager;
import com.gallavio.util.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Android NotesGroup manager: provide a layer to access notes
 * group stored on the android platform.
 *
 */
public class NoteGroupManager extends AbstractDataManager<NoteGroup> {

	private static final String TAG_LOG = "NoteGroupManager";
	public static final String AUTHORITY = "com.zenlalio.android.memo.provider";
	public static final String EQUALS = "=";
	
	/**
	 * When true, rows use the is_system_flag column, add always inserts, and getAllKeys does not
	 * filter by flag.
	 */
	public boolean isMemoGroup = false;
	public boolean isHasSecrityFlag = false;
	
	/**
	 * Public and defaulting to CONTENT_URI; every query, insert, update and delete in this class
	 * goes to it.
	 */
	public Uri NOTE_GROUP_URI = NotesGroup.CONTENT_URI;
	
	public NoteGroupManager(Context context) {
		super(context);
	}

	@Override
	public void deleteAll() throws IOException {
	}

	public static final class NotesGroup {
		// Query helpers
        public static final String[] PROJECTION = {
        	"_id",
        	"name",
    		"flag",
    		"sort"
    	};
        
        public static final Uri CONTENT_URI = Uri.parse("content://com.zenlalio.android.memo.provider/notegroup");

        public static final Uri CONTENT_MEMO_URI = Uri.parse("content://com.zenlalio.android.memo.provider/note_group");
        
        public static final String ID = "_id";

    	public static final String NAME = "name";
    	
    	public static final String FLAG = "flag";
    	
    	public static final String IS_SYSTEM_FLAG = "is_system_flag";
    	
    	public static final String SORT = "sort";
    	
    	public static final String SECURITY_FLAG = "securityflag";
    	
    	public static final String TEMP1 = "temp1";
	}
	
	@Override
	protected String getAuthority() {
		return null;
	}

	@Override
	public NoteGroup load(String key) throws IOException {
		// setId parses the key before the query runs, so a non-numeric key throws
		// NumberFormatException instead of IOException.
		NoteGroup noteGroup = new NoteGroup();
		noteGroup.setId(key);
		StringBuffer whereClause = new StringBuffer();
		whereClause.append(NotesGroup.ID).append(EQUALS).append("?");
		Cursor cursor = resolver.query(NOTE_GROUP_URI, null, whereClause.toString(), new String[] { key }, null);
		try {
			// An empty result is reported as IOException; the cursor is still closed by the
			// finally block.
			if (cursor == null || !cursor.moveToFirst()) {
				throw new IOException("Cannot find notegroup " + key);
			}
			loadNotesGroupFields(cursor, noteGroup);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return noteGroup;
	}

	private void loadNotesGroupFields(Cursor cursor, NoteGroup noteGroup) {
		String name = cursor.getString(cursor.getColumnIndex(NotesGroup.NAME));
		// An empty name leaves the default "" in place.
		if (!TextUtils.isEmpty(name)) {
			noteGroup.setGroupName(name);
		}
		int flag;
		if(isMemoGroup){
			flag = cursor.getInt(cursor.getColumnIndex(NotesGroup.IS_SYSTEM_FLAG));
		}else{
			flag = cursor.getInt(cursor.getColumnIndex(NotesGroup.FLAG));
		}
		noteGroup.setIsSystem(flag);
		
		// Without this flag the security value keeps its default "0".
		if(isHasSecrityFlag){
			String security = cursor.getString(cursor.getColumnIndex(NotesGroup.SECURITY_FLAG));
			if (!TextUtils.isEmpty(security)) {
				noteGroup.setIsSecurity(security);
			}
		}
		
		int sort = cursor.getInt(cursor.getColumnIndex(NotesGroup.SORT));
		noteGroup.setSort(sort);
	}

	@Override
	public String add(NoteGroup item) throws IOException {
		String result = null;
		if(isMemoGroup){
			long id = -1;
			ContentValues cv = createNotesGroupContentValues(item);
			Uri taskUri = resolver.insert(NOTE_GROUP_URI, cv);
			if(taskUri == null){
				Log.error(TAG_LOG,"Cannot insert notegroup");
				throw new IOException("Cannot insert notegroup");
			}
			// The new row id is the last path segment of the returned URI, so ".../notegroup/15"
			// gives the key "15".
			id = Long.parseLong(taskUri.getLastPathSegment());
			result =  new StringBuilder(String.valueOf(id)).toString();
		}else{
			// system groups are not inserted; their sort value is used as key
			if(item.getIsSystem() == 1){
				result =  new StringBuilder(String.valueOf(item.getSort())).toString();
			}else{
				long id = -1;
				ContentValues cv = createNotesGroupContentValues(item);
				Uri taskUri = resolver.insert(NOTE_GROUP_URI, cv);
				if(taskUri == null){
					Log.error(TAG_LOG,"Cannot insert notegroup");
					throw new IOException("Cannot insert notegroup");
				}
				id = Long.parseLong(taskUri.getLastPathSegment());
				result =  new StringBuilder(String.valueOf(id)).toString();
			}
		}
		return result;
	}
	
	/**
	 * Only the name and system flag come from the item; the security flag, sort and temp1 are
	 * always written as 0, so an update also resets the stored sort to 0.
	 */
	private ContentValues createNotesGroupContentValues(NoteGroup noteGroup) throws IOException {
		ContentValues cv = new ContentValues();
		cv.put(NotesGroup.NAME, noteGroup.getGroupName());
		if(isMemoGroup){
			cv.put(NotesGroup.IS_SYSTEM_FLAG, noteGroup.getIsSystem());
		}else{
			cv.put(NotesGroup.FLAG, noteGroup.getIsSystem());
		}
		
		if(isHasSecrityFlag){
			cv.put(NotesGroup.SECURITY_FLAG, 0);
		}
		
		cv.put(NotesGroup.SORT, 0);
		cv.put(NotesGroup.TEMP1, 0);
		return cv;
	}
	
	@Override
	public void update(String key, NoteGroup item) throws IOException {
		Log.trace(TAG_LOG, "Updating notegroup: " + key);
		// For a missing row the item is inserted under a new id chosen by the provider, and the
		// key returned by add is not kept.
		if (!exists(key)) {
			add(item);
			Log.info(TAG_LOG, "Tried to update a non existing notegroup. Creating a new one ");
			return;
		}
		ContentValues cv = createNotesGroupContentValues(item);
		StringBuffer whereClause = new StringBuffer();
		whereClause.append(NotesGroup.ID).append(EQUALS).append("?");
		resolver.update(NOTE_GROUP_URI, cv, whereClause.toString(), new String[] { key });
	}

	@Override
	public void delete(String key) throws IOException {
		StringBuffer whereClause = new StringBuffer();
		whereClause.append(NotesGroup.ID).append(EQUALS).append("?");
		// Zero deleted rows is not an error; only a negative count throws.
		int cont = resolver.delete(NOTE_GROUP_URI, whereClause.toString(), new String[] { key });
		//delete n rows, n>=0, so return value is 0 is right
		if(cont < 0){
			Log.error(TAG_LOG,"Cannot delete notegroup");
			throw new IOException("delete notegroup exception");
		}
	}

	@Override
	public int getAllCount() throws IOException {
		Cursor cursor = null;
		int size = 0;
		try {
			cursor = resolver.query(NOTE_GROUP_URI, null, null, null, null);
			// The size stays 0 when the cursor is null or empty; any exception during the query is
			// rethrown as IOException.
			if ((cursor != null) && (cursor.moveToFirst())) {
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
		return size;
	}

	@Override
	public boolean exists(String itemKey) {
		boolean result = false;
		StringBuffer whereClause = new StringBuffer();
		whereClause.append(NotesGroup.ID).append(EQUALS).append("?");
		Cursor cur = resolver.query(NOTE_GROUP_URI, null, whereClause.toString(), new String[] { itemKey }, null);
		// A null cursor counts as not existing.
		if (cur != null) {
			if (cur.getCount() > 0) {
				result = true;
			}
			cur.close();
		}
		return result;
	}

	@Override
	public Enumeration getAllKeys() throws IOException {
		String[] cols = new String[] {
			NotesGroup.ID
		};
		Cursor cursor  = null;
		Enumeration enumKeys = null;
		StringBuffer whereClause = new StringBuffer();
		// Outside memo mode only rows whose flag is '0' are listed, that is, non-system groups; in
		// memo mode the where clause stays empty and every row is returned.
		if(!isMemoGroup){
			whereClause.append(NotesGroup.FLAG).append(EQUALS).append("'0'");
		}
		cursor = resolver.query(NOTE_GROUP_URI, cols,whereClause.toString(), null,null);
		if (cursor != null) {
			try {
				int noteNumber = cursor.getCount();
				Vector<String> itemKeys = new Vector<String>(noteNumber);
				if (!cursor.moveToFirst()) {
					enumKeys = itemKeys.elements();
				}else{
					for (int i = 0; i < noteNumber; i++) {
						// Column 0 is _id, the only column in the projection.
						String id = cursor.getString(0);
						String key = makeNoteGroupKey(id);
						Log.trace(TAG_LOG, "Found item with key: " + key);
						itemKeys.addElement(key);
						cursor.moveToNext();
					}
					enumKeys = itemKeys.elements();
				}
			} catch (Exception e) {
				Log.error(TAG_LOG, "Cannot get all items keys: ",e);
				throw new IOException("Cannot get all items keys");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if (cursor != null) {
			cursor.close();
		}
		// Stays null when the resolver returned no cursor.
		return enumKeys;
	}
	/**
	 * Prefixes the row id, so "7" becomes "G-7".
	 */
	public String makeNoteGroupKey(String luid) {
		return "G-"+luid;
	}

	@Override
	public Vector commit() throws IOException {
		return null;
	}

}
