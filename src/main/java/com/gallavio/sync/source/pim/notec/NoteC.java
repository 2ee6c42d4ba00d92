/*
 * Holds one note's fields in memory and converts them to and from XML. setXml turns the byte array
 * into a string and names every tag it wants. NoteXmlParserC then builds a ContentValues from
 * those tags, and setXml copies each entry into a field, parsing numeric text with
 * getIntContentValues or getContentValues. The mark-select and multimedia lists are read from the
 * same parser object after that parse. toXml and toXmlEx work the other way: they hand this object
 * to NoteXmlFormatterC and write the returned string as UTF-8 bytes.
 */
package com.gallavio.sync.source.pim.notec;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.Base64;
import com.gallavio.common.codec.model.common.FormatterException;
import com.gallavio.common.codec.model.common.ParseException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class NoteC {

    /**
     * Log tag passed to Log.trace in setXml.
     */
    private static final String TAG              = "NoteC";

    /**
     * Tag names handed to the parser in setXml. Each value is read back from the resulting
     * ContentValues under the same name, so changing a string here changes both what is extracted
     * and where it is looked up.
     */
    private static final String TAG_TYPE         = "type";
    private static final String TAG_TITLE        = "title";
    private static final String TAG_CONTENT      = "content";
    private static final String TAG_FOLDER       = "folder";
    private static final String TAG_CREATE_DATE  = "create-date";
    private static final String TAG_UPDATE_DATE  = "update-date";
    private static final String TAG_MARK         = "mark";
    private static final String TAG_ISPRIVATE    = "isPrivate";
    private static final String TAG_LOCATION     = "location";
    /**
     * Fills miniatureUrl, the string path; the byte array minuature is never filled from XML.
     */
    private static final String TAG_MINIATRUE    = "miniature_url";
    // memo tags
    private static final String TAG_NOTE_TYPE    = "note_type";
    private static final String TAG_ALERT_DATE   = "alert_date";
    private static final String TAG_ALERT_TYPE   = "alert_type";
    private static final String TAG_TITLE_SOORTKEY = "title_sortKey";

    private static final String TAG_MARK_SELECT      = "mark_select";
    private static final String TAG_MUTIMEDIA_INFO   = "mutimedia_info";
    private static final String TAG_ENCODING         = "encoding";

    private static final String TAG_NOTE_COUNT = "note_count";
    private static final String TAG_SCRIPT_PATH = "script_path";
    private static final String TAG_SCRIPT_URL = "script_url";
    private static final String TAG_WEB_SOURCE = "web_source";
    private static final String TAG_VIEW_HEIGHT = "view_height";
    private static final String TAG_NOTE_VERSION = "note_version";

    /**
     * setXml never touches id, so it stays -1 until one of the setId overloads runs.
     */
    private long   id              = -1;
    private int    type            = 0;
    private String title           = "";
    private String content         = "";
    private String foldername      = "";
    private long   createdate      = 0;
    private long   updatedate      = 0;
    /**
     * setXml overwrites mark only when the tag yields a non-null value, so a parse without it
     * keeps "0" or whatever was set before.
     */
    private String mark            = "0";
    private int    isprivate       = 0;
    private String location        = "";

    /**
     * Kept apart from id and never set by setXml.
     */
    private long   note_id         = 0;

    private byte[] minuature;
    private String miniatureUrl;
    private int  note_type            = 0;
    /**
     * Starts at -1, but setXml writes 0 when the alert_date tag is missing or empty, so a parsed
     * note never keeps -1 from that path.
     */
    private long alter_date           = -1;
    private int  alter_type           = 0;
    private String title_sortkey      = "";
    /**
     * Written and read only inside setXml, where it picks how the four text fields are copied.
     */
    private int encodingType          = 0;

    /**
     * Set only through setFromShare; setXml leaves it as it was.
     */
    private boolean isFromShare       = false;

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

    public void setNoteId(long note_id){
    	this.note_id = note_id;
    }

    public long getNoteId(){
    	return this.note_id;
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
     * Parses with Long.parseLong, so "42" sets id 42, while null or non-numeric text throws
     * NumberFormatException and leaves id unchanged.
     */
    public void setId(String idString) {
        setId(Long.parseLong(idString));
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setMiniaturePath(String path) {
    	this.miniatureUrl = path;
    }

    public String getMiniaturePath() {
    	return this.miniatureUrl;
    }

    public void setMiniaturePicture(byte[] minuature) {
    	this.minuature = minuature;
    }

    public byte[] getMiniaturePicture() {
    	return this.minuature;
    }
    public void setNoteType(int node_type){
        this.note_type = node_type;
    }

    public int getNoteType() {
    	return this.note_type;
    }

    public void setAlterData(long date) {
        this.alter_date = date;
    }

    public long getAlterData() {
    	return this.alter_date;
    }

    public void setAlterType(int type) {
        this.alter_type = type;
    }

    public int getAlterType() {
    	return this.alter_type;
    }

    public void setTitleSortKey(String sortKey) {
        this.title_sortkey = sortKey;
    }

    public String getTitleSortKey() {
    	return this.title_sortkey;
    }

    /**
     * Returns the list this note holds rather than a copy, so a caller that changes it changes the
     * note. It is null until setXml or the setter assigns it.
     */
    public ArrayList<MarkSelectC.MarkSelectDataC> getMarkSelectData() {
        return markselectList;
    }

    public void setMarkselectData(ArrayList<MarkSelectC.MarkSelectDataC> msList) {
        this.markselectList = msList;
    }

    public ArrayList<MutimediaInfoC.MutimediaDataC> getMutimediaInfoData() {
        return mutimediaInfoList;
    }

    public void setMutiamediaInfoData(ArrayList<MutimediaInfoC.MutimediaDataC> miList) {
        this.mutimediaInfoList = miList;
    }

    public int getNote_count() {
        return this.note_count;
    }

    public void setNote_count(int note_count) {
        this.note_count = note_count;
    }

    public String getScrpt_path() {
        return this.script_path;
    }

    public void setScrpt_path(String script_path) {
        this.script_path = script_path;
    }

    public String getScript_url() {
        return this.script_url;
    }

    public void setScript_url(String script_url) {
        this.script_url = script_url;
    }

    public String getWeb_source() {
        return this.web_source;
    }

    public void setWeb_source(String web_source) {
        this.web_source = web_source;
    }

    public int getWiew_height() {
        return this.wiew_height;
    }

    public void setWiew_height(int wiew_height) {
        this.wiew_height = wiew_height;
    }

    public String getNote_version() {
        return this.note_version;
    }

    public void setNote_version(String note_version) {
        this.note_version = note_version;
    }

    /**
     * Same as toXml but uses the formatter's formatNoteEx. Both write the whole string in one
     * write call and neither flushes nor closes the stream.
     */
    public void toXmlEx(OutputStream os) throws FormatterException, IOException {
        os.write(new NoteXmlFormatterC().formatNoteEx(this).getBytes("UTF-8"));
    }

    public void toXml(OutputStream os) throws FormatterException, IOException {
        os.write(new NoteXmlFormatterC().formatNote(this).getBytes("UTF-8"));
    }
    /**
     * Both lists start null and are replaced by setXml with the lists the parser collected.
     */
    private ArrayList<MarkSelectC.MarkSelectDataC> markselectList       = null;
    private ArrayList<MutimediaInfoC.MutimediaDataC> mutimediaInfoList     = null;

    /**
     * Overwrites the XML-backed fields from one parse, mark only when present; id, note_id,
     * minuature and isFromShare are left alone. Besides ParseException, malformed numbers escape
     * as NumberFormatException from the helper methods.
     */
    public void setXml(byte[] data) throws ParseException {
        Log.trace(TAG, "Creating note from xml");
        // Uses the platform default charset to decode the bytes.
        String xml = new String(data);

        // Only tags named in this list are requested from the parser.
        List<String> resourcesList = new ArrayList<String>();
        resourcesList.add(TAG_TYPE);
        resourcesList.add(TAG_TITLE);
        resourcesList.add(TAG_CONTENT);
        resourcesList.add(TAG_CREATE_DATE);
        resourcesList.add(TAG_UPDATE_DATE);
        resourcesList.add(TAG_FOLDER);
        resourcesList.add(TAG_LOCATION);
        resourcesList.add(TAG_ISPRIVATE);
        resourcesList.add(TAG_MARK);
        resourcesList.add(TAG_MINIATRUE);
        // memo
        resourcesList.add(TAG_NOTE_TYPE);
        resourcesList.add(TAG_ALERT_DATE);
        resourcesList.add(TAG_ALERT_TYPE);
        resourcesList.add(TAG_TITLE_SOORTKEY);
        resourcesList.add(TAG_MARK_SELECT);
        resourcesList.add(TAG_MUTIMEDIA_INFO);
        resourcesList.add(TAG_ENCODING);
        resourcesList.add(TAG_NOTE_COUNT);
        resourcesList.add(TAG_SCRIPT_PATH);
        resourcesList.add(TAG_SCRIPT_URL);
        resourcesList.add(TAG_WEB_SOURCE);
        resourcesList.add(TAG_VIEW_HEIGHT);
        resourcesList.add(TAG_NOTE_VERSION);

        // The parser is kept in a local because its xmlParser member supplies the two lists after
        // formart has run.
        NoteXmlParserC xmlParser = new NoteXmlParserC();
        ContentValues values = xmlParser.formart(xml, resourcesList);
        // Encoding must be read before the text fields because its value picks the branch that
        // copies them. An empty or missing tag gives 0, so a document without it takes the second
        // branch.
        type = getIntContentValues(values, TAG_TYPE, 0);
        encodingType = getIntContentValues(values, TAG_ENCODING, 0);
        // encoding 1 means the four text fields carry Base64, already decoded by the parser. An
        // empty or missing tag becomes "".
        if( 1 == encodingType){
        	if(TextUtils.isEmpty(values.getAsString(TAG_TITLE))){
        		title = "";
        	}else{
                title = values.getAsString(TAG_TITLE);
        	}

        	if(TextUtils.isEmpty(values.getAsString(TAG_CONTENT))){
        		content = "";
        	}else{
                content = values.getAsString(TAG_CONTENT);
        	}

        	if(TextUtils.isEmpty(values.getAsString(TAG_FOLDER))){
        		foldername = "";
        	}else{
                foldername = values.getAsString(TAG_FOLDER);
        	}

        	if(TextUtils.isEmpty(values.getAsString(TAG_LOCATION))){
        		location = "";
        	}else{
                location = values.getAsString(TAG_LOCATION);
        	}
        }else{
        	// In this branch a missing tag sets the field to null.
        	title = values.getAsString(TAG_TITLE);
        	content = values.getAsString(TAG_CONTENT);
        	foldername = values.getAsString(TAG_FOLDER);
        	location = values.getAsString(TAG_LOCATION);
        }

        // A missing or empty tag gives the default, so "15" gives 15, "" gives 0, and "abc" throws
        // NumberFormatException out of setXml.
        createdate = getContentValues(values, TAG_CREATE_DATE, 0);
        updatedate = getContentValues(values, TAG_UPDATE_DATE, 0);
        isprivate = getIntContentValues(values, TAG_ISPRIVATE, 0);

        if (values.getAsString(TAG_MARK) != null) {
            mark = values.getAsString(TAG_MARK);
        }
        // Copied as-is, so these become null when the tag is absent.
        miniatureUrl   = values.getAsString(TAG_MINIATRUE);
        note_type      = getIntContentValues(values, TAG_NOTE_TYPE, 0);
        alter_date     = getContentValues(values, TAG_ALERT_DATE,0);
        alter_type     = getIntContentValues(values, TAG_ALERT_TYPE,0);
        title_sortkey  = values.getAsString(TAG_TITLE_SOORTKEY);
        // Both lists come from the parser's inner xmlParser, so they reflect the formart call
        // above and must be fetched after it.
        markselectList = xmlParser.xmlParser.getMarkselectList();
        mutimediaInfoList = xmlParser.xmlParser.getMutimediaList();
    	note_count  = getIntContentValues(values, TAG_NOTE_COUNT, 0);
        // These four fall back to "" when the tag is absent. Unlike title or content in the
        // non-encoded branch, they never become null here.
        script_path = values.getAsString(TAG_SCRIPT_PATH) != null ? values.getAsString(TAG_SCRIPT_PATH) : "";
        script_url  = values.getAsString(TAG_SCRIPT_URL) != null ? values.getAsString(TAG_SCRIPT_URL) : "";
        wiew_height = getIntContentValues(values, TAG_VIEW_HEIGHT, 0);
        web_source  = values.getAsString(TAG_WEB_SOURCE) != null ? values.getAsString(TAG_WEB_SOURCE) : "";
        note_version = values.getAsString(TAG_NOTE_VERSION) != null ? values.getAsString(TAG_NOTE_VERSION) : "";
        // memo end
    }

    // memo
        private String script_path ="" ;
      /**
       * The memo strings start as "" and the numbers as 0, the same values setXml falls back to.
       */
      private String script_url = "";

      private String web_source = "";

      private int wiew_height = 0;

      private String note_version = "";
      private int note_count = 0;
  // memo end

    public long getContentValues(ContentValues values,String key, long defaValue) {
    	// Returns defaValue when the key is missing or its text is empty. Otherwise Long.parseLong
    	// decides, so a non-numeric value throws instead of falling back.
    	long resules = defaValue;
    	if (!TextUtils.isEmpty(values.getAsString(key))) {
			resules = Long.parseLong(values.getAsString(key));
		}
    	return resules;
    }
    public int getIntContentValues(ContentValues values,String key, int defaValue) {
    	// Same rule with Integer.parseInt, so text outside int range such as "3000000000" throws
    	// NumberFormatException rather than returning defaValue.
    	int resules = defaValue;
    	if (!TextUtils.isEmpty(values.getAsString(key))) {
			resules = Integer.parseInt(values.getAsString(key));
		}
    	return resules;
    }
}
