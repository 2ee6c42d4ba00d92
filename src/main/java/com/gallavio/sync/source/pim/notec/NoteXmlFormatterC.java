package com.gallavio.sync.source.pim.notec;

import android.text.TextUtils;

import com.zalrelor.android.common.utils.Base64;

import java.util.Locale;

/**
 * Builds single-line XML strings for notes and note groups. Fields are composed with CRLF endings,
 * and every CRLF is stripped once the document is assembled.
 */
public class NoteXmlFormatterC {
	 
	private static final String CRLF = "\r\n";

    /**
     * the xml string is the xml format header.
     */
    private static final String TAG_XML_STRING =
        "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
    /**
     * The CRLFs here only keep the pieces apart while building. replaceAll removes them from the
     * result.
     */
    private static final String TAG_NOTE_BEGIN = CRLF + "<note>" + CRLF;

    private static final String TAG_NOTE_END     = "</note>";
    
    private static final String TAG_TITLE = "<title>%s</title>"
            + CRLF;
 
    private static final String TAG_TITLE_BASE64 = "<title encoding=\"base64\">"
            + "%s</title>" + CRLF;
    
    private static final String TAG_CDATA_BEGIN = "<![CDATA[";
    
    private static final String TAG_CDATA_END = "]]>";
    
    private static final String TAG_CONTENT    = "<content>%s</content>" + CRLF;
    private static final String TAG_CONTENT_BASE64    =
                                 "<content encoding=\"base64\">%s</content>" + CRLF;

    private static final String TAG_FOLDER    = "<folder>%s</folder>" + CRLF;
    private static final String TAG_FOLDER_BASE64    =
        "<folder encoding=\"base64\">%s</folder>" + CRLF;
    
    private static final String TAG_LOCATION_BASE64    =
        "<location encoding=\"base64\">%s</location>" + CRLF;
    
    
    private static final String TAG_GROUP_NAME_BASE64 = "<name encoding=\"base64\">"
                                                    + "%s</name>" + CRLF;

    /**
     * default construction.
     */
    public NoteXmlFormatterC() {
    }

    /**
     * this function is to format a note group into a xml string for sync
     * @param group NoteGroupC
     * @return String
     */
    public String formatNoteGroup(final NoteGroupC group) {
        // Stripping CRLF also removes any CRLF inside unencoded values such as the security flag.
        // Base64 fields contain none.
        String ret = new StringBuffer()
                        .append(TAG_XML_STRING)
                        .append(CRLF + "<group>" + CRLF)
                        .append(composeFieldGroupName(group.getGroupName()))
                        .append(composeFieldFlag(group.getIsSystem()))
                        .append(composeFieldSort(group.getSort()))
                        .append(composeFieldSecurity(group.getIsSecurity()))
                        .append("<group_encoding>" + "1"
                                + "</group_encoding>")
                        .append("</group>").toString()
                                              .replaceAll(CRLF, "");
        return ret;
    }

    /**
     * Differs from formatNote: it writes no location and no encoding element, and it emits an item
     * plus a subItem for each multimedia entry instead of a single item.
     */
    public String formatNoteEx(NoteC c){
        int i = 0;
        
        StringBuffer noteBuf = new StringBuffer();
        
        noteBuf.append(TAG_XML_STRING).append(TAG_NOTE_BEGIN);
        
        noteBuf.append(composeFieldType(c.getType()));

        noteBuf.append(composeFieldTitleEx(c.getTitle()));
        
        noteBuf.append(composeFieldContentEx(c.getContent()));
        
        noteBuf.append(composeFieldCreatetime(c.getCreatedate()));
        
        noteBuf.append(composeFieldUpdatetime(c.getUpdatedate()));

        noteBuf.append(composeFieldFolderEx(c.getFoldername()));
        
        noteBuf.append(composeFieldisPrivate(c.getIsprivate()));

        noteBuf.append(composeFieldMark(c.getMark()));

        noteBuf.append(composeFieldMiniature(c.getMiniaturePath()));

        noteBuf.append(composeFieldNoteType(c.getNoteType()));

        noteBuf.append(composeFieldAlerTData(c.getAlterData()));
        
        noteBuf.append(composeFieldAlertType(c.getAlterType()));
        
        noteBuf.append(composeFieldTitleKey(c.getTitleSortKey()));
        
        noteBuf.append(composeFieldNoteCountType(c.getNote_count()));
        
        noteBuf.append(composeFieldScrptPathType(c.getScrpt_path()));
        
        noteBuf.append(composeFieldScrptUrlType(c.getScript_url()));
        
        noteBuf.append(composeFieldWebSource(c.getWeb_source()));
        
        noteBuf.append(composeFieldNoteVersion(c.getNote_version()));

        noteBuf.append(composeFieldViewHeight(c.getWiew_height()));

        noteBuf.append("<mark_select>");
        // A null list still writes an empty mark_select element.
        if(c.getMarkSelectData() != null){
            for(i=0;i<c.getMarkSelectData().size();i++){
                noteBuf.append(composeFieldMarkselect(c.getMarkSelectData().get(i)));
            }
        }
        noteBuf.append("</mark_select>");
        
        noteBuf.append("<mutimedia_info>");
        if(c.getMutimediaInfoData() != null)
        {
            for(i=0;i<c.getMutimediaInfoData().size();i++) {
                // The item for an entry is always followed directly by its subItem, so the two
                // alternate in entry order.
                noteBuf.append(composeFieldMarkselectEx(c.getMutimediaInfoData().get(i)));
                noteBuf.append(composeFieldMarkselectSubEx(c.getMutimediaInfoData().get(i)));
            }
        }
        noteBuf.append("</mutimedia_info>");
        
        
        noteBuf.append(TAG_NOTE_END);
        String noteString = noteBuf.toString().replaceAll(CRLF, "");

        return noteString;
    }
    /**
     * Writes location and a closing encoding element of 1. Each multimedia entry becomes one
     * eight-field item.
     */
    public String formatNote(NoteC c){
        int i = 0;
        
        StringBuffer noteBuf = new StringBuffer();
        
        noteBuf.append(TAG_XML_STRING).append(TAG_NOTE_BEGIN);
        
        noteBuf.append(composeFieldType(c.getType()));

        noteBuf.append(composeFieldTitleEx(c.getTitle()));
        
        noteBuf.append(composeFieldContentEx(c.getContent()));
        
        noteBuf.append(composeFieldCreatetime(c.getCreatedate()));
        
        noteBuf.append(composeFieldUpdatetime(c.getUpdatedate()));

        noteBuf.append(composeFieldFolderEx(c.getFoldername()));
        
        noteBuf.append(composeFieldLocationEx(c.getLocation()));
        
        noteBuf.append(composeFieldisPrivate(c.getIsprivate()));

        noteBuf.append(composeFieldMark(c.getMark()));

        noteBuf.append(composeFieldMiniature(c.getMiniaturePath()));

        noteBuf.append(composeFieldNoteType(c.getNoteType()));

        noteBuf.append(composeFieldAlerTData(c.getAlterData()));
        
        noteBuf.append(composeFieldAlertType(c.getAlterType()));
        
        noteBuf.append(composeFieldTitleKey(c.getTitleSortKey()));
        
        noteBuf.append(composeFieldNoteCountType(c.getNote_count()));
        
        noteBuf.append(composeFieldScrptPathType(c.getScrpt_path()));
        
        noteBuf.append(composeFieldScrptUrlType(c.getScript_url()));
        
        noteBuf.append(composeFieldWebSource(c.getWeb_source()));
        
        noteBuf.append(composeFieldNoteVersion(c.getNote_version()));

        noteBuf.append(composeFieldViewHeight(c.getWiew_height()));

        noteBuf.append("<mark_select>");
        if(c.getMarkSelectData() != null){
            for(i=0;i<c.getMarkSelectData().size();i++){
                noteBuf.append(composeFieldMarkselect(c.getMarkSelectData().get(i)));
            }
        }
        noteBuf.append("</mark_select>");
        
        noteBuf.append("<mutimedia_info>");
        if(c.getMutimediaInfoData() != null)
        {
            for(i=0;i<c.getMutimediaInfoData().size();i++)
                noteBuf.append(composeFieldMutimediaData(c.getMutimediaInfoData().get(i)));

        }
        noteBuf.append("</mutimedia_info>");
        
        // Appears only in this format, after the multimedia section and before the closing note
        // tag.
        noteBuf.append("<encoding>" + 1 + "</encoding>");
        noteBuf.append(TAG_NOTE_END);
        String noteString = noteBuf.toString().replaceAll(CRLF, "");

        return noteString;
    }

    /**
     * this function is to compose the Group Name field
     * @param value the value of Group Name field
     * @return the xml format string of a Group Name field
     */
    public String composeFieldGroupName(String value) {
        // getBytes uses the platform default charset, which is UTF-8 on Android. A null name
        // throws NullPointerException.
        return String.format(TAG_GROUP_NAME_BASE64,
                             new String(Base64.encode(value.getBytes())));
    }

    /**
     * this function is to compose the issystem field
     * @param value the value
     * @return the xml format string of the field
     */
    public String composeFieldFlag(final int value) {
        return String.format(Locale.US, "<issystem>%d</issystem>" + CRLF, value);
    }

    /**
     * this function is to compose the sort field
     * @param value the value
     * @return the xml format string of the field
     */
    public String composeFieldSort(final int value) {
        return String.format(Locale.US, "<sort>%d</sort>" + CRLF, value);
    }

    /**
     * this function is to compose the security flag field
     * @param value the value
     * @return the xml format string of the field
     */
    public String composeFieldSecurity(final String value) {
        return String.format("<security_flag>%s</security_flag>" + CRLF, value);
    }

    /**
     * this function is to compose the title field
     * @param value the value of title field
     * @return the xml format string of a title field
     */
    public String composeFieldTitle(final String value) {
        // The value goes inside CDATA without escaping.
        return String.format(TAG_TITLE, TAG_CDATA_BEGIN + value + TAG_CDATA_END);
    }

    /**
     * this function is to compose the type field
     * @param value the value of type field
     * @return the xml format string of a type field
     */
    public String composeFieldType(final int value) {
        return String.format(Locale.US, "<type>%d</type>" + CRLF, value);
    }

    /**
     * this function is to compose the title field
     * @param value the value of title field
     * @return the xml format string of a title field
     */
    public String composeFieldTitleEx(final String value) {
        // A null title throws NullPointerException, unlike content, where null gives an empty
        // element.
        return String.format(TAG_TITLE_BASE64,
                             new String(Base64.encode(
                                        value.getBytes())));
    }

    /**
     * this function is to compose the content field
     * @param value the content of the note
     * @return the xml format string of a content field
     */
    public String composeFieldContent(final String value) {
        return String.format(TAG_CONTENT, TAG_CDATA_BEGIN + value + TAG_CDATA_END);
    }

    /**
     * Returns a string representing the <content encoding="base64"></content>
     *  portion of the note
     *
     * @param value the content of the note
     *
     * @return the content field as a String.
     */
    public String composeFieldContentEx(final String value) {
        // Null or empty content yields an empty base64 content element instead of failing.
        if(TextUtils.isEmpty(value)){
            return String.format(TAG_CONTENT_BASE64,"");
        }else{
            return String.format(TAG_CONTENT_BASE64,
                    new String(Base64.encode(
                           value.getBytes())));
        }
    }

    /**
     * this function is to compose the create-time field
     * @param value the create-time of the note
     * @return the xml format string of a create-time field
     */
    public String composeFieldCreatetime(final long value) {
        // The number is written as decimal digits, e.g. 1234 gives
        // <create-date>1234</create-date>.
        return String.format("<create-date>%s</create-date>" + CRLF, Long.toString(value));
    }

    /**
     * this function is to compose the update-time field
     * @param value the update-time of the note
     * @return the xml format string of an update-time field
     */
    public String composeFieldUpdatetime(final long value) {
        return String.format("<update-date>%s</update-date>" + CRLF, Long.toString(value));
    }

    /**
     * this function is to format a folder field
     * @param value String the folder String
     * @return a folder info string
     */
    public String composeFieldFolder(final String value) {
        return String.format(TAG_FOLDER, TAG_CDATA_BEGIN + value
                                         + TAG_CDATA_END);
    }

    /**
     * this function is to format a folder field
     * @param value String the folder String
     * @return a folder info string
     */
    public String composeFieldFolderEx(final String value) {
        // A null folder throws NullPointerException. composeFieldLocationEx behaves the same way.
        return String.format(TAG_FOLDER_BASE64, new String(
                                        Base64.encode(value.getBytes())));
    }
    
    public String composeFieldLocationEx(final String value) {
        return String.format(TAG_LOCATION_BASE64, new String(
                                        Base64.encode(value.getBytes())));
    }
 
    public String composeFieldisPrivate(final int value){
        return String.format(Locale.US, "<isPrivate>%d</isPrivate>" + CRLF, value);
    }
    
    /**
     * String.format writes "null" for a null %s. This applies to mark and the other plain-text
     * fields below.
     */
    public String composeFieldMark(final String value){
        return String.format("<mark>%s</mark>" + CRLF, value);
    }
    
    public String composeFieldMiniature(final String value){
        return String.format("<miniature_url>%s</miniature_url>" + CRLF, value);
    }
    
    public String composeFieldNoteType(final int value){
        return String.format(Locale.US, "<note_type>%d</note_type>" + CRLF, value);
    }
    
    public String composeFieldAlerTData(final long value){
        return String.format("<alert_date>%s</alert_date>" + CRLF, Long.toString(value));
    }
    
    public String composeFieldAlertType(final int value){
        return String.format(Locale.US, "<alert_type>%d</alert_type>" + CRLF, value);
    }
    
    public String composeFieldTitleKey(final String value){
        return String.format("<title_sortKey>%s</title_sortKey>" + CRLF,
                value == null ? null : TextUtils.htmlEncode(value));
    }
    
    public String composeFieldNoteCountType(final int value){
        return String.format(Locale.US, "<note_count>%d</note_count>" + CRLF, value);
    }
    
    public String composeFieldScrptPathType(final String value){
        return String.format("<script_path>%s</script_path>" + CRLF, value);
    }
    
    public String composeFieldScrptUrlType(final String value){
        return String.format("<script_url>%s</script_url>" + CRLF, value);
    }
    
    public String composeFieldWebSource(final String value){
        return String.format("<web_source>%s</web_source>" + CRLF,
                value == null ? null : TextUtils.htmlEncode(value));
    }
    
    public String composeFieldViewHeight(final int value){
        return String.format(Locale.US, "<view_height>%d</view_height>" + CRLF, value);
    }
    
    public String composeFieldNoteVersion(final String value){
        return String.format("<note_version>%s</note_version>" + CRLF, value);
    }
    
    public String composeFieldMarkselect(final MarkSelectC.MarkSelectDataC value){
        // Each value is followed by a semicolon, e.g. start 3, end 10, color 2 gives
        // <item>3;10;2;</item>.
        return String.format(Locale.US, "<item>%d;%d;%d;</item>" + CRLF, value.start, value.end, value.color);
    }
    
    public String composeFieldMutimediaData(final MutimediaInfoC.MutimediaDataC value){
        // Eight semicolon-terminated fields. Only fileUrl and ratio are base64-encoded, and a null
        // or empty one becomes an empty field.
        return String.format(Locale.US, "<item>%s;%d;%d;%d;%d;%d;%d;%s;</item>" + CRLF, encodeMarkData(value.fileUrl), 
                value.position, value.type, value.left, value.top, value.width, value.height, 
                encodeMarkData(value.ratio));
    }
    
    public String composeFieldMarkselectEx(final MutimediaInfoC.MutimediaDataC value){
        // Only fileUrl and thumbUrl are encoded here. filePath and thumbPath go in as plain text,
        // so a null one appears as "null".
        return String.format(Locale.US, "<item>%s;%d;%d;%s;%s;%s;</item>" + CRLF, encodeMarkData(value.fileUrl), 
                value.position, value.type, value.filePath, 
                encodeMarkData(value.thumbUrl), value.thumbPath);
    }
    
    public String composeFieldMarkselectSubEx(final MutimediaInfoC.MutimediaDataC value){
        // Seven fields, all text ones encoded. Unlike item, there is no semicolon after the last
        // field.
        return String.format(Locale.US, "<subItem>%s;%s;%s;%d;%d;%s;%s</subItem>" + CRLF, encodeMarkData(value.filePath), 
        encodeMarkData(value.thumbUrl), encodeMarkData(value.thumbPath),
        value.thumbWidth, value.thumbHeight, 
        encodeMarkData(value.thumbMUrl), encodeMarkData(value.thumbSUrl));
    }
    
    // Base64-encodes the value; null or empty gives an empty string
    public String encodeMarkData(final String value) {
    	return (!TextUtils.isEmpty(value)) ? 
        new String(Base64.encode(value.getBytes())) : "";
    }
    
}
