/*
 * Bridges a content-provider note store and the sync framework: it reads note rows into NoteC
 * objects, writes NoteC objects back as note rows plus their highlight-range and attachment rows,
 * and lists sync keys for stored notes. Behaviour depends on isNoteMemo and isHasLocation, which
 * setMemoNoteForshare sets from DbUtil. Folder names are translated through the two group maps
 * that getGroupNameAndId fills, so both calls belong before loading or storing. Writing a note
 * first downloads its attachment files and optional zipped script through a lazily built CfsClient
 * shared by all four transfer methods, while uploadMemoFiles and uploadScriptFiles push local
 * files out and return download URLs. stopUpload raises a cancel flag that those transfers check
 * between steps.
 */
package com.gallavio.sync.source.pim.notec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.zalrelor.android.common.utils.BitmapUtil;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.DeviceInfoUtil;
import com.zalrelor.android.common.utils.FileUtil;
import com.zalrelor.android.common.utils.PathUtil;
import com.zalrelor.android.common.zip.AntZip;
import com.zalrelor.android.dao.UserInfoPreferences;
import com.zalrelor.android.dao.configration.DbUtil;
import com.dalvanex.cfs.CfsClient;
import com.dalvanex.cfs.CfsUploadResult;
import com.dalvanex.cfs.exception.CfsException;
import com.dalvanex.cfs.exception.CfsHttpException;
import com.gallavio.sync.AbstractDataManager;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.source.pim.notec.MarkSelectC.MarkSelectDataC;
import com.gallavio.sync.source.pim.notec.MutimediaInfoC.MutimediaDataC;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The keys taken by load, exists, update and delete are bare _id values placed directly into the
 * selection, whereas getAllKeys returns composite strings built by makeNoteKey, so the two key
 * forms are not interchangeable.
 */
public class NoteManagerC extends AbstractDataManager<NoteC> {

	private static final String TAG_LOG = "NoteManagerC";

	private Context mContext;
	/**
	 * The provider table queried for group _id/name pairs. It is an instance field, so it can be
	 * repointed per instance before getGroupNameAndId or getGroupIdByGroupName runs.
	 */
	public Uri NOTE_GROUP_URI = NoteGroupManagerC.NotesGroupC.CONTENT_URI;
	public static final Uri MUTIMEDIA_INFO_URI = Uri.parse("content://com.zenlalio.android.memo.provider/mutimedia_info");
	/**
	 * Copied onto every NoteC built by load and loadEx; setMemoNoteForshare sets it to 1 in memo
	 * mode and to 0 otherwise.
	 */
	public int noteType = 0;
	/**
	 * When true, reads and writes include the extended columns plus the highlight and attachment
	 * child rows, and key listing and counting go through getLegallyNoteId instead of the whole
	 * note table.
	 */
	public boolean isNoteMemo = false;
	/**
	 * The location column is read in the load paths and written in createNoteContentValues only
	 * while this is true.
	 */
	public boolean isHasLocation = false;
	/**
	 * Length cap for a title synthesised from content when the stored title is empty: content of
	 * 50 characters yields a 20-character title.
	 */
	public static final int TITLE_NUMBER = 20;
	public static final String EQUALS = "=";
	/**
	 * Maps group _id to folder name; filled by getGroupNameAndId and read while loading. An id
	 * absent from the map gives the note an empty folder name.
	 */
	public HashMap<Integer, String> idandgroupHashMap = new HashMap<Integer, String>();
	/**
	 * Reverse of the map above, used by createNoteContentValues. If two groups share a name, the
	 * row read later overwrites the earlier one here.
	 */
	public HashMap<String, Integer> groupandidHashMap = new HashMap<String, Integer>();
	/**
	 * Each transfer method clears this on entry and tests it only at fixed points, so a stopUpload
	 * call takes effect at the next test, and a transfer started afterwards clears it again.
	 */
	private boolean isCancel;
	/**
	 * Built on first use by whichever transfer method runs first, then reused, so it keeps the uid
	 * and session key that were read at that moment.
	 */
	private CfsClient cfsClient = null;
	
	public NoteManagerC(Context context) {
		super(context);
		mContext = context;
		isCancel = false;
	}
	
    /**
     * The source argument is not stored, so this constructor leaves the instance in the same state
     * as the one-argument constructor.
     */
    public NoteManagerC(Context context, AppSyncSource source) {
        super(context);
        this.mContext = context;
    }

	@Override
	protected String getAuthority() {
		// The same authority appears in NotesC.CONTENT_URI and MUTIMEDIA_INFO_URI.
		return "com.zenlalio.android.memo.provider";
	}

	@Override
	public NoteC load(String key) throws IOException {
		NoteC note = new NoteC();
		note.setId(key);
		note.setType(noteType);
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(NotesC.ID).append(EQUALS).append(key);
        Log.info(TAG_LOG, "CONTENT_URI is: "+ NotesC.CONTENT_URI + " whereClause is: "+ stringBuffer);
		Cursor cursor = mContext.getContentResolver().query(NotesC.CONTENT_URI, null, stringBuffer.toString(), null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				loadNoteFields(cursor, note);
			} else {
				throw new IOException("Cannot find note "+ key);
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return note;
	}
	
	/**
	 * Performs the same lookup as load, but takes a numeric id and delegates to loadNoteFieldsEx.
	 * That method turns an attachment read failure into IllegalStateException instead of leaving
	 * the list null.
	 */
	public NoteC loadEx(long key) throws IOException {
        NoteC note = new NoteC();
        note.setId(key);
        note.setType(noteType);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(NotesC.ID).append(EQUALS).append(key);
        Cursor cursor = mContext.getContentResolver().query(NotesC.CONTENT_URI, null, stringBuffer.toString(), null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                loadNoteFieldsEx(cursor, note, key);
            } else {
                throw new IOException("Cannot find note "+ key);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return note;
    }

	/**
	 * Copies one cursor row into the note. Unlike loadNoteFields, a failure to read attachment
	 * rows is rethrown, so a memo note returned from here always has a non-null attachment list.
	 */
	private void loadNoteFieldsEx(Cursor cursor, NoteC note ,long key) {
		String noteContent = cursor.getString(cursor.getColumnIndex(NotesC.CONTENT));
		if (!TextUtils.isEmpty(noteContent)) {
			note.setContent(noteContent);
		}

		// An empty title falls back to a prefix of the content: 35-character content gives its
		// first 20 characters. Shorter content is used as is, and null content leaves the title
		// null.
		String noteTitle = cursor.getString(cursor.getColumnIndex(NotesC.TITLE));
		if (!TextUtils.isEmpty(noteTitle)) {
			note.setTitle(noteTitle);
		} else {
			if (noteContent != null && noteContent.length() > TITLE_NUMBER) {
				note.setTitle(noteContent.substring(0, TITLE_NUMBER));
			} else {
				note.setTitle(noteContent);
			}
		}

		note.setCreatedate(cursor.getLong(cursor.getColumnIndex(NotesC.CREATE_DATE)));
		note.setUpdatedate(cursor.getLong(cursor.getColumnIndex(NotesC.UPDATE_DATE)));

		note.setIsprivate(cursor.getInt(cursor.getColumnIndex(NotesC.SECRET)));
		// A missing mark is stored as the string "0", so callers never see an empty mark.
		String mark = cursor.getString(cursor.getColumnIndex(NotesC.MARK));
		if (!TextUtils.isEmpty(mark)) {
			note.setMark(mark);
		} else {
			note.setMark("0");
		}

		if (isHasLocation) {
			String location = cursor.getString(cursor.getColumnIndex(NotesC.LOCATION));
			if (!TextUtils.isEmpty(location)) {
				note.setLocation(location);
			}
		}

		// These columns and child tables are touched only in memo mode; a plain note keeps its
		// NoteC defaults for them.
		if (isNoteMemo) {

			int noteTypeFromDB = cursor.getInt(cursor.getColumnIndex(NotesC.NOTE_TYPE));
			note.setNoteType(noteTypeFromDB);

			long alertDateFromDB = cursor.getLong(cursor.getColumnIndex(NotesC.ALERT_DATE));
			note.setAlterData(alertDateFromDB);

			int alertTypeFromDB = cursor.getInt(cursor.getColumnIndex(NotesC.ALERT_TYPE));
			note.setAlterType(alertTypeFromDB);

			String titleSortKey = cursor.getString(cursor.getColumnIndex(NotesC.TITLE_SORTKEY));
			if (!TextUtils.isEmpty(titleSortKey)) {
				note.setTitleSortKey(titleSortKey);
			} else {
				note.setTitleSortKey("");
			}
			
			long note_id = 0;

			// This note_id, not _id, is the foreign key used to find the highlight and attachment
			// rows below.
			note_id = cursor.getLong(cursor.getColumnIndex(NotesC.NOTE_ID));
			note.setNoteId(note_id);

			ArrayList<MarkSelectDataC> marSelectList = null;
			// A highlight read failure is printed, and null is stored as the highlight list
			// instead of an empty one.
			try {
				marSelectList = getMarkselectData(note_id);
			} catch (IOException e) {
				e.printStackTrace();
			}
			note.setMarkselectData(marSelectList);

			ArrayList<MutimediaDataC> mutimediaData = null;
			try {
				// getMutimediaData drops rows whose file is missing or empty, so the list can be
				// shorter than the attachment table.
				mutimediaData = getMutimediaData(note_id);
			} catch (IOException e) {
				e.printStackTrace();
				throw new IllegalStateException("Cannot get mutimedia data of note " + note_id, e);
			}
			note.setMutiamediaInfoData(mutimediaData);
		}

		// These columns are read in both modes. Null strings become empty strings so later writes
		// never store null for them.
		note.setNote_count(cursor.getInt(cursor.getColumnIndex(NotesC.NOTE_COUNT)));
		String script_path = cursor.getString(cursor.getColumnIndex(NotesC.SCRIPT_PATH));
		note.setScrpt_path(script_path == null ? "" : script_path);

		note.setWiew_height(cursor.getInt(cursor.getColumnIndex(NotesC.VIEW_HEIGHT)));
		String web_source = cursor.getString(cursor.getColumnIndex(NotesC.WEB_SOURCE));
		note.setWeb_source(web_source == null ? "" : web_source);

		String note_version = cursor.getString(cursor.getColumnIndex(NotesC.NOTE_VERSION));
		note.setNote_version(note_version == null ? "" : note_version);

		// The group is resolved through the cached map only; no provider lookup happens here, so
		// an unmapped group_id becomes an empty folder name.
		int group_id = cursor.getInt(cursor.getColumnIndex(NotesC.GROUP_ID));
		String folderName = idandgroupHashMap.get(group_id);
		if (!TextUtils.isEmpty(folderName)) {
			note.setFoldername(folderName);
		} else {
			note.setFoldername("");
		}
	}
	
	/**
	 * Uses the same mapping as loadNoteFieldsEx, except that an attachment read failure is only
	 * printed and leaves the attachment list null.
	 */
	private void loadNoteFields(Cursor cursor, NoteC note) {
		String noteContent = cursor.getString(cursor.getColumnIndex(NotesC.CONTENT));
		if (!TextUtils.isEmpty(noteContent)) {
			note.setContent(noteContent);
		}

		String noteTitle = cursor.getString(cursor.getColumnIndex(NotesC.TITLE));
		if (!TextUtils.isEmpty(noteTitle)) {
			note.setTitle(noteTitle);
		} else {
			if (noteContent != null && noteContent.length() > TITLE_NUMBER) {
				note.setTitle(noteContent.substring(0, TITLE_NUMBER));
			} else {
				note.setTitle(noteContent);
			}
		}

		note.setCreatedate(cursor.getLong(cursor.getColumnIndex(NotesC.CREATE_DATE)));
		note.setUpdatedate(cursor.getLong(cursor.getColumnIndex(NotesC.UPDATE_DATE)));

		note.setIsprivate(cursor.getInt(cursor.getColumnIndex(NotesC.SECRET)));
		String mark = cursor.getString(cursor.getColumnIndex(NotesC.MARK));
		if (!TextUtils.isEmpty(mark)) {
			note.setMark(mark);
		} else {
			note.setMark("0");
		}

		if (isHasLocation) {
			String location = cursor.getString(cursor.getColumnIndex(NotesC.LOCATION));
			if (!TextUtils.isEmpty(location)) {
				note.setLocation(location);
			}
		}

		if (isNoteMemo) {

			int noteTypeFromDB = cursor.getInt(cursor.getColumnIndex(NotesC.NOTE_TYPE));
			note.setNoteType(noteTypeFromDB);

			long alertDateFromDB = cursor.getLong(cursor.getColumnIndex(NotesC.ALERT_DATE));
			note.setAlterData(alertDateFromDB);

			int alertTypeFromDB = cursor.getInt(cursor.getColumnIndex(NotesC.ALERT_TYPE));
			note.setAlterType(alertTypeFromDB);

			String titleSortKey = cursor.getString(cursor.getColumnIndex(NotesC.TITLE_SORTKEY));
			if (!TextUtils.isEmpty(titleSortKey)) {
				note.setTitleSortKey(titleSortKey);
			} else {
				note.setTitleSortKey("");
			}
			
			long note_id = 0;

			note_id = cursor.getLong(cursor.getColumnIndex(NotesC.NOTE_ID));
			note.setNoteId(note_id);

			ArrayList<MarkSelectDataC> marSelectList = null;
			try {
				marSelectList = getMarkselectData(note_id);
			} catch (IOException e) {
				e.printStackTrace();
			}
			note.setMarkselectData(marSelectList);

			ArrayList<MutimediaDataC> mutimediaData = null;
			try {
				// On failure the note continues loading with a null attachment list rather than
				// aborting.
				mutimediaData = getMutimediaData(note_id);
			} catch (IOException e) {
				e.printStackTrace();
			}
			note.setMutiamediaInfoData(mutimediaData);
		}

		note.setNote_count(cursor.getInt(cursor.getColumnIndex(NotesC.NOTE_COUNT)));
		String script_path = cursor.getString(cursor.getColumnIndex(NotesC.SCRIPT_PATH));
		note.setScrpt_path(script_path == null ? "" : script_path);

		note.setWiew_height(cursor.getInt(cursor.getColumnIndex(NotesC.VIEW_HEIGHT)));
		String web_source = cursor.getString(cursor.getColumnIndex(NotesC.WEB_SOURCE));
		note.setWeb_source(web_source == null ? "" : web_source);

		String note_version = cursor.getString(cursor.getColumnIndex(NotesC.NOTE_VERSION));
		note.setNote_version(note_version == null ? "" : note_version);

		int group_id = cursor.getInt(cursor.getColumnIndex(NotesC.GROUP_ID));
		String folderName = idandgroupHashMap.get(group_id);
		if (!TextUtils.isEmpty(folderName)) {
			note.setFoldername(folderName);
		} else {
			note.setFoldername("");
		}
	}

	/**
	 * Returns every highlight row for one note_id as start/end/color triples in provider order. An
	 * empty list means there are none. Any exception is wrapped in IOException after the cursor is
	 * closed.
	 */
	public ArrayList<MarkSelectDataC> getMarkselectData(long noteId) throws IOException {
		ArrayList<MarkSelectDataC> markSelectDatas = null;
		Cursor cursor = null;
		StringBuffer selection = null;
		try {
			markSelectDatas = new ArrayList<MarkSelectDataC>();
			selection = new StringBuffer();
			selection.append("note_id").append(EQUALS).append(noteId);
			cursor = mContext.getContentResolver().query(MarkSelectC.MARK_SELECT_CONTENT_URI, new String[] { "note_id", "start", "end", "color" }, selection.toString(), null, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					int start = cursor.getInt(cursor.getColumnIndex("start"));
					int end = cursor.getInt(cursor.getColumnIndex("end"));
					int color = cursor.getInt(cursor.getColumnIndex("color"));
					MarkSelectDataC markSelectData = new MarkSelectDataC();
					markSelectData.start = start;
					markSelectData.end = end;
					markSelectData.color = color;
					markSelectDatas.add(markSelectData);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Cannot get notesgroup");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return markSelectDatas;
	}

	/**
	 * Collects attachment rows for a note but keeps only those whose file exists, is readable and
	 * has non-zero length. fileUrl starts empty and is filled later by uploadMemoFiles.
	 */
	public ArrayList<MutimediaDataC> getMutimediaData(long noteId) throws IOException {
		ArrayList<MutimediaDataC> mutimediaDatas = null;
		Cursor cursor = null;
		StringBuffer selection = null;
		try {
			mutimediaDatas = new ArrayList<MutimediaDataC>();
			selection = new StringBuffer();
			selection.append("note_id").append(EQUALS).append(noteId);
			cursor = mContext.getContentResolver().query(MutimediaInfoC.MUTIMEDIA_CONTENT_URI, new String[] { "note_id", "position", "type", "path", "left", "top", "width", "height", "ratio" }, selection.toString(), null, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int position = cursor.getInt(cursor.getColumnIndex("position"));
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					String filePath = cursor.getString(cursor.getColumnIndex("path"));
					// A null path makes the File constructor throw. The catch below turns that
					// into an IOException for the whole note, not a skipped row.
					File f = new File(filePath);
					if (f.exists() && f.canRead() && f.length() > 0) {
						MutimediaDataC mutimediaData = new MutimediaDataC();
						mutimediaData.left = cursor.getInt(cursor.getColumnIndex("left"));
						mutimediaData.top = cursor.getInt(cursor.getColumnIndex("top"));
						mutimediaData.width = cursor.getInt(cursor.getColumnIndex("width"));
						mutimediaData.height = cursor.getInt(cursor.getColumnIndex("height"));
						mutimediaData.ratio = cursor.getString(cursor.getColumnIndex("ratio"));
						mutimediaData.fileUrl = "";
						mutimediaData.position = position;
						mutimediaData.type = type;
						mutimediaData.filePath = filePath;
						mutimediaDatas.add(mutimediaData);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Cannot get notesgroup");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mutimediaDatas;
	}

	/**
	 * Fills both group maps from every group row. Entries are added and never cleared, so repeated
	 * calls merge new rows over old ones.
	 */
	public void getGroupNameAndId() throws IOException {
		Cursor cursor = null;
		int group_id = 0;
		try {
			cursor = mContext.getContentResolver().query(NOTE_GROUP_URI, new String[] { "_id", "name" }, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					group_id = cursor.getInt(cursor.getColumnIndex("_id"));
					String group_name = cursor.getString(cursor.getColumnIndex("name"));
					idandgroupHashMap.put(group_id, group_name);
					groupandidHashMap.put(group_name, group_id);
				} while (cursor.moveToNext());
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

	/**
	 * Returns the note_ids, as strings, that have at least one attachment row whose file no longer
	 * exists; each value is "1". Unlike getMutimediaData, only existence is checked here, not
	 * readability or size. Returns an empty map outside memo mode, and returns whatever was
	 * collected so far when an error is logged.
	 */
	public HashMap<String, String> getIeIllegalityNoteIdList(Context context) {
		HashMap<String, String> list = new HashMap<String, String>();
		if (!DbUtil.isMemoType(context)) {
			return list;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MutimediaInfoC.MUTIMEDIA_CONTENT_URI, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String noteId = cursor.getString(cursor.getColumnIndex("note_id"));
					String filePath = cursor.getString(cursor.getColumnIndex("path"));
					File f = new File(filePath);
					if (!f.exists()) {
						list.put(noteId, "1");
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(TAG_LOG, "query note error the error is "+ e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	@Override
	public void update(String key, NoteC note) throws IOException {
		Log.trace(TAG_LOG, "Updating note: " + key);

		if (!exists(key)) {
			add(note);
			Log.info(TAG_LOG, "Tried to update a non existing note. Creating a new one ");
			return;
		}
		
		// The create date doubles as the note_id linking child rows, matching the NOTE_ID value
		// that createNoteContentValues writes.
		long noteIdToMark = note.getCreatedate();
		// Building the values downloads attachments and the script first, so a transfer failure
		// raises SyncException before any row is changed.
		ContentValues values = createNoteContentValues(note, noteIdToMark);
		StringBuffer selection = new StringBuffer();
		selection.append(NotesC.ID).append(EQUALS).append(key);

		mContext.getContentResolver().update(NotesC.CONTENT_URI, values, selection.toString(), null);
		
		
		if (isNoteMemo) {
			StringBuffer markSelectWhere = new StringBuffer();
			markSelectWhere.append("note_id").append(EQUALS).append(noteIdToMark);

			// Old highlight rows are removed before reinsertion; with a null highlight list the
			// note ends up with none.
			mContext.getContentResolver().delete(MarkSelectC.MARK_SELECT_CONTENT_URI, markSelectWhere.toString(), null);

			ArrayList<MarkSelectDataC> list = note.getMarkSelectData();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					ContentValues map = new ContentValues();
					map.put("note_id", noteIdToMark);
					map.put("start", note.getMarkSelectData().get(i).start);
					map.put("end", note.getMarkSelectData().get(i).end);
					map.put("color", note.getMarkSelectData().get(i).color);
					mContext.getContentResolver().insert(MarkSelectC.MARK_SELECT_CONTENT_URI, map);
				}
			} else {
				Log.error(TAG_LOG, "getMarkSelectData == null");
			}

			StringBuffer mutimediaDataWhere = new StringBuffer();
			mutimediaDataWhere.append("note_id").append(EQUALS).append(noteIdToMark);
			mContext.getContentResolver().delete(MutimediaInfoC.MUTIMEDIA_CONTENT_URI, mutimediaDataWhere.toString(), null);

			ArrayList<MutimediaDataC> mutimediaData = note.getMutimediaInfoData();
			for (int i = 0; i < mutimediaData.size(); i++) {
				ContentValues map = new ContentValues();
				map.put("note_id", noteIdToMark);
				map.put("position", note.getMutimediaInfoData().get(i).position);
				map.put("path", note.getMutimediaInfoData().get(i).filePath);
				map.put("left", note.getMutimediaInfoData().get(i).left);
				map.put("top", note.getMutimediaInfoData().get(i).top);
				map.put("width", note.getMutimediaInfoData().get(i).width);
				map.put("height", note.getMutimediaInfoData().get(i).height);
				map.put("ratio", note.getMutimediaInfoData().get(i).ratio);
				// Type 0 is written as 1 and other types are kept, so attachment rows written here
				// never carry type 0.
				if (note.getMutimediaInfoData().get(i).type == 0) {
					map.put("type", 1);
				} else {
					map.put("type", note.getMutimediaInfoData().get(i).type);
				}
				mContext.getContentResolver().insert(MutimediaInfoC.MUTIMEDIA_CONTENT_URI, map);
			}
		}
	}

	@Override
	public boolean exists(String key) {
		Cursor cursor = null;
		StringBuffer selection = null;
		try {
			selection = new StringBuffer();
			selection.append(NotesC.ID).append(EQUALS).append(key);

			cursor = mContext.getContentResolver().query(NotesC.CONTENT_URI, null, selection.toString(), null, null);
			if (cursor != null) {
				return cursor.getCount() > 0;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	@Override
	public Vector commit() throws IOException {
		return null;
	}

	@Override
	public String add(NoteC note) throws IOException {

		long noteIdToMark = note.getCreatedate();

		ContentValues values = createNoteContentValues(note, noteIdToMark);

		Uri uri = mContext.getContentResolver().insert(NotesC.CONTENT_URI, values);
		if (uri == null) {
			Log.error(TAG_LOG, "Cannot insert note");
			throw new IOException("Cannot insert note");
		}

		long rowId = Long.parseLong(uri.getLastPathSegment());

		if (isNoteMemo) {
			StringBuffer markSelectWhere = new StringBuffer();
			markSelectWhere.append("note_id").append(EQUALS).append(noteIdToMark);
			// Child rows left under the same create date by an earlier note are cleared before the
			// new ones are inserted.
			mContext.getContentResolver().delete(MarkSelectC.MARK_SELECT_CONTENT_URI, markSelectWhere.toString(), null);
			
			ArrayList<MarkSelectDataC> list = note.getMarkSelectData();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					ContentValues map = new ContentValues();
					map.put("note_id", noteIdToMark);
					map.put("start", note.getMarkSelectData().get(i).start);
					map.put("end", note.getMarkSelectData().get(i).end);
					map.put("color", note.getMarkSelectData().get(i).color);
					mContext.getContentResolver().insert(MarkSelectC.MARK_SELECT_CONTENT_URI, map);
				}
			}
			
			StringBuffer mutimediaDataWhere = new StringBuffer();
			mutimediaDataWhere.append("note_id").append(EQUALS).append(noteIdToMark);
			mContext.getContentResolver().delete(MutimediaInfoC.MUTIMEDIA_CONTENT_URI, mutimediaDataWhere.toString(), null);

			ArrayList<MutimediaDataC> mutimediaData = note.getMutimediaInfoData();
			for (int i = 0; i < mutimediaData.size(); i++) {
				ContentValues map = new ContentValues();
				map.put("note_id", noteIdToMark);
				map.put("position", note.getMutimediaInfoData().get(i).position);
				map.put("path", note.getMutimediaInfoData().get(i).filePath);
				map.put("left", note.getMutimediaInfoData().get(i).left);
				map.put("top", note.getMutimediaInfoData().get(i).top);
				map.put("width", note.getMutimediaInfoData().get(i).width);
				map.put("height", note.getMutimediaInfoData().get(i).height);
				map.put("ratio", note.getMutimediaInfoData().get(i).ratio);
				if (note.getMutimediaInfoData().get(i).type == 0) {
					map.put("type", 1);
				} else {
					map.put("type", note.getMutimediaInfoData().get(i).type);
				}
				mContext.getContentResolver().insert(MutimediaInfoC.MUTIMEDIA_CONTENT_URI, map);
			}
		}
		return rowId + "";
	}

	/**
	 * Downloads the note's attachments and, when both script URL and path are non-empty, its
	 * zipped script. It then replaces the note's attachment list with the downloaded one carrying
	 * local paths, and builds the row values.
	 */
	private ContentValues createNoteContentValues(NoteC note, long createDate) throws IOException {
		ArrayList<MutimediaDataC> muti = downloadMemoFile(note);
		note.setMutiamediaInfoData(muti);
		if (note.getScript_url() != null && note.getScrpt_path() != null && !note.getScript_url().equals("") && !note.getScrpt_path().equals("")) {
			downloadScriptFile(note.getScript_url(), note.getScrpt_path());
		}
		ContentValues values = new ContentValues();

		String content = note.getContent();
		// Content is put only when non-empty, so an update with empty content leaves the stored
		// content column unchanged.
		if (!TextUtils.isEmpty(content)) {
			values.put(NotesC.CONTENT, content);
		}
		values.put(NotesC.CREATE_DATE, note.getCreatedate());
		values.put(NotesC.MARK, note.getMark());
		values.put(NotesC.SECRET, note.getIsprivate());
		values.put(NotesC.TITLE, note.getTitle());
		values.put(NotesC.UPDATE_DATE, note.getUpdatedate());

		values.put(NotesC.UPDATE_DATE, note.getUpdatedate());
		values.put(NotesC.UPDATE_DATE, note.getUpdatedate());
		values.put(NotesC.UPDATE_DATE, note.getUpdatedate());

		if (isHasLocation) {
			values.put(NotesC.LOCATION, note.getLocation());
		}

		if (isNoteMemo) {
			// NOTE_ID receives the create date passed in, the same value used as note_id for the
			// child rows.
			values.put(NotesC.NOTE_ID, createDate);
			values.put(NotesC.NOTE_TYPE, note.getNoteType());
			values.put(NotesC.ALERT_DATE, note.getAlterData());
			values.put(NotesC.ALERT_TYPE, note.getAlterType());

			values.put(NotesC.NOTE_COUNT, note.getNote_count());
			values.put(NotesC.SCRIPT_PATH, note.getScrpt_path());
			values.put(NotesC.VIEW_HEIGHT, note.getWiew_height());

			values.put(NotesC.WEB_SOURCE, note.getWeb_source());
			values.put(NotesC.NOTE_VERSION, note.getNote_version());
			if (!TextUtils.isEmpty(note.getTitleSortKey())) {
				values.put(NotesC.TITLE_SORTKEY, note.getTitleSortKey());
			}
			// The thumbnail bytes come from the miniature path that downloadMemoFile chose just
			// before.
			byte[] donghua = BitmapUtil.getMemoShareThumbByte(mContext, note.getMiniaturePath());
			values.put(NotesC.MINIATURE, donghua);
		}

		// Folder resolution order: the cached name map first; then "-1" for an empty name; then a
		// provider lookup by name, which also yields -1 when no group matches.
		if (groupandidHashMap.get(note.getFoldername()) != null) {
			values.put(NotesC.GROUP_ID, groupandidHashMap.get(note.getFoldername()));
		} else {
			if (TextUtils.isEmpty(note.getFoldername())) {
				values.put(NotesC.GROUP_ID, "-1");
			} else {
				int groupId = getGroupIdByGroupName(note.getFoldername());
				values.put(NotesC.GROUP_ID, groupId);
			}
		}
		return values;
	}

	/**
	 * Uploads each attachment file that getMutimediaData keeps for this note_id, and returns that
	 * list with each fileUrl set to the download URL. uid and session key are read on every call
	 * but reach the client only when it is first built.
	 */
	public ArrayList<MutimediaDataC> uploadMemoFiles(long noteId) throws CfsException, IOException {
		ArrayList<MutimediaDataC> mutimedisList = new ArrayList<MutimediaDataC>();
		isCancel = false;
		final UserInfoPreferences userPrefs = new UserInfoPreferences(mContext, "userinfo");
		final String uid = userPrefs.getString("serverId", "");
		final String session_key = userPrefs.getString("sessionId", "");
		if (cfsClient == null) {
			// The user agent has the form prefix/appVersion(Android
			// release;model;deviceId;fingerprint).
			StringBuffer userAgent = new StringBuffer();
			final String COMMA = "/";
			final String SEMICOLON = ";";
			final String CLIENT = "Android";

			final String PROTOCOL_VERSION = "ZalreLor";
			userAgent.append(PROTOCOL_VERSION).append(COMMA).append(ApkInfoUtil.getAppVersion(context)).append("(");
			userAgent.append(CLIENT).append(" " + android.os.Build.VERSION.RELEASE).append(SEMICOLON);
			userAgent.append(android.os.Build.MODEL).append(SEMICOLON);
			userAgent.append(DeviceInfoUtil.getDeviceId(mContext)).append(SEMICOLON);
			userAgent.append(android.os.Build.FINGERPRINT).append(")");

			cfsClient = new CfsClient(uid, session_key, "note");
			cfsClient.setContext(context);
			cfsClient.setTag(userAgent.toString());
			cfsClient.setLocalDir(PathUtil.getFilePath(context, ""));
			cfsClient.setLogFileName("cfslog");
			cfsClient.initLogInstance(3);
		}
		ArrayList<MutimediaDataC> MutimediaDataList = getMutimediaData(noteId);
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("uid", uid));

		for (int i = 0; i < MutimediaDataList.size(); i++) {
			String filePath = MutimediaDataList.get(i).filePath;
			MutimediaDataC mutimediaData = MutimediaDataList.get(i);
            String fileName = MutimediaDataList.get(i).filePath;
			File file = new File(fileName);
			// The first attempt uses the flag true and the plain uploadFile. Any Throwable
			// triggers exactly one retry with the flag false and uploadFile(3); a failure in that
			// retry propagates to the caller.
			cfsClient.initUploadFile(filePath, params, true);
			if (isCancel) {
				throw new SyncException(5, "uploadMemoFiles CANCELLED ");
			}

			CfsUploadResult result = null;
			try {
				String sret = cfsClient.uploadFile();
				result = new CfsUploadResult(sret);
			} catch (Throwable e) {
				cfsClient.initUploadFile(filePath, params, false);
				String sret = cfsClient.uploadFile(3);
				result = new CfsUploadResult(sret);
			}
			mutimediaData.fileUrl = result.getDownurl();
			// A missing URL is fatal only for a non-empty file; a file that became empty keeps its
			// null or empty fileUrl.
			if (mutimediaData.fileUrl == null || "".equals(mutimediaData.fileUrl)) {
				if (file.length() > 0) {
					throw new SyncException(500, "upload photo path is: " + filePath);
				}
			}
			MutimediaDataList.set(i, mutimediaData);

		}
		return MutimediaDataList;
	}

	
	/**
	 * Zips every entry of the directory at path into the cache zip, uploads it with enclosure=zip,
	 * and returns the download URL. Returns "" when the directory is empty or cannot be listed, or
	 * when the zip ends up empty. Other failures become SyncException, a cancellation keeps its
	 * own SyncException, and the temp zip is deleted in every case.
	 */
	public String uploadScriptFiles(String path) {
		String fileScript = "";
		File temp = null;
		isCancel = false;
		final UserInfoPreferences userPrefs = new UserInfoPreferences(mContext, "userinfo");
		final String uid = userPrefs.getString("serverId", "");
		final String session_key = userPrefs.getString("sessionId", "");
		try {
			if (cfsClient == null) {
				StringBuffer userAgent = new StringBuffer();
				final String COMMA = "/";
				final String SEMICOLON = ";";
				final String CLIENT = "Android";

				final String PROTOCOL_VERSION = "ZalreLor";
				userAgent.append(PROTOCOL_VERSION).append(COMMA).append(ApkInfoUtil.getAppVersion(context)).append("(");
				userAgent.append(CLIENT).append(" " + android.os.Build.VERSION.RELEASE).append(SEMICOLON);
				userAgent.append(android.os.Build.MODEL).append(SEMICOLON);
				userAgent.append(DeviceInfoUtil.getDeviceId(mContext)).append(SEMICOLON);
				userAgent.append(android.os.Build.FINGERPRINT).append(")");

                cfsClient = new CfsClient(uid, session_key, "note");
                cfsClient.setContext(context);
                cfsClient.setTag(userAgent.toString());
                cfsClient.setLocalDir(PathUtil.getFilePath(context, ""));
                cfsClient.setLogFileName("cfslog");
                cfsClient.initLogInstance(3);
			}

			ArrayList params = new ArrayList();
			params.add(new BasicNameValuePair("uid", uid));
			params.add(new BasicNameValuePair("enclosure", "zip"));
			AntZip zip = new AntZip();
			String zipAbsFileName = getZipFileName(context);
			File tempFile;
			tempFile = new File(zipAbsFileName);
			temp = tempFile;
			// Deleting and recreating the zip ensures a leftover file from an earlier transfer is
			// not uploaded.
			tempFile.delete();
			tempFile.createNewFile();
			File allFiles = new File(path);
			File[] files = allFiles.listFiles();
			if (files != null && files.length != 0) {
				zip.doZip(allFiles.listFiles(), zipAbsFileName);

				if (tempFile.exists() && tempFile.length() > 0) {
					if (isCancel) {
						throw new SyncException(5, "uploadMemoFiles CANCELLED ");
					}
					cfsClient.initUploadFile(zipAbsFileName, params, true);
					if (isCancel) {
						throw new SyncException(5, "uploadMemoFiles CANCELLED ");
					}
					CfsUploadResult result = null;
					String sret = cfsClient.uploadFile();
					result = new CfsUploadResult(sret);
					fileScript = result.getDownurl();
				} else {
					Log.error(TAG_LOG, "tempFile not exist, zipAbsFileName is:" + zipAbsFileName + " path is:"+ path);
				}
			}

		} catch (Throwable e) {
			Log.error(TAG_LOG, "Throwable, e", e);
			if (e instanceof SyncException) {
				throw (SyncException) e;
			}
			throw new SyncException(500, "upload script path is: " + path);
		} finally {
			if (temp != null) {
				temp.delete();
			}
		}
		return fileScript;
	}

	/**
	 * Returns a fixed path under the external cache directory and creates its parent directories.
	 * Script upload and download share this one file, so overlapping transfers overwrite each
	 * other's zip.
	 */
	private String getZipFileName(Context context) {
		String filePath = CDataDefine.getExternalCacheDir(context);
		filePath += "note_sync" + File.separator + "script.zip";
		File zipFile = new File(filePath);
		File zipDir = zipFile.getParentFile();
		if (!zipDir.exists()) {
			zipDir.mkdirs();
		}
		return filePath;
	}

	
	/**
	 * Parses a JSON array and returns the "url" field of its first object only. Returns "" for an
	 * empty array or when parsing fails.
	 */
	private String getfileUrl(String mList) {
		String fileUrl = "";
		try {
			JSONArray jsonArray = new JSONArray(mList.toString());
			
			int size = jsonArray.length();
			if (size > 0) {
				for (int i = 0; i < 1; i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					fileUrl = jsonObj.getString("url");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fileUrl;
	}

	/**
	 * Downloads each attachment of an incoming note into a directory named by its create date,
	 * rewriting each filePath in place. It also picks the thumbnail entry: the first type 0 entry,
	 * else the first type 1, else the first type 3. Returns the same list object the note holds,
	 * or null when the note has none.
	 */
	public ArrayList<MutimediaDataC> downloadMemoFile(NoteC noteData) {
		ArrayList<MutimediaDataC> mutimediaurlList = null;
		int index = -1;
		isCancel = false;
		mutimediaurlList = noteData.getMutimediaInfoData();
		int photoIndex = -1;
		if (mutimediaurlList != null) {
			boolean isRead = false;
			// Example: entry types [2, 1, 0] select index 2, because the type 0 search runs before
			// the type 1 search.
			for (int size = 0; size < mutimediaurlList.size(); size++) {
				if (mutimediaurlList.get(size).type == 0) {
					photoIndex = size;
					isRead = true;
					break;
				}
			}
			if (!isRead) {
				for (int size = 0; size < mutimediaurlList.size(); size++) {
					if (mutimediaurlList.get(size).type == 1) {
						photoIndex = size;
						isRead = true;
						break;
					}
				}
			}
			if (!isRead) {
				for (int size = 0; size < mutimediaurlList.size(); size++) {
					if (mutimediaurlList.get(size).type == 3) {
						photoIndex = size;
						break;
					}
				}
			}
			long noteId = noteData.getCreatedate();
			if (mutimediaurlList.size() > 0) {
				// The directory gets its no-media marker only when there is at least one
				// attachment to download.
				FileUtil.createNomediaFile("/sdcard/coolpad/memo/" + noteId + "/");
			}
			for (int size = 0; size < mutimediaurlList.size(); size++) {
				String fileUrl = mutimediaurlList.get(size).fileUrl;
				if (cfsClient == null) {
					final UserInfoPreferences userPrefs = new UserInfoPreferences(mContext, "userinfo");
					final String uid = userPrefs.getString("serverId", "");
					final String session_key = userPrefs.getString("sessionId", "");
					StringBuffer userAgent = new StringBuffer();
					final String COMMA = "/";
					final String SEMICOLON = ";";
					final String CLIENT = "Android";

					final String PROTOCOL_VERSION = "ZalreLor";
					userAgent.append(PROTOCOL_VERSION).append(COMMA).append(ApkInfoUtil.getAppVersion(context)).append("(");
					userAgent.append(CLIENT).append(" " + android.os.Build.VERSION.RELEASE).append(SEMICOLON);
					userAgent.append(android.os.Build.MODEL).append(SEMICOLON);
					userAgent.append(DeviceInfoUtil.getDeviceId(mContext)).append(SEMICOLON);
					userAgent.append(android.os.Build.FINGERPRINT).append(")");

                    cfsClient = new CfsClient(uid, session_key, "note");
                    cfsClient.setContext(context);
                    cfsClient.setTag(userAgent.toString());
                    cfsClient.setLocalDir(PathUtil.getFilePath(context, ""));
                    cfsClient.setLogFileName("cfslog");
                    cfsClient.initLogInstance(3);
				}

                String fileDest;
				// Files are named <createDate>_<list position>, with .aac for type 2 and .png
				// otherwise. For example, create date 1000 and the third entry of type 0 give
				// 1000_2.png.
				if (mutimediaurlList.get(size).type == 2) {
					fileDest = "/sdcard/coolpad/memo/" + noteId + "/" + noteId + "_" + size + ".aac";
				} else {
					fileDest = "/sdcard/coolpad/memo/" + noteId + "/" + noteId + "_" + size + ".png";
				}

				if (isCancel) {
					throw new SyncException(5, "uploadMemoFiles CANCELLED ");
				}
				int downRet = cfsClient.downloadToFile(fileUrl, fileDest);
				// index takes the chosen entry only once a download has been attempted, so an
				// empty list, or one with no type 0, 1 or 3 entry, leaves the miniature path
				// unset.
				index = photoIndex;
				if (downRet != 0) {
					throw new SyncException(400, "Cannot down photo the fileDest is " + fileDest + "\r\n the url is" + fileUrl);
				}
				mutimediaurlList.get(size).filePath = fileDest;
			}
			if (index != -1) {
				// The chosen entry is always of type 0, 1 or 3, never 2, so the .png name matches
				// the file written for it.
				noteData.setMiniaturePath("/sdcard/coolpad/memo/" + noteId + "/" + noteId + "_" + index + ".png");
			}
		}
		return mutimediaurlList;
	}

	/**
	 * Downloads the zip at script_url into the shared cache zip path, then extracts it into
	 * tempPath. A download failure raises SyncException; a failure to create the empty file is
	 * only printed.
	 */
	public void downloadScriptFile(String script_url, String tempPath) {
		isCancel = false;
		if (cfsClient == null) {
			final UserInfoPreferences userPrefs = new UserInfoPreferences(mContext, "userinfo");
			final String uid = userPrefs.getString("serverId", "");
			final String session_key = userPrefs.getString("sessionId", "");
			StringBuffer userAgent = new StringBuffer();
			final String COMMA = "/";
			final String SEMICOLON = ";";
			final String CLIENT = "Android";

			final String PROTOCOL_VERSION = "ZalreLor";
			userAgent.append(PROTOCOL_VERSION).append(COMMA).append(ApkInfoUtil.getAppVersion(context)).append("(");
			userAgent.append(CLIENT).append(" " + android.os.Build.VERSION.RELEASE).append(SEMICOLON);
			userAgent.append(android.os.Build.MODEL).append(SEMICOLON);
			userAgent.append(DeviceInfoUtil.getDeviceId(mContext)).append(SEMICOLON);
			userAgent.append(android.os.Build.FINGERPRINT).append(")");

            cfsClient = new CfsClient(uid, session_key, "note");
            cfsClient.setContext(context);
            cfsClient.setTag(userAgent.toString());
            cfsClient.setLocalDir(PathUtil.getFilePath(context, ""));
            cfsClient.setLogFileName("cfslog");
            cfsClient.initLogInstance(3);
		}

        String fileDest = script_url;
		if (isCancel) {
			throw new SyncException(5, "uploadMemoFiles CANCELLED ");
		}
		String zipAbsFileName = getZipFileName(context);
		File tempFile;
			tempFile = new File(zipAbsFileName);
			tempFile.delete();
		try {
			tempFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

        int downRet = cfsClient.downloadToFile(fileDest, zipAbsFileName);
		if (downRet != 0) {
			throw new SyncException(400, "Cannot down photo the fileDest is " + tempPath + "\r\n the url is" + fileDest);
		}
		AntZip zip = new AntZip();
		zip.unZip(tempFile, tempPath);
	}

	/**
	 * Uses a parameterised query on name. If several groups share the name, the last row's _id
	 * wins; returns -1 when none match or on error. The result is not cached in the group maps.
	 */
	public int getGroupIdByGroupName(String group_name) {
		Cursor cursor = null;
		StringBuffer selection = null;
		int group_id = -1;
		try {
			selection = new StringBuffer();
			selection.append("name").append(EQUALS).append("?");
			cursor = mContext.getContentResolver().query(NOTE_GROUP_URI, new String[] { "_id", "name" }, selection.toString(), new String[] { group_name }, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					group_id = cursor.getInt(cursor.getColumnIndex("_id"));
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return group_id;
	}

	@Override
	public void delete(String key) throws IOException {
		StringBuffer selection = new StringBuffer();
		selection.append(NotesC.ID).append(EQUALS).append(key);
		int count = mContext.getContentResolver().delete(NotesC.CONTENT_URI, selection.toString(), null);
		if (count < 0) {
			Log.error(TAG_LOG, "Cannot delete note from" + key);
			throw new IOException("delete note exception from " + key);
		}
	}

	@Override
	public void deleteAll() throws IOException {
	}

	@Override
	public int getAllCount() throws IOException {
		Cursor cursor = null;
		StringBuffer selection = null;
		int count = 0;
		if (!isNoteMemo) {
			try {
				selection = new StringBuffer();
				cursor = mContext.getContentResolver().query(NotesC.CONTENT_URI, null, selection.toString(), null, null);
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
		} else {
			cursor = getLegallyNoteId(mContext);
			HashMap<String, String> ieIllegalityList = getIeIllegalityNoteIdList(mContext);
			try {
				count = cursor.getCount();
				Vector items = new Vector(count);
				if (!cursor.moveToFirst()) {
					count = 0;
				} else {
					for (int count2 = 0; count2 < count; count2++) {
						String id = cursor.getString(0);
						long createdate = cursor.getLong(1);
						// The column indexes follow getLegallyNoteId's projection: 0 is _id, 1 is
						// create_date and 6 is note_id.
						long noteId = cursor.getLong(6);
						if (!ieIllegalityList.containsKey(noteId + "")) {
							String key = makeNoteKey(id, createdate);
							Log.trace(TAG_LOG, "Found item with key: " + key);
							items.addElement(key);
						}
						cursor.moveToNext();
					}
					return items.size();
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
		return count;
	}

	@Override
	public Enumeration getAllKeys() throws IOException {
		StringBuffer selection = null;
		if (isNoteMemo) {
			Cursor cursor = getLegallyNoteId(mContext);
			HashMap<String, String> ieIllegalityList = getIeIllegalityNoteIdList(mContext);
			try {
				int count = cursor.getCount();
				Vector items = new Vector(count);
				if (!cursor.moveToFirst()) {
					count = 0;
				} else {
					for (int count2 = 0; count2 < count; count2++) {
						String id = cursor.getString(0);
						long createdate = cursor.getLong(1);
						long noteId = cursor.getLong(6);
						// Both branches advance the cursor, so a skipped note never stalls the
						// loop.
						if (ieIllegalityList.containsKey(noteId + "")) {
							cursor.moveToNext();
						} else {
							String key = makeNoteKey(id, createdate);
							Log.trace(TAG_LOG, "Found item with key: " + key);
							items.addElement(key);
							cursor.moveToNext();
						}
					}
				}
				return items.elements();
			} catch (Exception e) {
				Log.error(TAG_LOG, "Cannot get all items keys: ", e);
				throw new IOException("Cannot get all items keys");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			Cursor cursor = null;
			String[] projection = { NotesC.ID, NotesC.CREATE_DATE };
			selection = new StringBuffer();
			cursor = mContext.getContentResolver().query(NotesC.CONTENT_URI, projection, selection.toString(), null, null);
			try {
				int count = cursor.getCount();
				Vector items = new Vector(count);
				if (!cursor.moveToFirst()) {
					count = 0;
				} else {
					for (int count3 = 0; count3 < count; count3++) {
						String id = cursor.getString(0);
						long createdate = cursor.getLong(1);
						String key = makeNoteKey(id, createdate);
						Log.trace(TAG_LOG, "Found item with key: " + key);
						items.addElement(key);
						cursor.moveToNext();
					}
				}
				return items.elements();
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
	 * Sets the mode flags from what DbUtil reports for the installed store. It is called before
	 * other methods so that column sets and key listing match that store.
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
	 * For example, id "42" and create date 1000 give "N-42-1000".
	 */
	public static String makeNoteKey(String noteId, long createdate) throws ParseException {
		return "N-" + noteId + "-" + createdate;
	}

	/**
	 * Joins key, timestamp and operation with hyphens, then appends "@", a tab, "$" and the
	 * generator. For example, "N-42-1000", 2000, "U" and "g" give N-42-1000-2000-U@<tab>$g.
	 */
	public static String makeNoteVersion(String key, long timestamp, String operation, String generator) throws ParseException {
		return (key + "-" + timestamp + "-" + operation + "@\t$" + generator);
	}

	public static String makeNoteKey(long noteId, long createdate) throws ParseException {
		return makeNoteKey(Long.toString(noteId), createdate);
	}

	/**
	 * Raises the cancel flag and asks an existing client to cancel its upload. A CfsHttpException
	 * from that request is only printed.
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
	
	/**
	 * Returns an open cursor, or null, that the caller closes. It holds rows with note_type other
	 * than '0' and note_id above 0, in ascending _id order. getAllKeys and getAllCount rely on
	 * this column order.
	 */
	public Cursor getLegallyNoteId(Context context) {
		Cursor cursor = null;
		String[] projection = { NotesC.ID, NotesC.CREATE_DATE, NotesC.GROUP_ID, NotesC.UPDATE_DATE, NotesC.SECRET, NotesC.TITLE, NotesC.NOTE_ID };
		StringBuffer selection = new StringBuffer();
		selection.append("note_type != '0' and note_id > 0");
		cursor = context.getContentResolver().query(NotesC.CONTENT_URI, projection, selection.toString(), null, NotesC.ID+ " ASC");
		return cursor;
	}

	/**
	 * Column names and table URI of the note table, shared by every query and write above.
	 */
	public static final class NotesC {
		public static final Uri CONTENT_URI = Uri.parse("content://com.zenlalio.android.memo.provider/note");
		public static final String ID = "_id";
		/**
		 * "note_id"
		 */
		public static final String NOTE_ID = "note_id";
		/**
		 * "group_id"
		 */
		public static final String GROUP_ID = "group_id";
		/**
		 * "title"
		 */
		public static final String TITLE = "title";
		/**
		 * "content"
		 */
		public static final String CONTENT = "content";
		/**
		 * "create_date"
		 */
		public static final String CREATE_DATE = "create_date";
		/**
		 * "update_date"
		 */
		public static final String UPDATE_DATE = "update_date";
		/**
		 * "secret"
		 */
		public static final String SECRET = "secret";
        /**
         * "mark"
         */
        public static final String MARK = "mark";
        /**
         * "location"
         */
        public static final String LOCATION = "location";	
		/**
		 * "note_type"
		 */
		public static final String NOTE_TYPE = "note_type";
        /**
         * "alert_date"
         */
        public static final String ALERT_DATE = "alert_date";
        /**
         * "alert_type"
         */
        public static final String ALERT_TYPE = "alert_type";
        /**
         * "title_sortkey"
         */
        public static final String TITLE_SORTKEY = "title_sortkey";
        
        public static final String NOTE_COUNT = "note_count";
        
        public static final String SCRIPT_PATH = "script_path";
        
        public static final String VIEW_HEIGHT = "view_height";
        
        public static final String WEB_SOURCE = "web_source";
        
        public static final String NOTE_VERSION = "note_version";
        
        public static final String MINIATURE = "miniature";
        
        
		/**
		 * This set omits the location and memo-only columns.
		 */
		public static final String[] PROJECTION = { ID, GROUP_ID, TITLE, CONTENT, CREATE_DATE, UPDATE_DATE, SECRET, MARK };

	}

}
