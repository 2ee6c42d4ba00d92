/*
 * Holds one note's fields and converts the note to and from XML. toXml and toXmlEx pass the note
 * to NoteXmlFormatter and write the result as UTF-8 bytes. setXml runs NoteXmlParser over the
 * incoming bytes, collects the values for a fixed list of tags, and overwrites most fields from
 * them, decoding four text fields from Base64 when the encoding tag is 1. getContentValues and
 * getIntContentValues turn parsed strings into numbers, with a default for missing values, and the
 * mark-select and multimedia lists come from the parser's own results.
 */
package com.gallavio.android.source.pim.note;

import android.content.ContentValues;
import android.text.TextUtils;

import com.gallavio.common.pim.model.common.FormatterException;
import com.gallavio.common.pim.vcard.ParseException;
import com.gallavio.util.Base64;
import com.gallavio.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Note data object
 */
public class Note {

    /**
     * Tag names that setXml asks the parser for; they are also the keys it reads back from the
     * parsed ContentValues.
     */
    private final static String TAG_TYPE = "type";
    
    private final static String TAG_TITLE = "title";

    private final static String TAG_CONTENT = "content";
    
    private final static String TAG_FOLDER = "folder";
    
    private final static String TAG_LOCATION = "location";
    
    private final static String TAG_CREATE_DATE = "create-date";
    
    private final static String TAG_UPDATE_DATE = "update-date";

    private final static String TAG_MARK = "mark";
    
    private final static String TAG_ISPRIVATE = "isPrivate";
    
    private final static String TAG_MINIATRUE = "miniature_url";
    
    private final static String TAG_ENCODING = "encoding";
    
    private final static String TAG_NOTE_TYPE = "note_type";
    
    private final static String TAG_ALERT_DATE = "alert_date";
    
    private final static String TAG_ALERT_TYPE = "alert_type";
    
    private final static String TAG_TITLE_SOORTKEY = "title_sortKey";
    
    private final static String TAG_MARK_SELECT = "mark_select";
    
    private final static String TAG_MUTIMEDIA_INFO = "mutimedia_info";
    
    /**
     * -1 until setId is called; setXml does not change it.
     */
    private long id = -1;
    
    private final static String TAG = "Note";

    private int type = 0;

    private String title = "";

    private String content = "";

    private String foldername = "";

    private long createdate = 0;

    private long updatedate = 0;

    /**
     * Defaults to "0", and setXml keeps the current value when the XML has no mark.
     */
    private String mark = "0";

    private int isprivate = 0;

    private String location = "";

    /**
     * Kept apart from id; nothing in this class derives one from the other.
     */
    private long note_id = 0;
    
    private String miniatureUrl;
    
    private byte[] minuature;
    
    private int note_type = 0;
    
    /**
     * -1 by default, but setXml stores 0, not -1, when the XML has no alert date.
     */
    private long alter_date = -1;
    
    private int alter_type = 0;
    
    private String title_sortkey = "";
    
    /**
     * Set only by setXml and not read anywhere else in this class; it selects how setXml reads the
     * text fields.
     */
    private int encodingType = 0;
    
    private boolean isFromShare = false;
    
    /**
     * Both lists stay null until setXml or a setter fills them, and the getters return these same
     * list objects.
     */
    private ArrayList<MarkSelect.MarkSelectData> markselectList = null;
    
    private ArrayList<MutimediaInfo.MutimediaData> mutimediaInfoList = null;
    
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
        return this.mark;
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
     * Parses the decimal string with Long.parseLong, so a null or non-numeric id throws
     * NumberFormatException.
     */
    public void setId(String id) {
    	setId(Long.parseLong(id));
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public long getId() {
    	return this.id;
    }
    
    /**
     * miniatureUrl starts null; setXml overwrites it with the miniature_url value, or with null
     * when that tag is absent.
     */
    public void setMiniaturePath(String miniature) {
    	miniatureUrl = miniature;
    }
    
    public String getMiniaturePath() {
		return miniatureUrl;
    }
    
	public void setMiniaturePicture(byte[] miniature) {
		this.minuature = miniature;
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

	public ArrayList<MarkSelect.MarkSelectData> getMarkSelectData() {
		return markselectList;
	}

	public void setMarkselectData(ArrayList<MarkSelect.MarkSelectData> markselectList) {
		this.markselectList = markselectList;
	}

	public ArrayList<MutimediaInfo.MutimediaData> getMutimediaInfoData() {
		return mutimediaInfoList;
	}

	public void setMutiamediaInfoData(ArrayList<MutimediaInfo.MutimediaData> mutimediaInfoList) {
		this.mutimediaInfoList = mutimediaInfoList;
	}
	
    /**
     * Writes the extended Xml of this Note to the given stream
     */
    public void toXmlEx(OutputStream os) throws FormatterException, IOException {
        // formatNoteEx builds the extended form; only the formatter call differs from toXml, and
        // the stream is neither flushed nor closed here.
        NoteXmlFormatter formater = new NoteXmlFormatter();
        os.write(formater.formatNoteEx(this).getBytes("UTF-8"));
    }

    /**
     * Writes the Xml of this Note to the given stream
     */
    public void toXml(OutputStream os) throws FormatterException, IOException {
        NoteXmlFormatter formater = new NoteXmlFormatter();
        os.write(formater.formatNote(this).getBytes("UTF-8"));
    }
    
    /**
     * Update the Note according to the note xml
     */
    public void setXml(byte[] noteXml) throws ParseException {
        Log.trace(TAG, "Creating note from xml");
        // new String(byte[]) decodes with the platform default charset.
        String xml = new String(noteXml);
        // Only tags in this list are extracted into the ContentValues below; a tag left out would
        // read as absent.
        List<String> mlables = new ArrayList<String>();
        mlables.add(TAG_TYPE);
        mlables.add(TAG_TITLE);
        mlables.add(TAG_CONTENT);
        mlables.add(TAG_CREATE_DATE);
        mlables.add(TAG_UPDATE_DATE);
        mlables.add(TAG_FOLDER);
        mlables.add(TAG_LOCATION);
        mlables.add(TAG_ISPRIVATE);
        mlables.add(TAG_MARK);
        mlables.add(TAG_MINIATRUE);
        mlables.add(TAG_NOTE_TYPE);
        mlables.add(TAG_ALERT_DATE);
        mlables.add(TAG_ALERT_TYPE);
        mlables.add(TAG_TITLE_SOORTKEY);
        mlables.add(TAG_MARK_SELECT);
        mlables.add(TAG_MUTIMEDIA_INFO);
        mlables.add(TAG_ENCODING);
        NoteXmlParser xmlHandler = new NoteXmlParser();
        ContentValues values = xmlHandler.formart(xml, mlables);
        // Numeric fields default to 0 when their tag is missing or empty, e.g. an absent type
        // gives 0 while "3" gives 3; a non-numeric value throws NumberFormatException out of
        // setXml.
        type = getIntContentValues(values, TAG_TYPE, 0);
        encodingType = getIntContentValues(values, TAG_ENCODING, 0);
        // encoding 1: text fields are Base64 encoded
        if (1 == encodingType) {
            // Empty or missing values become "" here instead of going through Base64.decode.
            if (TextUtils.isEmpty(values.getAsString(TAG_TITLE))) {
				title = "";
			} else {
				title = Base64.decode(values.getAsString(TAG_TITLE),
						"UTF-8");
			}
            if (TextUtils.isEmpty(values.getAsString(TAG_CONTENT))) {
				content = "";
			} else {
				content = Base64.decode(values.getAsString(TAG_CONTENT),
						"UTF-8");
			}
            if (TextUtils.isEmpty(values.getAsString(TAG_FOLDER))) {
				foldername = "";
			} else {
				foldername = Base64.decode(values.getAsString(TAG_FOLDER),
						"UTF-8");
			}
            if (TextUtils.isEmpty(values.getAsString(TAG_LOCATION))) {
				location = "";
			} else {
				location = Base64.decode(values.getAsString(TAG_LOCATION),
						"UTF-8");
			}
        } else {
        	// Values are taken as given and may be null.
        	title = values.getAsString(TAG_TITLE);
        	content = values.getAsString(TAG_CONTENT);
        	foldername = values.getAsString(TAG_FOLDER);
        	location = values.getAsString(TAG_LOCATION);
        }
        createdate = getContentValues(values, TAG_CREATE_DATE, 0);
        updatedate = getContentValues(values, TAG_UPDATE_DATE, 0);
        isprivate = getIntContentValues(values, TAG_ISPRIVATE, 0);
        if(values.getAsString(TAG_MARK)!=null){
        	mark = values.getAsString(TAG_MARK);
        }
        // Overwritten even when the tag is absent, which leaves null; title_sortkey below is
        // handled the same way.
        miniatureUrl = values.getAsString(TAG_MINIATRUE);
        note_type = getIntContentValues(values, TAG_NOTE_TYPE, 0);
        alter_date = getContentValues(values, TAG_ALERT_DATE, 0);
        alter_type = getIntContentValues(values, TAG_ALERT_TYPE, 0);
        title_sortkey = values.getAsString(TAG_TITLE_SOORTKEY);
        // Both lists come from the parser state left by formart, so they must be read after that
        // call.
        markselectList = xmlHandler.xmlParser.getMarkselectList(); 
        mutimediaInfoList = xmlHandler.xmlParser.getMutimediaList();
    }
    
    /**
     * Returns defaultVal for a null or empty value, otherwise Long.parseLong of it; e.g. "42"
     * gives 42, "" gives defaultVal, and "4x" throws NumberFormatException.
     */
    public long getContentValues(ContentValues values, String lable, long defaultVal) {
        long longValue = defaultVal;
        if (!TextUtils.isEmpty(values.getAsString(lable))) {
            longValue = Long.parseLong(values.getAsString(lable));
        }
        return longValue;
    }
    
    /**
     * Same rule as getContentValues but with Integer.parseInt, so values beyond the int range also
     * throw NumberFormatException.
     */
    public int getIntContentValues(ContentValues values, String lable, int defaultVal) {
        int intValue = defaultVal;
        if (!TextUtils.isEmpty(values.getAsString(lable))) {
            intValue = Integer.parseInt(values.getAsString(lable));
        }
        return intValue;
    }
    
}
