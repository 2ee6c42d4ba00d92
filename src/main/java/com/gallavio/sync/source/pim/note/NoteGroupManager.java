/*
 * Stores note groups in the memo content provider through the resolver inherited from
 * AbstractDataManager: load, add, update, delete, count and key listing. Two public switches, set
 * by the caller, choose the schema. isMemoGroup selects the is_system_flag column instead of flag
 * and drops the flag filter when listing keys. isHasSecrityFlag adds the securityflag column.
 * Every provider call reads the public NOTE_GROUP_URI field at call time, so changing it redirects
 * later calls. getAllKeys returns ids with a "G-" prefix from makeNoteGroupKey.
 */
package com.gallavio.sync.source.pim.note;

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

public class NoteGroupManager extends AbstractDataManager<NoteGroup> {

    public static final String AUTHORITY = "com.zenlalio.android.memo.provider";
    public static final String EQUALS = "=";
    private static final String TAG_LOG = "NoteGroupManager";

    public static final class NotesGroup {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notegroup");
        public static final Uri CONTENT_MEMO_URI = Uri.parse("content://" + AUTHORITY
                + "/note_group");

        /**
         * NAME STRING The name of the notegroup
         * <p>
         * Type: TEXT
         * </p>
         */
        public static final String NAME = "name";

        /**
         * ID INTEGER The ID of the notegroup
         * <p>
         * Type: INT
         * </p>
         */
        public static final String ID = "_id";

        /**
         * FLAG INTEGER The system flag of the notegroup
         * <p>
         * Type: INT
         * </p>
         */
        public static final String FLAG = "flag";

        /**
         * IS_SYSTEM_FLAG INTEGER The system flag of the notegroup in the memo provider
         * <p>
         * Type: INT
         * </p>
         */

        public static final String IS_SYSTEM_FLAG = "is_system_flag";

        /**
         * sort INT
         * <p>
         * Type: INT
         * </p>
         */
        public static final String SORT = "sort";

        /**
         * security... INT
         * <p>
         * Type: INT
         * </p>
         */
        public static final String SECURITY_FLAG = "securityflag";

        /**
         * temp1 INT
         * <p>
         * Type: INT
         * </p>
         */
        public static final String TEMP1 = "temp1";

        public static final String[] PROJECTION = {
                ID, // 0
                NAME, // 1
                FLAG, // 2
                SORT
        // 3
        };

    }

    /**
     * When true, the table is treated as the memo schema: is_system_flag replaces flag, add always
     * inserts, and getAllKeys adds no flag condition.
     */
    public boolean isMemoGroup = false;
    /**
     * When true, loadNotesGroupFields reads securityflag and createNotesGroupContentValues writes
     * 0 to it.
     */
    public boolean isHasSecrityFlag = false;
    public Uri NOTE_GROUP_URI = NotesGroup.CONTENT_URI;

    public NoteGroupManager(Context context) {
        super(context);
    }

    @Override
    protected String getAuthority() {
        return null;
    }

    /**
     * Queries the row whose _id equals key, passing key as a bound ? argument, and copies its
     * columns into a new group. A null cursor or an empty result throws IOException. The cursor is
     * closed in finally on both paths.
     */
    @Override
    public NoteGroup load(String key) throws IOException {
        NoteGroup notegroup = new NoteGroup();
        // Runs before the query, so a key that is not a plain number throws NumberFormatException
        // before any lookup.
        notegroup.setId(key);
        Cursor c = null;
        StringBuffer whereStr = new StringBuffer();
        whereStr.append(NotesGroup.ID).append(EQUALS).append("?");
        c = resolver.query(NOTE_GROUP_URI, null, whereStr.toString(), new String[] { key }, null);
        try {
            if (c == null || !c.moveToFirst()) {
                throw new IOException("Cannot find notegroup " + key);
            }
            loadNotesGroupFields(c, notegroup);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return notegroup;
    }

    /**
     * The name and security flag replace the defaults only when non-empty; an empty name keeps "".
     * getColumnIndex returns -1 for a column the cursor lacks, so the two switches must match the
     * table's actual columns.
     */
    private void loadNotesGroupFields(Cursor c, NoteGroup notegroup) {
        String gropName = c.getString(c.getColumnIndex(NotesGroup.NAME));
        if (!TextUtils.isEmpty(gropName)) {
            notegroup.setGroupName(gropName);
        }
        // Reads the same system-flag column that createNotesGroupContentValues writes for the
        // current mode.
        int isSys = isMemoGroup ? c.getInt(c.getColumnIndex(NotesGroup.IS_SYSTEM_FLAG)) : c
                .getInt(c.getColumnIndex(NotesGroup.FLAG));
        notegroup.setIsSystem(isSys);
        if (isHasSecrityFlag) {
            String securityFlag = c.getString(c.getColumnIndex(NotesGroup.SECURITY_FLAG));
            if (!TextUtils.isEmpty(securityFlag)) {
                notegroup.setIsSecurity(securityFlag);
            }
        }
        notegroup.setSort(c.getInt(c.getColumnIndex(NotesGroup.SORT)));
    }

    /**
     * Returns the new row id, taken from the last segment of the inserted URI: ".../notegroup/7"
     * gives "7". Without isMemoGroup, a group with isSystem 1 is not inserted, and its sort value
     * is returned as the key instead. A null insert URI throws IOException.
     */
    @Override
    public String add(NoteGroup group) throws IOException {
        long insId = 0;
        if (isMemoGroup) {
            ContentValues values = createNotesGroupContentValues(group);
            Uri uri = resolver.insert(NOTE_GROUP_URI, values);
            if (uri == null) {
                Log.error(TAG_LOG, "Cannot insert notegroup");
                throw new IOException("Cannot insert notegroup");
            }
            // Long.parseLong throws NumberFormatException if the provider returns a URI whose last
            // segment is not numeric.
            insId = Long.parseLong(uri.getLastPathSegment());
        } else if (// 判断插入分组情况
        group.getIsSystem() == 1) {
            // 此时插入分组种类是系统分组和特殊分组。
            return "" + group.getSort();
        } else {
            ContentValues values = createNotesGroupContentValues(group);
            Uri uri = resolver.insert(NOTE_GROUP_URI, values);
            if (uri == null) {
                Log.error(TAG_LOG, "Cannot insert notegroup");
                throw new IOException("Cannot insert notegroup");
            }
            insId = Long.parseLong(uri.getLastPathSegment());
        }
        return insId + "";
    }

    /**
     * Only the name and the system flag come from the group. sort, temp1 and, when enabled,
     * securityflag are always written as 0, so update resets them as well.
     */
    private ContentValues createNotesGroupContentValues(NoteGroup group) throws IOException {
        ContentValues values = new ContentValues();
        values.put(NotesGroup.NAME, group.getGroupName());
        if (isMemoGroup) {
            values.put(NotesGroup.IS_SYSTEM_FLAG, group.getIsSystem());
        } else {
            values.put(NotesGroup.FLAG, group.getIsSystem());
        }
        if (isHasSecrityFlag) {
            values.put(NotesGroup.SECURITY_FLAG, 0);
        }
        values.put(NotesGroup.SORT, 0);
        values.put(NotesGroup.TEMP1, 0);
        return values;
    }

    /**
     * When no row has this _id, falls back to add. The row then gets a new id, the given key is
     * not kept, and the result of add is discarded. Otherwise the row is updated in place with
     * freshly built values.
     */
    @Override
    public void update(String key, NoteGroup group) throws IOException {
        Log.trace(TAG_LOG, "Updating notegroup: " + key);
        if (!exists(key)) {
            add(group);
            Log.info(TAG_LOG, "Tried to update a non existing notegroup. Creating a new one ");
            return;
        }
        ContentValues values = createNotesGroupContentValues(group);
        StringBuffer whereStr = new StringBuffer();
        whereStr.append(NotesGroup.ID).append(EQUALS).append("?");
        resolver.update(NOTE_GROUP_URI, values, whereStr.toString(), new String[] { key });
    }

    @Override
    public void delete(String key) throws IOException {
        StringBuffer whereStr = new StringBuffer();
        whereStr.append(NotesGroup.ID).append(EQUALS).append("?");
        // The resolver returns the number of rows deleted, so a missing key gives 0 and raises no
        // error; only a negative count throws.
        int count = resolver.delete(NOTE_GROUP_URI, whereStr.toString(),
                new String[] { String.valueOf(key) });
        if (count < 0) {
            Log.error(TAG_LOG, "Cannot delete notegroup");
            throw new IOException("delete notegroup exception");
        }
    }

    @Override
    public void deleteAll() throws IOException {
        // Nothing to do...
    }

    /**
     * Counts every row at NOTE_GROUP_URI with no flag filter. With isMemoGroup false, the count
     * can therefore exceed the number of keys getAllKeys returns. Any exception becomes
     * IOException; a null or empty cursor gives 0.
     */
    @Override
    public int getAllCount() throws IOException {
        Cursor allItemsCur = null;
        int allItemsCount = 0;
        try {
            allItemsCur = resolver.query(NOTE_GROUP_URI, null, null, null, null);
            if (allItemsCur != null && allItemsCur.moveToFirst()) {
                allItemsCount = allItemsCur.getCount();
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get all items count: ", e);
            throw new IOException("Cannot get all items count");
        } finally {
            if (allItemsCur != null) {
                allItemsCur.close();
            }
        }
        return allItemsCount;
    }

    @Override
    public Vector commit() throws IOException {
        // Nothing to do
        return null;
    }

    /**
     * Lists each _id as a "G-"-prefixed key. A null cursor makes this method return null instead
     * of an empty enumeration, and any exception while reading becomes IOException.
     */
    @Override
    public Enumeration getAllKeys() throws IOException {
        Cursor notesCur = null;
        Enumeration notesEnum = null;
        String[] mCols = new String[] {
            NotesGroup.ID
        };
        StringBuffer whereStr = new StringBuffer();
        // Without isMemoGroup, only rows with flag 0 are listed, which excludes groups whose flag
        // add treats as system (1).
        if (!isMemoGroup) {
            whereStr.append(NotesGroup.FLAG).append(EQUALS).append("'0'");
        }
        notesCur = resolver.query(NOTE_GROUP_URI, mCols, whereStr.toString(), null, null);
        if (notesCur != null) {
            try {
                int count = notesCur.getCount();
                Vector retItem = new Vector(count);
                if (notesCur.moveToFirst()) {
                    // Loops by the count taken up front and advances after each read. Column 0 is
                    // _id because mCols holds only that column.
                    for (int i = 0; i < count; ++i) {
                        String id = notesCur.getString(0);
                        String key = makeNoteGroupKey(id);
                        Log.trace(TAG_LOG, "Found item with key: " + key);
                        retItem.addElement(key);
                        notesCur.moveToNext();
                    }
                }
                notesEnum = retItem.elements();
            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot get all items keys: ", e);
                throw new IOException("Cannot get all items keys");
            } finally {
                if (notesCur != null) {
                    notesCur.close();
                }
            }
        } else if (notesCur != null) {
            notesCur.close();
        }
        return notesEnum;
    }

    /**
     * True when the _id query returns at least one row; a null cursor counts as not existing.
     * Unlike load, a missing row raises no exception.
     */
    @Override
    public boolean exists(String key) {
        boolean isExist = false;
        Cursor curs = null;
        StringBuffer whereStr = new StringBuffer();
        whereStr.append(NotesGroup.ID).append(EQUALS).append("?");
        curs = resolver.query(NOTE_GROUP_URI, null, whereStr.toString(),
                new String[] { String.valueOf(key) }, null);
        if (curs != null) {
            int count = curs.getCount();
            isExist = count > 0;
            curs.close();
        }
        return isExist;
    }

    /**
     * For example, id "12" gives "G-12".
     */
    public String makeNoteGroupKey(String id) {
        // Prefix the object ID to form the item key
        return "G-" + id;
    }
}
