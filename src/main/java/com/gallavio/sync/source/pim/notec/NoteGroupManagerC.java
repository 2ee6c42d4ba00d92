/*
 * Reads and writes note groups as rows of a content provider table, turning cursor rows into
 * NoteGroupC objects and NoteGroupC objects into ContentValues. Every resolver call goes to
 * NOTE_GROUP_URI, and single rows are picked by a bound _id selection. Two public flags switch
 * column use. isMemoGroup picks is_system_flag over flag, makes add insert system groups too and
 * drops the flag filter in getAllKeys. isHasSecrityFlag turns on reading and writing of
 * securityflag. Both flags are read on each call, so they take effect only for calls made after
 * they are set.
 */
package com.gallavio.sync.source.pim.notec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.gallavio.sync.AbstractDataManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class NoteGroupManagerC extends AbstractDataManager<NoteGroupC> {
    private static final String TAG_LOG = "NoteGroupManagerC";
    public static final String AUTHORITY = "com.zenlalio.android.memo.provider";
    public static final String EQUALS = "=";
    /**
     * Public and not final, so a caller can point every query, insert, update and delete of this
     * class at another table.
     */
    public Uri NOTE_GROUP_URI = NotesGroupC.CONTENT_URI ;

    public boolean isMemoGroup = false;

    public boolean isHasSecrityFlag = false;

    public NoteGroupManagerC(Context context) {
    	super(context);
    }



    protected String getAuthority() {
        return null;
    }

    /**
     * The key must be the bare numeric _id. setId parses it before the query, so a non-numeric key
     * throws NumberFormatException, and a key with no row throws IOException.
     */
    public NoteGroupC load(String key) throws IOException {
        NoteGroupC group = new NoteGroupC();
        group.setId(key);
        StringBuffer sb = new StringBuffer();
        sb.append(NotesGroupC.ID).append(EQUALS).append("?");
        Cursor cursor = resolver.query(NOTE_GROUP_URI, null, sb.toString(), new String[] { key }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                loadNotesGroupFields(cursor, group);
            } else {
                throw new IOException("Cannot find notegroup " + key);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return group;
    }

    private void loadNotesGroupFields(Cursor cursor, NoteGroupC group) {
    	  // A null or empty name leaves the default "" in place.
    	  String str = cursor.getString(cursor.getColumnIndex(NotesGroupC.NAME)) ;
        if(!TextUtils.isEmpty(str))
           group.setGroupName(str);

        if(isMemoGroup)
           group.setIsSystem(cursor.getInt(cursor.getColumnIndex(NotesGroupC.IS_SYSTEM_FLAG)));
        else
           group.setIsSystem(cursor.getInt(cursor.getColumnIndex(NotesGroupC.FLAG)));

        // The security column is read only when isHasSecrityFlag is set; an empty value keeps the
        // default "0".
        if(isHasSecrityFlag){
           str =cursor.getString(cursor.getColumnIndex(NotesGroupC.SECURITY_FLAG));
           if(!TextUtils.isEmpty(str))
              group.setIsSecurity(str);
        }

        group.setSort(cursor.getInt(cursor.getColumnIndex(NotesGroupC.SORT)));
    }

    /**
     * Returns the new row's id, taken from the last path segment of the Uri the provider hands
     * back, so a Uri ending in "/12" yields "12". A null Uri throws IOException. For a non-memo
     * system group no row is written, so a sort of 3 comes back as "3".
     */
    public String add(NoteGroupC note) throws IOException {
    	ContentValues cv;

        Uri noteUri;
        long id = -1L;
        String result;

        if(isMemoGroup){
           // memo
           cv = createNotesGroupContentValues(note);
           noteUri = resolver.insert(NOTE_GROUP_URI, cv);
           if (noteUri == null) {
        	   Log.error(TAG_LOG, "Cannot insert notegroup");
        	   throw new IOException("Cannot insert notegroup");
           }else{
               id = Long.parseLong(noteUri.getLastPathSegment());
               result = id + "";
           }
        }else{
            //note
	    	if(note.getIsSystem()!=1){
	            cv = createNotesGroupContentValues(note);
	            noteUri = resolver.insert(NOTE_GROUP_URI, cv);
	            if (noteUri == null) {
	            	 Log.error(TAG_LOG, "Cannot insert notegroup");
	            	 throw new IOException("Cannot insert notegroup");
	            } else {
		           id = Long.parseLong(noteUri.getLastPathSegment());
		           result = id + "";
	            }
	    	}else{
	    		// system groups are not inserted; their sort value is used as key
	    		result = note.getSort()+"";
	    	}
        }

        return result;
       }


    /**
     * Writes the name and system flag into whichever column the mode selects. It always stores 0
     * for sort and temp1 rather than the group's own sort, plus 0 for securityflag when that
     * column exists.
     */
    private ContentValues createNotesGroupContentValues(NoteGroupC note) throws IOException {
         ContentValues values = new ContentValues();
         values.put(NotesGroupC.NAME, note.getGroupName());
         if(isMemoGroup)
           values.put(NotesGroupC.IS_SYSTEM_FLAG, note.getIsSystem());
        else
           values.put(NotesGroupC.FLAG, note.getIsSystem());

        if(isHasSecrityFlag)
           values.put(NotesGroupC.SECURITY_FLAG,0);

        values.put(NotesGroupC.SORT,0);
        values.put(NotesGroupC.TEMP1,0);
        return values;
    }

    /**
     * When no row has this key the group is inserted instead, and the id that add returns is
     * dropped, so the caller does not get the new key. In non-memo mode a system group then writes
     * nothing.
     */
    public void update(String key, NoteGroupC note) throws IOException {
    	ContentValues cv;
        Log.trace(TAG_LOG, "Updating notegroup: " + key);
        if (!exists(key)) {
            add(note);
            Log.info(TAG_LOG,
                    "Tried to update a non existing notegroup. Creating a new one ");
        } else {
            // Uses the same builder as add, so an update also resets sort and temp1 to 0, and
            // securityflag to 0 when present.
            cv = createNotesGroupContentValues(note);
            StringBuffer sb = new StringBuffer();
            sb.append(NotesGroupC.ID).append(EQUALS).append("?");
            resolver.update(NOTE_GROUP_URI, cv, sb.toString(),
                    new String[] { key });
        }
    }

    public void delete(String key) throws IOException {
        StringBuffer sb = new StringBuffer();
        sb.append(NotesGroupC.ID).append(EQUALS).append("?");
        // Only a negative count throws; deleting a key with no row returns 0 and passes silently.
        if (resolver.delete(NOTE_GROUP_URI, sb.toString(), new String[] { key }) < 0) {
        	 Log.error(TAG_LOG, "Cannot delete notegroup");
        	  throw new IOException("delete notegroup exception");
        }
    }



    public void deleteAll() throws IOException {
    }

    /**
     * Counts every row, without the flag filter that getAllKeys applies in non-memo mode, so the
     * two can differ. Any exception, including a runtime one from the provider, becomes
     * IOException.
     */
    public int getAllCount() throws IOException {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = resolver.query(NOTE_GROUP_URI, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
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

    // returns whether a group with the given id exists
    public boolean exists(String id) {
        Cursor c = null;
        boolean res = false;
        StringBuffer sb = new StringBuffer();
        sb.append(NotesGroupC.ID).append(EQUALS).append("?");
        // A null cursor counts as not found.
        c = resolver.query(NOTE_GROUP_URI, null, sb.toString(), new String[] { id }, null);
        if (c != null) {
            res = (c.getCount() > 0);
            c.close();
        }
        return res;
    }

   public Vector commit() throws IOException {
       return null;
   }

   /**
    * In non-memo mode only rows whose flag equals '0' are listed; in memo mode the selection stays
    * an empty string. A null cursor makes the method return null, while an empty result gives an
    * empty Enumeration.
    */
   public Enumeration getAllKeys() throws IOException {
	   Enumeration enumSet = null;

       Vector elements = null;
       final String[] PROJECTION = new String[] { NotesGroupC.ID };
        StringBuffer sb = new StringBuffer();
       if(!isMemoGroup)
       sb.append(NotesGroupC.FLAG).append(EQUALS).append("'0'");


       Cursor cursor = resolver.query(NOTE_GROUP_URI,
               PROJECTION, sb.toString(), null, null);

       try {
           if (cursor != null) {
               int itemsNumber = cursor.getCount();
               elements = new Vector(itemsNumber);
               if (cursor.moveToFirst()) {
                   // Walks exactly getCount rows from the first one, turning each _id into a key.
                   for (int i = 0; i < itemsNumber; i++) {
                       String columnID = cursor.getString(0);
                       String groupKey = makeNoteGroupKey(columnID);
                       Log.trace(TAG_LOG, "Found item with key: "
                               + groupKey);
                       elements.addElement(groupKey);
                       cursor.moveToNext();
                   }
               } else {
                   elements = new Vector();
               }
               enumSet = elements.elements();
           }
       } catch (Exception e) {
           Log.error(TAG_LOG, "Cannot get all items keys: ", e);
           throw new IOException("Cannot get all items keys");
       } finally {
           if (cursor != null) {
               cursor.close();
           }
       }
       return enumSet;
    }

   /**
    * Prefixes the row id, so "7" becomes "G-7".
    */
   public String makeNoteGroupKey(String key) {
       return "G-" + key;
   }


  /**
   * Column names used in selections and ContentValues; FLAG and IS_SYSTEM_FLAG are the
   * alternatives chosen by isMemoGroup.
   */
  public static final class NotesGroupC
    {
        public static final Uri CONTENT_URI = Uri.parse("content://com.zenlalio.android.memo.provider/notegroup");
        public static final Uri CONTENT_MEMO_URI = Uri.parse("content://com.zenlalio.android.memo.provider/note_group");
        public static final String ID = "_id";
        public static final String NAME = "name";

        public static final String FLAG = "flag";

        public static final String IS_SYSTEM_FLAG = "is_system_flag";

        public static final String SORT = "sort";

        public static final String SECURITY_FLAG = "securityflag";
        public static final String TEMP1 = "temp1";
        public static final String[] PROJECTION = new String[] { ID, NAME, FLAG, SORT};

    }


}
