/*
 * Holds one memo note for sync: its text, folder, dates, flags, alert settings, thumbnail
 * reference and its lists of mark-select ranges and multimedia attachments. For output, toXml and
 * toXmlEx hand the object to NoteXmlFormatter and write the resulting string as UTF-8 bytes. For
 * input, setXml parses XML with NoteXmlParser into ContentValues keyed by tag name and copies each
 * value into a field, converting numbers through getContentValues and getIntContentValues. The two
 * lists are not in ContentValues; setXml reads them from the parser's own state after parsing.
 */
package com.gallavio.sync.source.pim.note;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.Base64;
import com.gallavio.common.codec.model.common.FormatterException;
import com.gallavio.common.codec.model.common.ParseException;
import com.gallavio.sync.source.pim.note.MarkSelect.MarkSelectData;
import com.gallavio.sync.source.pim.note.MutimediaInfo.MutimediaData;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Note {

    private static final String TAG = "Note";
    /**
     * Each tag name below is both an element that setXml asks the parser for and the key it reads
     * back from ContentValues. Renaming a tag changes which element is read.
     */
    private static final String TAG_TYPE = "type";
    private static final String TAG_TITLE = "title";
    private static final String TAG_TITLE_SOORTKEY = "title_sortKey";
    private static final String TAG_CONTENT = "content";
    private static final String TAG_FOLDER = "folder";
    private static final String TAG_CREATE_DATE = "create-date";
    private static final String TAG_UPDATE_DATE = "update-date";
    private static final String TAG_MARK = "mark"; // rank 收藏
    private static final String TAG_ISPRIVATE = "isPrivate"; // isSecurity 私有
    private static final String TAG_LOCATION = "location"; // swap
    private static final String TAG_MINIATRUE = "miniature_url"; // thumbnail
                                                                 // (string)
    private static final String TAG_NOTE_TYPE = "note_type";
    private static final String TAG_ALERT_DATE = "alert_date"; // alarm_time 闹铃
    private static final String TAG_ALERT_TYPE = "alert_type"; // （1：周期闹铃
                                                               // ；2:
                                                               // 单次闹铃）
    private static final String TAG_ENCODING = "encoding";
    private static final String TAG_MARK_SELECT = "mark_select";
    private static final String TAG_MUTIMEDIA_INFO = "mutimedia_info";
    /**
     * Starts at -1 and changes only through setId. setXml sets neither this field nor note_id.
     */
    private long id = -1;
    private int type;
    private String title;
    private String content;
    private String foldername;
    private long createdate;
    private long updatedate;
    private String mark;
    private int isprivate;

    private String location;
    private byte[] minuature;
    private long note_id;
    private int note_type;
    /**
     * Starts at -1, but setXml replaces it with 0 when alert_date is missing or empty. So -1
     * survives only on notes built in code.
     */
    private long alter_date;
    private int alter_type;
    private String title_sortkey;
    private String miniatureUrl;
    private int encodingType;
    /**
     * Not part of the XML; only setFromShare changes it.
     */
    private boolean isFromShare = false;

    /**
     * Both lists stay null until a setter assigns them or setXml copies them from the parser, so
     * readers must handle null.
     */
    private ArrayList<MarkSelectData> markselectList = null;
    private ArrayList<MutimediaData> mutimediaInfoList = null;

    /**
     * Defaults: strings are empty, mark is the string "0" and alter_date is -1. miniatureUrl, the
     * thumbnail bytes and both lists are left null.
     */
    public Note() {
        title = "";
        content = "";
        foldername = "";
        type = 0;
        createdate = 0;
        updatedate = 0;
        mark = "0";
        location = "";
        isprivate = 0;
        note_id = 0;
        note_type = 0;
        alter_date = -1;
        alter_type = 0;
        title_sortkey = "";
        encodingType = 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    public boolean isFromShare() {
        return isFromShare;
    }

    public void setFromShare(boolean isFromShare) {
        this.isFromShare = isFromShare;
    }

    public String getFoldername() {
        return foldername;
    }

    public void setFoldername(String foldername) {
        this.foldername = foldername;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getCreatedate() {
        return createdate;
    }

    public void setCreatedate(long createdate) {
        this.createdate = createdate;
    }

    public long getUpdatedate() {
        return updatedate;
    }

    public void setNoteId(long note_id) {
        this.note_id = note_id;
    }

    public long getNoteId() {
        return note_id;
    }

    public void setUpdatedate(long updatedate) {
        this.updatedate = updatedate;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public int getIsprivate() {
        return isprivate;
    }

    public void setIsprivate(int isprivate) {
        this.isprivate = isprivate;
    }

    /**
     * Long.parseLong throws NumberFormatException for any string that is not a plain decimal
     * number.
     */
    public void setId(String id) {
        setId(Long.parseLong(id));
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setMiniaturePath(String miniatrueUrl) {
        this.miniatureUrl = miniatrueUrl;
    }

    public String getMiniaturePath() {
        return this.miniatureUrl;
    }

    public void setMiniaturePicture(byte[] MiniaturePicture) {
        this.minuature = MiniaturePicture;
    }

    public byte[] getMiniaturePicture() {
        return minuature;
    }

    public void setNoteType(int note_type) {
        this.note_type = note_type;
    }

    public int getNoteType() {
        return note_type;
    }

    public void setAlterData(long alter_date) {
        this.alter_date = alter_date;
    }

    public long getAlterData() {
        return alter_date;
    }

    public void setAlterType(int alter_type) {
        this.alter_type = alter_type;
    }

    public int getAlterType() {
        return alter_type;
    }

    public void setTitleSortKey(String title_sortkey) {
        this.title_sortkey = title_sortkey;
    }

    public String getTitleSortKey() {
        return title_sortkey;
    }

    public ArrayList<MarkSelectData> getMarkSelectData() {
        return markselectList;
    }

    public void setMarkselectData(ArrayList<MarkSelectData> markselectList) {
        this.markselectList = markselectList;
    }

    public ArrayList<MutimediaData> getMutimediaInfoData() {
        return mutimediaInfoList;
    }

    public void setMutiamediaInfoData(ArrayList<MutimediaData> mutimediaInfoList) {
        this.mutimediaInfoList = mutimediaInfoList;
    }

    /**
     * Works like toXml but writes the formatter's formatNoteEx output. The whole document is built
     * as one String before writing, and the stream is neither flushed nor closed here.
     */
    public void toXmlEx(OutputStream os) throws FormatterException, IOException {
        NoteXmlFormatter xmlFormatter = new NoteXmlFormatter();
        String xml = xmlFormatter.formatNoteEx(this);
        // Asking for the charset by name declares UnsupportedEncodingException, which is an
        // IOException and matches the throws clause.
        byte[] xmlDataBytes = xml.getBytes("UTF-8");
        os.write(xmlDataBytes);
    }

    public void toXml(OutputStream os) throws FormatterException, IOException {
        NoteXmlFormatter xmlFormatter = new NoteXmlFormatter();
        String xml = xmlFormatter.formatNote(this);
        // Write data to output stream
        byte[] xmlDataBytes = xml.getBytes("UTF-8");
        os.write(xmlDataBytes);
    }

    /**
     * Overwrites the fields from one XML payload. If a numeric tag holds non-numeric text,
     * parseLong or parseInt throws NumberFormatException, which is not a ParseException and leaves
     * this method. Fields assigned before that point keep their new values.
     */
    public void setXml(byte[] xmlData) throws ParseException {
        Log.trace(TAG, "Creating note from xml");
        // The byte array is decoded with the platform default charset, which is UTF-8 on Android.
        String xml = new String(xmlData);
        // Every key read from contentValues below is in this list.
        List<String> tags = new ArrayList<String>();
        tags.add(TAG_TYPE);
        tags.add(TAG_TITLE);
        tags.add(TAG_CONTENT);
        tags.add(TAG_CREATE_DATE);
        tags.add(TAG_UPDATE_DATE);
        tags.add(TAG_FOLDER);
        tags.add(TAG_LOCATION);
        tags.add(TAG_ISPRIVATE);
        tags.add(TAG_MARK);
        tags.add(TAG_MINIATRUE);
        tags.add(TAG_NOTE_TYPE);
        tags.add(TAG_ALERT_DATE);
        tags.add(TAG_ALERT_TYPE);
        tags.add(TAG_TITLE_SOORTKEY);
        tags.add(TAG_MARK_SELECT);
        tags.add(TAG_MUTIMEDIA_INFO);
        tags.add(TAG_ENCODING);
        NoteXmlParser noteParser = new NoteXmlParser();
        ContentValues contentValues = noteParser.formart(xml, tags);
        this.type = getIntContentValues(contentValues, TAG_TYPE, 0);
        // encodingType decides whether a missing text tag becomes "" or null. For example, a
        // missing title gives "" with encoding 1 and null with encoding 0.
        this.encodingType = getIntContentValues(contentValues, TAG_ENCODING, 0);
        // With encoding 1, title, content, folder and location arrive as Base64, which the parser
        // has already decoded (encoding="base64"). Empty or missing values become "".
        if (1 == encodingType) {
            if (TextUtils.isEmpty(contentValues.getAsString(TAG_TITLE))) {
                this.title = "";
            } else {
                this.title = contentValues.getAsString(TAG_TITLE);
            }
            if (TextUtils.isEmpty(contentValues.getAsString(TAG_CONTENT))) {
                this.content = "";
            } else {
                this.content = contentValues.getAsString(TAG_CONTENT);
            }
            if (TextUtils.isEmpty(contentValues.getAsString(TAG_FOLDER))) {
                this.foldername = "";
            } else {
                this.foldername = contentValues.getAsString(TAG_FOLDER);
            }
            if (TextUtils.isEmpty(contentValues.getAsString(TAG_LOCATION))) {
                this.location = "";
            } else {
                this.location = contentValues.getAsString(TAG_LOCATION);
            }
        } else {
            // On this plain path a missing tag leaves the field null, because
            // ContentValues.getAsString returns null for an absent key.
            this.title = contentValues.getAsString(TAG_TITLE);
            this.content = contentValues.getAsString(TAG_CONTENT);
            this.foldername = contentValues.getAsString(TAG_FOLDER);
            this.location = contentValues.getAsString(TAG_LOCATION);
        }
        // An absent or empty value gives 0; "1700" gives 1700L.
        this.createdate = getContentValues(contentValues, TAG_CREATE_DATE, 0);
        this.updatedate = getContentValues(contentValues, TAG_UPDATE_DATE, 0);
        this.isprivate = getIntContentValues(contentValues, TAG_ISPRIVATE, 0);
        // mark changes only when the tag is present, so a missing mark keeps its earlier value
        // ("0" on a new Note). Other strings here can become null instead.
        if (contentValues.getAsString(TAG_MARK) != null) {
            this.mark = contentValues.getAsString(TAG_MARK);
        }
        // miniatureUrl, and title_sortkey below, are copied unchanged and become null when their
        // tag is absent.
        this.miniatureUrl = contentValues.getAsString(TAG_MINIATRUE);
        this.note_type = getIntContentValues(contentValues, TAG_NOTE_TYPE, 0);

        this.alter_date = getContentValues(contentValues, TAG_ALERT_DATE, 0);
        this.alter_type = getIntContentValues(contentValues, TAG_ALERT_TYPE, 0);
        this.title_sortkey = contentValues.getAsString(TAG_TITLE_SOORTKEY);
        // The lists come from state that the parser's inner xmlParser kept from the formart call
        // above, so these lines must come after it.
        this.markselectList = noteParser.xmlParser.getMarkselectList();
        this.mutimediaInfoList = noteParser.xmlParser.getMutimediaList();
    }

    /**
     * Reads the value as a string and parses it as a long, returning defValue when it is null or
     * empty. For example, "42" gives 42, "" gives defValue and "4x" throws NumberFormatException.
     */
    public long getContentValues(ContentValues contentValues, String key, long defValue) {
        if (!TextUtils.isEmpty(contentValues.getAsString(key))) {
            return Long.parseLong(contentValues.getAsString(key));
        }
        return defValue;
    }

    /**
     * The int version of getContentValues. A value beyond int range, such as "3000000000", throws
     * NumberFormatException instead of wrapping.
     */
    public int getIntContentValues(ContentValues contentValues, String key, int defValue) {
        if (!TextUtils.isEmpty(contentValues.getAsString(key))) {
            return Integer.parseInt(contentValues.getAsString(key));
        }
        return defValue;
    }
}
