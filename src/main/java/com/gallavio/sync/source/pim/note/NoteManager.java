/*
 * Reads and writes notes held by a device content provider, turning each row into a Note and back,
 * and moves memo attachments to and from a remote file store through a lazily built CfsClient.
 * Callers first set the memo and location flags with setMemoNoteForshare and fill the group maps
 * with getGroupNameAndId; the load, add, update and key methods then read those fields to decide
 * which columns to touch and how to map folder names to group ids. In memo mode, mark-select
 * ranges and attachment rows live in separate tables keyed by the note's creation date, which is
 * also stored in the note row's NOTE_ID column. Writing a note first downloads its attachments to
 * local files, and syncing a note out uploads its local attachment files and collects their
 * download URLs. A shared isCancel flag, set by stopUpload, aborts the transfer loops between
 * files.
 */
package com.gallavio.sync.source.pim.note;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.BitmapUtil;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.common.utils.FileUtil;
import com.zalrelor.android.common.utils.PathUtil;
import com.zalrelor.android.dao.UserInfoPreferences;
import com.zalrelor.android.dao.configration.DbUtil;
import com.dalvanex.cfs.CfsClient;
import com.dalvanex.cfs.CfsUploadResult;
import com.dalvanex.cfs.exception.CfsException;
import com.dalvanex.cfs.exception.CfsHttpException;
import com.gallavio.sync.AbstractDataManager;
import com.gallavio.sync.SyncException;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class NoteManager extends AbstractDataManager<Note> {
    
    private static final String TAG_LOG = "NoteManager";
    private Context mContext;
    
    /**
     * Length of the title cut from the content when the title column is empty; a 25-character
     * content with no title gives a title of its first 20 characters.
     */
    public static final int TITLE_NUMBER = 20;
    public static final String AUTHORITY = "com.zenlalio.android.memo.provider";
    /**
     * Provider address for attachment rows, built from the same authority as the note table.
     */
    public static final Uri MUTIMEDIA_INFO_URI = Uri.parse("content://" + NoteManager.AUTHORITY
            + "/mutimedia_info");
    /**
     * Group table queried by getGroupNameAndId and getGroupIdByGroupName; it is an instance field,
     * so it can be replaced per manager.
     */
    public Uri NOTE_GROUP_URI = NoteGroupManager.NotesGroup.CONTENT_URI;

    /**
     * Copied into each Note by load and loadEx; setMemoNoteForshare sets it to 1 in memo mode and
     * 0 otherwise.
     */
    public int noteType = 0;
    /**
     * When true, load reads and add/update write the memo-only columns and the mark-select and
     * attachment child tables; getAllKeys and getAllCount also switch to the filtered memo query.
     */
    public boolean isNoteMemo = false;
    /**
     * When true, the location column is read and written; a provider without that column would
     * fail the query otherwise.
     */
    public boolean isHasLocation = false;
    // Group id to group name, and group name to group id
    public HashMap<Integer, String> idandgroupHashMap = new HashMap<Integer, String>();
    public HashMap<String, Integer> groupandidHashMap = new HashMap<String, Integer>();

    /**
     * Built on first use by uploadMemoFiles or downloadMemoFile and then shared by both, and by
     * stopUpload to cancel a transfer.
     */
    private CfsClient cfsClient = null;
    /**
     * isCancel starts false; both transfer methods reset it again on entry.
     */
    public NoteManager(Context context) {
        super(context);
        this.mContext = context;
        isCancel = false;
    }

    @Override
    protected String getAuthority() {
        return NoteManager.AUTHORITY;
    }

    /**
     * Loads a note from the native repository
     */
    @Override
    public Note load(String noteKey) throws IOException {

        Note note = new Note();
        note.setId(noteKey);
        note.setType(noteType);
 
        StringBuffer where = new StringBuffer();
        where.append(Notes.ID).append(EQUALS).append("?");

        Cursor cursor = resolver.query(Notes.CONTENT_URI, null, where.toString(),
                new String[] { noteKey }, null);

        try {
            if ((cursor != null) && cursor.moveToFirst()) {
                loadNoteFields(cursor, note);
            } else {
                throw new IOException("Cannot find note " + noteKey);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return note;
    }
    
    /**
     * Same lookup as load, but the numeric id is appended straight into the selection text instead
     * of being bound as an argument.
     */
    public Note loadEx(long noteId) throws IOException {

        Note note = new Note();
        note.setId(noteId);
        note.setType(noteType);
 
        StringBuffer where = new StringBuffer();
        where.append(Notes.ID).append(EQUALS).append(noteId);

        Cursor cursor = resolver.query(Notes.CONTENT_URI, null, where.toString(), null, null);

        try {
            if ((cursor != null) && cursor.moveToFirst()) {
                loadNoteFieldsEx(cursor, note, noteId);
            } else {
                throw new IOException("Cannot find note " + noteId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return note;
    }
    
    /**
     * Fills the note from the current cursor row. Memo fields are read only when isNoteMemo is
     * true, and the folder name only resolves when getGroupNameAndId has already filled
     * idandgroupHashMap; with an empty map every note gets an empty folder name.
     */
    private void loadNoteFieldsEx(Cursor cursor, Note note, long noteId) {
        // Set content
        String content = cursor.getString(cursor.getColumnIndex(Notes.CONTENT));
        if (!TextUtils.isEmpty(content)) {
            note.setContent(content);
        }
        // Set title
        String title = cursor.getString(cursor.getColumnIndex(Notes.TITLE));
        if (!TextUtils.isEmpty(title)) {
            note.setTitle(title);
        } else {
            // Title fallback: content over 20 characters is cut to its first 20, shorter content
            // is used whole, and null content gives an empty title.
            if (content != null && content.length() > TITLE_NUMBER) {
                note.setTitle(content.substring(0, TITLE_NUMBER));
            } else {
                note.setTitle(content != null ? content : "");
            }
        }
        // Set createdata
        note.setCreatedate(cursor.getLong(cursor
                .getColumnIndex(Notes.CREATE_DATE)));
        // Set updatedata
        note.setUpdatedate(cursor.getLong(cursor
                .getColumnIndex(Notes.UPDATE_DATE)));
        // Set private
        note.setIsprivate(cursor.getInt(cursor.getColumnIndex(Notes.SECRET)));
        // Set mark
        String mark = cursor.getString(cursor.getColumnIndex(Notes.MARK));
        // An empty or null mark is stored as "0" so the note always carries a mark value.
        if (!TextUtils.isEmpty(mark)) {
            note.setMark(mark);
        } else {
            note.setMark("0");
        }
        // Set location
        if (isHasLocation) {
            String location = cursor.getString(cursor
                    .getColumnIndex(Notes.LOCATION));
            if (!TextUtils.isEmpty(location)) {
                note.setLocation(location);
            }
        }

        // Set isMemo attribute
        if (isNoteMemo) {
            note.setNoteType(cursor.getInt(cursor
                    .getColumnIndex(Notes.NOTE_TYPE)));
            note.setAlterData(cursor.getLong(cursor
                    .getColumnIndex(Notes.ALERT_DATE)));
            note.setAlterType(cursor.getInt(cursor
                    .getColumnIndex(Notes.ALERT_TYPE)));

            String titleSortKey = cursor.getString(cursor
                    .getColumnIndex(Notes.TITLE_SORTKEY));
            if (!TextUtils.isEmpty(titleSortKey)) {
                note.setTitleSortKey(titleSortKey);
            } else {
                note.setTitleSortKey("");
            }
            // The child tables are keyed by this NOTE_ID value, which add and update set to the
            // creation date.
            long noteKey = cursor.getLong(cursor.getColumnIndex(Notes.NOTE_ID));
            note.setNoteId(noteKey);
            // Set markselect content
            ArrayList<MarkSelect.MarkSelectData> markselectData = null;
            // A failed child-table read is printed and leaves the list null, so the note still
            // loads without its ranges.
            try {
                markselectData = getMarkselectData(noteKey);
            } catch (IOException e) {
                e.printStackTrace();
            }
            note.setMarkselectData(markselectData);
            // Set photo sound video data
            ArrayList<MutimediaInfo.MutimediaData> data = null;
            try {
                data = getMutimediaData(noteKey);
            } catch (IOException e) {
                e.printStackTrace();
            }
            note.setMutiamediaInfoData(data);
        }

        // Group ids with no cached name, including -1 for ungrouped notes, map to an empty folder
        // name.
        int group_id = cursor.getInt(cursor.getColumnIndex(Notes.GROUP_ID));
        String groupName = idandgroupHashMap.get(group_id);
        if (!TextUtils.isEmpty(groupName)) {
            note.setFoldername(groupName);
        } else {
            note.setFoldername("");
        }

    }

    /**
     * Identical field mapping to loadNoteFieldsEx, used by load; a change to one mapping needs the
     * same change in the other.
     */
    private void loadNoteFields(Cursor cursor, Note note) {
        // Set content
        String content = cursor.getString(cursor.getColumnIndex(Notes.CONTENT));
        if (!TextUtils.isEmpty(content)) {
            note.setContent(content);
        }
        // Set title
        String title = cursor.getString(cursor.getColumnIndex(Notes.TITLE));
        if (!TextUtils.isEmpty(title)) {
            note.setTitle(title);
        } else {
            if (content != null && content.length() > TITLE_NUMBER) {
                note.setTitle(content.substring(0, TITLE_NUMBER));
            } else {
                note.setTitle(content != null ? content : "");
            }
        }
        // Set createdata
        note.setCreatedate(cursor.getLong(cursor
                .getColumnIndex(Notes.CREATE_DATE)));
        // Set updatedata
        note.setUpdatedate(cursor.getLong(cursor
                .getColumnIndex(Notes.UPDATE_DATE)));
        // Set private
        note.setIsprivate(cursor.getInt(cursor.getColumnIndex(Notes.SECRET)));
        // Set mark
        String mark = cursor.getString(cursor.getColumnIndex(Notes.MARK));
        if (!TextUtils.isEmpty(mark)) {
            note.setMark(mark);
        } else {
            note.setMark("0");
        }
        // Set location
        if (isHasLocation) {
            String location = cursor.getString(cursor
                    .getColumnIndex(Notes.LOCATION));
            if (!TextUtils.isEmpty(location)) {
                note.setLocation(location);
            }
        }

        // Set isMemo attribute
        if (isNoteMemo) {
            note.setNoteType(cursor.getInt(cursor
                    .getColumnIndex(Notes.NOTE_TYPE)));
            note.setAlterData(cursor.getLong(cursor
                    .getColumnIndex(Notes.ALERT_DATE)));
            note.setAlterType(cursor.getInt(cursor
                    .getColumnIndex(Notes.ALERT_TYPE)));

            String titleSortKey = cursor.getString(cursor
                    .getColumnIndex(Notes.TITLE_SORTKEY));
            if (!TextUtils.isEmpty(titleSortKey)) {
                note.setTitleSortKey(titleSortKey);
            } else {
                note.setTitleSortKey("");
            }
            long noteKey = cursor.getLong(cursor.getColumnIndex(Notes.NOTE_ID));
            note.setNoteId(noteKey);
            // Set markselect content
            ArrayList<MarkSelect.MarkSelectData> markselectData = null;
            try {
                markselectData = getMarkselectData(noteKey);
            } catch (IOException e) {
                e.printStackTrace();
            }
            note.setMarkselectData(markselectData);
            // Set photo sound video data
            ArrayList<MutimediaInfo.MutimediaData> data = null;
            try {
                data = getMutimediaData(noteKey);
            } catch (IOException e) {
                e.printStackTrace();
            }
            note.setMutiamediaInfoData(data);
        }

        int group_id = cursor.getInt(cursor.getColumnIndex(Notes.GROUP_ID));
        String groupName = idandgroupHashMap.get(group_id);
        if (!TextUtils.isEmpty(groupName)) {
            note.setFoldername(groupName);
        } else {
            note.setFoldername("");
        }

    }

    /**
     * The MarkSelectContent of the note
     * 
     * @param noteKey
     */
    public ArrayList<MarkSelect.MarkSelectData> getMarkselectData(long noteKey)
            throws IOException {
        // Each matching row becomes one start/end/color entry; a note with no ranges gives an
        // empty list, not null.
        ArrayList<MarkSelect.MarkSelectData> markselectList = new ArrayList<MarkSelect.MarkSelectData>();

        Cursor cursor = null;

        StringBuffer memoMarkSelectWhere = new StringBuffer();
        memoMarkSelectWhere.append("note_id").append(EQUALS)
                .append(noteKey);
        try {
            cursor = resolver.query(MarkSelect.MARK_SELECT_CONTENT_URI,
                    new String[] { "note_id", "start",
                            "end", "color" },
                    memoMarkSelectWhere.toString(), null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    do {
                        int start = cursor.getInt(cursor
                                .getColumnIndex("start"));
                        int end = cursor.getInt(cursor
                                .getColumnIndex("end"));
                        int color = cursor.getInt(cursor
                                .getColumnIndex("color"));
                        MarkSelect.MarkSelectData mark = new MarkSelect.MarkSelectData();
                        mark.start = start;
                        mark.end = end;
                        mark.color = color;

                        markselectList.add(mark);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any provider or cursor error is printed and rethrown as IOException, which
            // loadNoteFields catches and turns into a null list.
            throw new IOException("Cannot get notesgroup");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return markselectList;
    }

    /**
     * The MutimediaInfo of the note,return SD url
     * 
     * @param noteKey
     */
    public ArrayList<MutimediaInfo.MutimediaData> getMutimediaData(long noteKey)
            throws IOException {
        ArrayList<MutimediaInfo.MutimediaData> data = new ArrayList<MutimediaInfo.MutimediaData>();

        Cursor cursor = null;

        StringBuffer memoMutimediaWhere = new StringBuffer();
        memoMutimediaWhere.append("note_id").append(EQUALS)
                .append(noteKey);
        try {
            cursor = resolver.query(MutimediaInfo.MUTIMEDIA_CONTENT_URI,
                    new String[] { "note_id",
                            "position", "type",
                            "path" }, memoMutimediaWhere.toString(),
                    null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int position = cursor.getInt(cursor
                                .getColumnIndex("position"));
                        int type = cursor.getInt(cursor
                                .getColumnIndex("type"));
                        String path = cursor.getString(cursor
                                .getColumnIndex("path"));
                        // A null path here would throw from the File constructor, which the catch
                        // below turns into IOException.
                        File file = new File(path);
                        if (!file.exists() || !file.canRead()
                                || file.length() <= 0) {
                            // Inside a do-while, continue still evaluates cursor.moveToNext(), so
                            // a skipped row advances the cursor rather than looping forever.
                            continue;
                        }

                        MutimediaInfo.MutimediaData musData = new MutimediaInfo.MutimediaData();

                        musData.fileUrl = "";
                        musData.position = position;
                        musData.type = type;
                        musData.filePath = path;
                        data.add(musData);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException("Cannot get notesgroup");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Fills both group maps from every group row. The maps are never cleared here, so repeated
     * calls overwrite entries but keep stale ones, and when two groups share a name the later row
     * wins in the name-to-id map.
     */
    public void getGroupNameAndId() throws IOException {
        Cursor cursor = null;
        int groupId = 0;
        try {
            cursor = resolver.query(NOTE_GROUP_URI, new String[] {
                    "_id", "name" }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        groupId = cursor.getInt(cursor
                                .getColumnIndex("_id"));
                        String name = cursor.getString(cursor
                                .getColumnIndex("name"));
                        idandgroupHashMap.put(groupId, name);
                        groupandidHashMap.put(name, groupId);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException("Cannot get notesgroup");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void update(String noteKey, Note note) throws IOException {

        Log.trace(TAG_LOG, "Updating note: " + noteKey);

        // exists looks the key up as an _id, so noteKey must be the raw row id, not a key built by
        // makeNoteKey.
        if (!exists(noteKey)) {
            add(note);
            Log.info(TAG_LOG,
                    "Tried to update a non existing note. Creating a new one ");
        } else {
            // The creation date is the child-table key, so the note's create date must match the
            // one stored when it was added or its old ranges and attachments stay orphaned.
            long createDate = note.getCreatedate();
            ContentValues values = createNoteContentValues(note, createDate);
            StringBuffer where = new StringBuffer();
            where.append(Notes.ID).append(EQUALS).append("?");

            resolver.update(Notes.CONTENT_URI, values, where.toString(),
                    new String[] { noteKey });

            // update markselectData and MutimediaInfoData to DB
            if (isNoteMemo) {

                // update mark_select_content
                StringBuffer memoMarkSelectWhere = new StringBuffer();
                memoMarkSelectWhere.append("note_id").append(EQUALS)
                        .append(createDate);
                // Child rows are replaced wholesale: every old range for this key is deleted, then
                // each range in the note is inserted, so an empty or null list leaves the note
                // with none.
                resolver.delete(MarkSelect.MARK_SELECT_CONTENT_URI,
                        memoMarkSelectWhere.toString(), null);
                ArrayList<MarkSelect.MarkSelectData> selectLisk = note
                        .getMarkSelectData();
                for (int i = 0; selectLisk != null && i < selectLisk.size(); i++) {
                    ContentValues values1 = new ContentValues();
                    values1.put("note_id", createDate);
                    values1.put("start",
                            note.getMarkSelectData().get(i).start);
                    values1.put("end",
                            note.getMarkSelectData().get(i).end);
                    values1.put("color",
                            note.getMarkSelectData().get(i).color);
                    resolver.insert(MarkSelect.MARK_SELECT_CONTENT_URI, values1);
                }

                // update mutimedia
                StringBuffer memoMutimediaWhere = new StringBuffer();
                memoMutimediaWhere.append("note_id").append(EQUALS)
                        .append(createDate);
                resolver.delete(MutimediaInfo.MUTIMEDIA_CONTENT_URI,
                        memoMutimediaWhere.toString(), null);

                ArrayList<MutimediaInfo.MutimediaData> mutimedList = note
                        .getMutimediaInfoData();
                for (int i = 0; mutimedList != null && i < mutimedList.size(); i++) {
                    ContentValues values1 = new ContentValues();
                    values1.put("note_id", createDate);
                    values1.put("position", note
                            .getMutimediaInfoData().get(i).position);
                    values1.put("path", note
                            .getMutimediaInfoData().get(i).filePath);

                    // Attachment type 0 is stored as 1; for example a type 0 entry is written with
                    // type 1 while a type 2 entry keeps 2.
                    if (note.getMutimediaInfoData().get(i).type == 0) {
                        values1.put("type", 1);
                    } else {
                        values1.put("type", note
                                .getMutimediaInfoData().get(i).type);
                    }
                    resolver.insert(MutimediaInfo.MUTIMEDIA_CONTENT_URI,
                            values1);
                }
            }
        }
    }

    @Override
    public boolean exists(String noteKey) {

        boolean ret = false;

        StringBuffer where = new StringBuffer();
        where.append(Notes.ID).append(EQUALS).append("?");

        Cursor cursor = resolver.query(Notes.CONTENT_URI, null,
                where.toString(), new String[] { noteKey }, null);

        if (cursor != null) {
            ret = (cursor.getCount() > 0);
            cursor.close();
        }

        return ret;
    }

    @Override
    public Vector commit() throws IOException {
        return null;
    }

    @Override
    public String add(Note note) throws IOException {
        long createDate = note.getCreatedate();
        ContentValues values = createNoteContentValues(note, createDate);

        Uri newlyInserted = resolver.insert(Notes.CONTENT_URI, values);

        if (newlyInserted == null) {
            Log.error(TAG_LOG, "Cannot insert note");
            throw new IOException("Cannot insert note");
        }

        String ret = newlyInserted.getLastPathSegment();
        // A non-numeric last segment would throw NumberFormatException here, after the note row is
        // already inserted.
        long noteKey = Long.parseLong(ret);

        // insert isMemo attr data to DB
        if (isNoteMemo) {
            // to delete markselectData
            StringBuffer memoMarkSelectWhere = new StringBuffer();
            // Deleting first keeps a re-added note with the same creation date from gaining
            // duplicate child rows.
            memoMarkSelectWhere.append("note_id").append(EQUALS)
                    .append(createDate);
            resolver.delete(MarkSelect.MARK_SELECT_CONTENT_URI,
                    memoMarkSelectWhere.toString(), null);

            // Insert markselectData to DB
            ArrayList<MarkSelect.MarkSelectData> selectLisk = note
                    .getMarkSelectData();
            if (selectLisk != null) {
                for (int i = 0; i < selectLisk.size(); i++) {
                    ContentValues values1 = new ContentValues();
                    values1.put("note_id", createDate);
                    values1.put("start",
                            note.getMarkSelectData().get(i).start);
                    values1.put("end", note.getMarkSelectData()
                            .get(i).end);
                    values1.put("color",
                            note.getMarkSelectData().get(i).color);
                    resolver.insert(MarkSelect.MARK_SELECT_CONTENT_URI, values1);
                }
            }

            // to delete Mutimedia

            StringBuffer memoMutimediaWhere = new StringBuffer();
            memoMutimediaWhere.append("note_id").append(EQUALS)
                    .append(createDate);
            resolver.delete(MutimediaInfo.MUTIMEDIA_CONTENT_URI,
                    memoMutimediaWhere.toString(), null);
            // to add Mutimedia
            ArrayList<MutimediaInfo.MutimediaData> mutimedList = note
                    .getMutimediaInfoData();
            for (int i = 0; mutimedList != null && i < mutimedList.size(); i++) {
                ContentValues values1 = new ContentValues();
                values1.put("note_id", createDate);
                values1.put("position", note
                        .getMutimediaInfoData().get(i).position);
                values1.put("path", note.getMutimediaInfoData()
                        .get(i).filePath);

                if (note.getMutimediaInfoData().get(i).type == 0) {
                    values1.put("type", 1);
                } else {
                    values1.put("type", note
                            .getMutimediaInfoData().get(i).type);
                }

                resolver.insert(MutimediaInfo.MUTIMEDIA_CONTENT_URI, values1);
            }
        }
        return String.valueOf(noteKey);
    }

    /**
     * Downloads attachments before building the values, because the miniature path used below is
     * set by downloadMemoFile; a failed download throws and no row is written.
     */
    private ContentValues createNoteContentValues(Note note, long createdate)
            throws IOException {
        // download the attachments and point them to the local files
        note.setMutiamediaInfoData(downloadMemoFile(note));

        ContentValues values = new ContentValues();

        String content = note.getContent();
        if (!TextUtils.isEmpty(content)) {
            // Empty content is left out of the values, so an update keeps whatever content the row
            // already had.
            values.put(Notes.CONTENT, content);
        }
        values.put(Notes.CREATE_DATE, note.getCreatedate());
        values.put(Notes.MARK, note.getMark());
        values.put(Notes.SECRET, note.getIsprivate());
        values.put(Notes.TITLE, note.getTitle());
        values.put(Notes.UPDATE_DATE, note.getUpdatedate());

        if (isHasLocation) {
            values.put(Notes.LOCATION, note.getLocation());
        }
        if (isNoteMemo) {
            // The creation date doubles as the note's NOTE_ID, the key that links it to its child
            // rows.
            values.put(Notes.NOTE_ID, createdate);
            values.put(Notes.NOTE_TYPE, note.getNoteType());
            values.put(Notes.ALERT_DATE, note.getAlterData());
            values.put(Notes.ALERT_TYPE, note.getAlterType());
            if (!TextUtils.isEmpty(note.getTitleSortKey())) {
                values.put(Notes.TITLE_SORTKEY, note.getTitleSortKey());
            }
            values.put(Notes.MINIATURE, BitmapUtil.getMemoShareThumbByte(
                    this.mContext, note.getMiniaturePath()));
        }
        // Set group
        if (groupandidHashMap.get(note.getFoldername()) != null) {
            values.put(Notes.GROUP_ID,
                    groupandidHashMap.get(note.getFoldername()));
        } else if (TextUtils.isEmpty(note.getFoldername())) {
            values.put(Notes.GROUP_ID, "-1");
        } else {
            values.put(Notes.GROUP_ID, getGroupIdByGroupName(note.getFoldername()));
        }
        return values;
    }

    
    /**
     * Maps the note_id of every attachment row whose file is missing to "1"; outside memo mode, or
     * on a query error, the map is empty or partial rather than an exception.
     */
    public HashMap<String, String> getIeIllegalityNoteIdList(Context context){

    		HashMap<String, String> illegalityIdList = new HashMap<String, String>();
    	
	        if(DbUtil.isMemoType(context)){
	        	// Collect the note ids whose attachment file no longer exists
	        	Cursor cursor = null;
	        	try {
	        		
	        		cursor = context.getContentResolver().query(MutimediaInfo.MUTIMEDIA_CONTENT_URI, null, null, null,null);
	        		if (cursor != null ) {
	        			if(cursor.moveToFirst()){
	        						do {
	        							String noteId = cursor.getString(cursor
	        									.getColumnIndex("note_id"));
	        							String filePath = cursor.getString(cursor
	        									.getColumnIndex("path"));
	        							File file = new File(filePath);
	        							if(!file.exists()){
	        								illegalityIdList.put(noteId, "1");
	        							}
	        						} while (cursor.moveToNext());
	        			}
	        		}
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        		Log.error(TAG_LOG, "query note error the error is " + e.getMessage());
	        	} finally {
	        		if (cursor != null) {
	        			cursor.close();
	        		}
	        	}
	        }
	        return illegalityIdList;
    }
    
    /**
     * Returns an open cursor the caller must close. Its column order is relied on by position in
     * getAllKeys and getAllCount: 0 is _id, 1 is create date and 6 is NOTE_ID. Only rows with a
     * non-zero note type and a positive NOTE_ID are selected, ordered by _id.
     */
    public Cursor getLegallyNoteId(Context context) {
    	
    	String[] projection = {Notes.ID, Notes.CREATE_DATE, Notes.GROUP_ID,
    			Notes.UPDATE_DATE,Notes.SECRET,Notes.TITLE,Notes.NOTE_ID};
    	
    	StringBuffer noteWhere = new StringBuffer();
     
    	noteWhere.append(Notes.NOTE_TYPE + " != '0' and " + Notes.NOTE_ID + " > 0");
    	
        return  context.getContentResolver().query(Notes.CONTENT_URI, projection,
                noteWhere.toString(), null, Notes.ID + " ASC");
    }
    
    @Override
    public int getAllCount() throws IOException {
        int count = 0;
        
    	if(!isNoteMemo){
    		// An empty selection string matches every row.
    		StringBuffer noteWhere = new StringBuffer();
            
            Cursor notesCursor = null;
            try {
                notesCursor = resolver.query(Notes.CONTENT_URI, null, noteWhere.toString(),
                        null, null);

                if (notesCursor != null) {
                    // count is only taken when the cursor has a first row, so an empty table gives
                    // 0.
                    if (notesCursor.moveToFirst()) {
                        count = notesCursor.getCount();
                    }
                }

            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot get all items count: ", e);
                throw new IOException("Cannot get all items count");
            } finally {
                if (notesCursor != null) {
                    notesCursor.close();
                }
            }
            return count;
    	}else{
    		Cursor cursor = getLegallyNoteId(mContext);
    			  
    		try {
    			count = cursor.getCount();
    			Vector allNotes = new Vector(count);
    			if(cursor.moveToFirst()){
    				for (int i = 0; i < count; i++) {
    					String noteId = cursor.getString(0);
    					long timestamp = cursor.getLong(1);
    					cursor.getLong(6);
    					String key = makeNoteKey(noteId, timestamp);
    					Log.trace(TAG_LOG, "Found item with key: " + key);
    					allNotes.addElement(key);
    					cursor.moveToNext();
    				}
    				count = allNotes.size();
    			} else {
    				count = 0;
    			}
    		} catch (Exception e) {
    			Log.error(TAG_LOG, "Cannot get all items keys: ", e);
    			throw new IOException("Cannot get all items keys");
    		} finally {
    			if (cursor != null) {
    				cursor.close();
    			}
    		}
    		return count;
    	}
    }
    
    /**
     * Attempt count passed to the second upload call after the first call throws.
     */
    private final static int MAX_RETRY = 3;
    
    /**
     * Set by stopUpload and checked before each file transfer; both transfer methods clear it on
     * entry, so a stop requested before either method starts has no effect.
     */
    private boolean isCancel;
    /**
     * upload memo photo voice to cfs
     * @param noteKey
     * @return
     * @throws IOException
     * @throws CfsException
     */
    public ArrayList<MutimediaInfo.MutimediaData> uploadMemoFiles(long noteKey) throws CfsException, IOException
    {
        // Uploads each readable attachment of the note and returns the attachment list with
        // fileUrl set to the download URL. It throws SyncException 5 when cancelled and 500 when a
        // non-empty file yields no URL.
        ArrayList<MutimediaInfo.MutimediaData> fileList = new ArrayList<MutimediaInfo.MutimediaData>();
        isCancel = false;
        UserInfoPreferences pref = new UserInfoPreferences(this.mContext, "userinfo");
        String serverId = pref.getString("serverId", "");
        String sessionId = pref.getString("sessionId", "");
        
        // The client is created once with the server and session ids read at that moment, then
        // reused by later uploads and downloads. Its tag reads ZalreLor/<app version>(Android
        // <release>;<model>;<device id>;<fingerprint>).
        if (cfsClient == null) {
            StringBuffer sb = new StringBuffer();
            sb.append("ZalreLor/").append(ApkInfoUtil.getAppVersion(mContext)).append("(");
            sb.append("Android " + android.os.Build.VERSION.RELEASE).append(";");
            sb.append(android.os.Build.MODEL).append(";");
            sb.append(DeviceInfoUtil.getDeviceId(mContext)).append(";");
            sb.append(android.os.Build.FINGERPRINT).append(")");

            cfsClient = new CfsClient(serverId, sessionId, "note");
            cfsClient.setContext(mContext);
            cfsClient.setTag(sb.toString());
            cfsClient.setLocalDir(PathUtil.getFilePath(mContext, ""));
            cfsClient.setLogFileName("cfslog");
            cfsClient.initLogInstance(3);
        }
        
        // Only attachment files that exist and are non-empty reach this loop, as filtered by
        // getMutimediaData.
        ArrayList<MutimediaInfo.MutimediaData> mutimedList = getMutimediaData(noteKey);
        ArrayList<NameValuePair> para = new ArrayList<NameValuePair>();
        para.add(new BasicNameValuePair("uid", serverId));
        for (int i = 0; i < mutimedList.size(); i++) {
            MutimediaInfo.MutimediaData musData = mutimedList.get(i);
            String path = mutimedList.get(i).filePath;
            String fileUrl = "";
            // The upload is prepared before the cancel check, so a cancel seen here stops the
            // transfer before any bytes are sent for this file.
            cfsClient.initUploadFile(path, para, true);
            if (isCancel) {
                throw new SyncException(5,
                        "uploadMemoFiles CANCELLED ");
            }
            CfsUploadResult result;
            try {
                fileUrl = this.cfsClient.uploadFile();
                result = new CfsUploadResult(fileUrl);
            } catch (Throwable e) {
                cfsClient.initUploadFile(path, para, false);
                
                fileUrl = this.cfsClient.uploadFile(MAX_RETRY);
                
                result = new CfsUploadResult(fileUrl);
            }
            
            musData.fileUrl = result.getDownurl();
            
            File file = new File(mutimedList.get(i).filePath);
            // An empty URL is only fatal when the local file has content; musData is the list's
            // own element, so the set below stores the same object.
            if ((musData.fileUrl==null || "".equals(musData.fileUrl)) && file.length() > 0) {
                throw new SyncException(500,
                        "upload photo path is: " + path);
            }
            mutimedList.set(i, musData);
        }
        
        return mutimedList;
    }
    
    /**
     * Reads the "url" field of the first object in a JSON array; an empty array or unparsable text
     * gives an empty string.
     */
    private String getfileUrl(String resultMsg){
    	String fileUrl = "";
    	try {
			JSONArray jsonArray = new JSONArray(resultMsg.toString());
			if(jsonArray.length() > 0){
				fileUrl = jsonArray.getJSONObject(0).getString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return fileUrl;
    }
    
    /**
     * Downloads each attachment URL of the note to a local file and rewrites that entry's filePath
     * in place, then records the miniature path. A null list is returned as null, and any download
     * failure throws SyncException 400, leaving earlier entries already rewritten.
     */
    public ArrayList<MutimediaInfo.MutimediaData>  downloadMemoFile(Note note)
    { 	
    	isCancel = false;
    	ArrayList<MutimediaInfo.MutimediaData> list = note.getMutimediaInfoData();
        if(list!=null) {
        	String fileUrl = "";
        	// Miniature source: first item of type 0, else of type 1, else of type 3
        	boolean isHasPhoto = false;
        	int photoIndex = -1; 
        	for(int i = 0 ; i < list.size(); i++){
        		 if(list.get(i).type == 0){
        			 photoIndex = i ;
        			 isHasPhoto = true;
        			 break;
        		 }
        	}
        	if(!isHasPhoto){
        		for(int i = 0; i< list.size(); i++){
        			if(list.get(i).type == 1 ){
        				photoIndex = i ;
        				isHasPhoto = true;
        				break;
        			}
        		}
        	}
        	
        	// Example: types [2, 3, 1] have no 0, so the type 1 at index 2 is chosen; types [2, 3]
        	// fall through to the type 3 at index 1; types [2] leave the index at -1 and no
        	// miniature path is set.
        	int miniatureIndex = photoIndex ;
        	if(!isHasPhoto){
        		for(int i = 0; i< list.size(); i++){
        			if(list.get(i).type == 3 ){
        				miniatureIndex = i ;
        				break;
        			}
        		}
        	}
            
        	String destPath = "";
        	// Files are grouped in a folder named after the creation date, the same value used as
        	// the note's child-table key.
        	long nodeKey = note.getCreatedate();
        	if (list.size() > 0) {
        		destPath = "/sdcard/coolpad/memo/" + nodeKey + "/";
        		// The folder and its no-media marker are created only when there is at least one
        		// attachment.
        		FileUtil.createNomediaFile(destPath);
        	}
        	
        	fileUrl = "";
        	for (int i = 0; i < list.size(); ++i) {
        		MutimediaInfo.MutimediaData musData = list.get(i);
        		fileUrl =list.get(i).fileUrl;
        		// Same lazy client setup as in uploadMemoFiles; whichever method runs first builds
        		// the client the other reuses.
        		if (cfsClient == null) {
        			UserInfoPreferences pref = new UserInfoPreferences(
        					NoteManager.this.mContext,
        					"userinfo");
        			String serverId = pref.getString(
        					"serverId", "");
        			String sessionId = pref.getString(
        					"sessionId", "");
        			StringBuffer sb = new StringBuffer();
        			sb.append("ZalreLor/")
        			.append(ApkInfoUtil.getAppVersion(mContext))
        			.append("(");
        			sb.append("Android " + android.os.Build.VERSION.RELEASE)
        			.append(";");
        			sb.append(android.os.Build.MODEL).append(";");
        			sb.append(DeviceInfoUtil.getDeviceId(mContext))
        			.append(";");
        			sb.append(android.os.Build.FINGERPRINT).append(")");
        			
        			cfsClient = new CfsClient(serverId, sessionId, "note");
        			cfsClient.setContext(mContext);
        			cfsClient.setTag(sb.toString());
        			cfsClient.setLocalDir(PathUtil.getFilePath(mContext, ""));
        			cfsClient.setLogFileName("cfslog");
        			cfsClient.initLogInstance(3);
        		}
        		// Name is the creation date, an underscore and the list index; for creation date
        		// 5000, index 1 of type 0 becomes 5000_1.png in that folder, and type 2 gets .aac
        		// instead.
        		String fileDest = destPath + nodeKey + "_" + i;

        		if (list.get(i).type == 2) {
        			fileDest += ".aac";
        		} else {
        			fileDest += ".png";
        		}

        		if (this.isCancel) {
        			throw new SyncException(5,
        					"uploadMemoFiles CANCELLED ");
        		}

        		// A non-zero result from downloadToFile is treated as failure and aborts the whole
        		// note.
        		int ret = this.cfsClient.downloadToFile(fileUrl, fileDest);
        		if (ret != 0) {
        			throw new SyncException(400,
        					"Cannot down photo the fileDest is "
        							+ fileDest
        							+ "\r\n"
        							+ " the url is"
        							+ fileUrl);
        		}
        		musData.filePath = fileDest;
        	}
			
        	// Built with the same folder and index rule as the download names, so it points at the
        	// file just written; the .png suffix matches because types 0, 1 and 3 all get .png.
        	if(miniatureIndex != -1 ){
        		note.setMiniaturePath("/sdcard/coolpad/memo/" + nodeKey + "/"
        				+ nodeKey + "_" + miniatureIndex +  ".png");
        	}
        }
        
        return list;
    }
    
    
    /**
     * Returns the _id of the last group row named groupName, or -1 when no row matches or the
     * query fails.
     */
    public int getGroupIdByGroupName(String groupName) {
    	int groupid = -1;

    	StringBuffer noteGroupWhere = new StringBuffer();
    	noteGroupWhere.append("name").append(EQUALS).append("?");

		
    	Cursor cursor = null;
    	try {
    		cursor = resolver.query(NOTE_GROUP_URI, new String[] {
    				"_id", "name" }, noteGroupWhere.toString(),
    				new String[] { groupName }, null);
    		
    		if (cursor != null) {
    			if (cursor.moveToFirst()) {
    				do {
    					groupid = cursor.getInt(cursor
    							.getColumnIndex("_id"));
    				} while (cursor.moveToNext());
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    	return groupid;
    }

    @Override
    public void delete(String noteKey) throws IOException {

        StringBuffer where = new StringBuffer();
        where.append(Notes.ID).append(EQUALS).append("?");

        // Deletes by raw _id; a key that matches no row deletes nothing and does not throw.
        int ret = resolver.delete(Notes.CONTENT_URI, where.toString(),
                new String[] { noteKey });
        if (ret < 0) {
            Log.error(TAG_LOG, "Cannot delete note from" + noteKey);
            throw new IOException("delete note exception from " + noteKey);
        }
    }

    @Override
    public void deleteAll() throws IOException {
    }

    @Override
    public Enumeration getAllKeys() throws IOException {
        
    	if(isNoteMemo){
    		Cursor cursor = getLegallyNoteId(mContext);
    		HashMap<String , String > illegalityList = getIeIllegalityNoteIdList(mContext);
    		  
    		try {
    			int count = cursor.getCount();
    			Vector allNotes = new Vector(count);
    			if(cursor.moveToFirst()){
    				// The loop runs count times and advances the cursor in each branch, so a
    				// skipped row still moves to the next one.
    				for (int i = 0; i < count; i++) {
    					String noteId = cursor.getString(0);
    					long timestamp = cursor.getLong(1);
    					long nid = cursor.getLong(6);
    					// The map is keyed by the note_id text from the attachment table, so
    					// NOTE_ID is turned into its decimal string before the lookup.
    					if(illegalityList.containsKey(String.valueOf(nid))){
    						cursor.moveToNext();
    						continue;
    					}else{
    						String key = makeNoteKey(noteId, timestamp);
    						Log.trace(TAG_LOG, "Found item with key: " + key);
    						allNotes.addElement(key);
    						cursor.moveToNext();
    					}
    				}
    				return allNotes.elements();
    			}
    			return allNotes.elements();
    		} catch (Exception e) {
    			Log.error(TAG_LOG, "Cannot get all items keys: ", e);
    			throw new IOException("Cannot get all items keys");
    		} finally {
    			if (cursor != null) {
    				cursor.close();
    			}
    		}
    	}else{
    		StringBuffer noteWhere = new StringBuffer();

    		// A null cursor would fail at getCount below and surface as IOException through the
    		// catch.
    		Cursor notesCursor = resolver.query(Notes.CONTENT_URI, new String[] { Notes.ID,
    				Notes.CREATE_DATE }, noteWhere.toString(), null, null);
    		try {
    			int count = notesCursor.getCount();
    			Vector allNotes = new Vector(count);

    			if (notesCursor.moveToFirst()) {
    				for (int i = 0; i < count; i++) {
    					String noteId = notesCursor.getString(0);
    					long timestamp = notesCursor.getLong(1);
    					String key = makeNoteKey(noteId, timestamp);
    					Log.trace(TAG_LOG, "Found item with key: " + key);
    					allNotes.addElement(key);
    					notesCursor.moveToNext();
    				}
    				return allNotes.elements();
    			}
    			return allNotes.elements();
    		} catch (Exception e) {
    			Log.error(TAG_LOG, "Cannot get all items keys: ", e);
    			throw new IOException("Cannot get all items keys");
    		} finally {
    			if (notesCursor != null) {
    				notesCursor.close();
    			}
    		}
    	}
    	
    }

    /**
     * Column names and the content URI of the note table; PROJECTION lists only the columns common
     * to both modes, without location or the memo-only columns.
     */
    public static final class Notes {

    	// Uri
    	public static final Uri CONTENT_URI = Uri.parse("content://"
    			+ AUTHORITY + "/note");
    	public static final String[] PROJECTION = new String[] { Notes.ID,
    		Notes.GROUP_ID, Notes.TITLE, Notes.CONTENT,
    		Notes.CREATE_DATE, Notes.UPDATE_DATE, Notes.SECRET,
    		Notes.MARK };
    	// projection
    	public static final String ID = "_id";
    	public static final String GROUP_ID = "group_id";
    	public static final String TITLE = "title";
    	public static final String CONTENT = "content";
    	public static final String CREATE_DATE = "create_date";
    	public static final String UPDATE_DATE = "update_date";
    	public static final String SECRET = "secret";
    	public static final String MARK = "mark";
    	public static final String LOCATION = "location";
    	// columns only used for memo notes
    	public static final String NOTE_TYPE = "note_type";
    	public static final String NOTE_ID = "note_id";
    	public static final String ALERT_DATE = "alert_date";
    	public static final String ALERT_TYPE = "alert_type";
    	public static final String TITLE_SORTKEY = "title_sortKey";
    	public static final String MINIATURE = "miniature";
    }

    /**
     * Sets noteType, isNoteMemo and isHasLocation from the provider's reported capabilities; call
     * it before loading, writing or listing notes so the memo and location columns are used only
     * when present.
     */
    public void setMemoNoteForshare(Context context) {
        if (DbUtil.isMemoType(context)) {
            noteType = 1;
            isNoteMemo = true;
        } else {
            noteType = 0;
            isNoteMemo = false;
        }

        if (DbUtil.isHasLocationInMemo(context)) {
            isHasLocation = true;
        } else {
            isHasLocation = false;
        }
    }

    /**
     * Creates the key for a note
     */
    public static String makeNoteKey(String noteId, long timestamp)
            throws ParseException {
        // For example id "12" with timestamp 5000 gives "N-12-5000".
        return new StringBuilder("N-").append(noteId).append("-")
                .append(timestamp).toString();
    }

    /**
     * Creates the version string for a note
     */
    public static String makeNoteVersion(String noteId, long timestamp,
            String nid, String tag) throws ParseException {
        // For example id "12", timestamp 5000, nid "7" and tag "x" give "12-5000-7", then "@", a
        // tab, "$" and "x".
        return new StringBuilder(String.valueOf(noteId)).append("-")
                .append(timestamp).append("-")
                .append(nid).append("@\t$")
                .append(tag).toString();
    }

    /**
     * Creates the key for a note
     */
    public static String makeNoteKey(long noteId, long timestamp)
            throws ParseException {
        return makeNoteKey(Long.toString(noteId), timestamp);
    }

    /**
     * Selections using it either bind a "?" argument or append the value directly into the text.
     */
    public static final String EQUALS = "=";

    /**
     * Sets the cancel flag checked between files and asks the client to stop the upload in
     * progress; a cancel failure is only printed.
     */
    public void stopUpload() {
        isCancel = true;
        if (cfsClient != null) {
            try {
                cfsClient.uploadCancel();
            } catch (CfsHttpException e) {
                e.printStackTrace();
            }
        }
    }
}
