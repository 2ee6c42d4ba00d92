/*
 * Serializes notes and note groups into single-line XML strings. Each public format method first
 * appends a fixed XML declaration. It then appends a series of composeField fragments to a
 * StringBuffer, each ending in CRLF, and finally strips every CRLF pair from the result. Free-text
 * fields such as group name, title, content, folder and location are Base64 encoded and tagged
 * with encoding="base64". Integer fields are formatted with Locale.US. The mark/select and
 * multimedia lists are written as semicolon-separated <item> entries inside their own container
 * elements.
 */
package com.gallavio.android.source.pim.note;

import android.text.TextUtils;

import com.gallavio.util.Base64;

import java.util.Locale;

public class NoteXmlFormatter {

    /**
     * Used twice: appended at the end of each fragment, and then passed as a regex to replaceAll
     * to remove those pairs from the finished document; as a pattern, "\r\n" matches a literal CR
     * LF pair.
     */
    private static final String CRLF = "\r\n";

    private static final String TAG_XML_STRING = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

    private static final String TAG_GROUP_NAME_BASE64 = "<name encoding=\"base64\">%s</name>\r\n";
    private static final String TAG_TITLE = "<title>%s</title>\r\n";
    private static final String TAG_TITLE_BASE64 = "<title encoding=\"base64\">%s</title>\r\n";
    private static final String TAG_CDATA_BEGIN = "<![CDATA[";
    private static final String TAG_CDATA_END = "]]>";
    private static final String TAG_CONTENT = "<content>%s</content>\r\n";
    private static final String TAG_CONTENT_BASE64 = "<content encoding=\"base64\">%s</content>\r\n";
    private static final String TAG_FOLDER = "<folder>%s</folder>\r\n";
    private static final String TAG_FOLDER_BASE64 = "<folder encoding=\"base64\">%s</folder>\r\n";
    private static final String TAG_LOCATION_BASE64 = "<location encoding=\"base64\">%s</location>\r\n";

    private static final String TAG_NOTE_BEGIN = "\r\n<note>\r\n";

    private static final String TAG_NOTE_END = "</note>";

    /**
     * Formats a group as XML, with the name base64 encoded.
     */
    public String formatNoteGroup(NoteGroup group) {
        StringBuffer output = new StringBuffer();

        output.append(TAG_XML_STRING);

        output.append("\r\n<group>\r\n");
        output.append(composeFieldGroupName(group.getGroupName()));
        output.append(composeFieldFlag(group.getIsSystem()));
        output.append(composeFieldSort(group.getSort()));

        output.append(composeFieldSecurity(group.getIsSecurity()));

        // Written as the constant 1 for every group, whatever the group's fields hold.
        output.append("<group_encoding>1</group_encoding>");
        output.append("</group>");

        // Removing CRLF makes the whole document one line. It also removes any CR LF pair inside a
        // value written without encoding, such as the security flag or miniature path.
        return output.toString().replaceAll(CRLF, "");
    }

    /**
     * Full note form: unlike formatNoteEx it includes the location and a closing
     * <encoding>1</encoding>, and it writes each multimedia entry in the three-field item form.
     */
    public String formatNote(Note note) {

        StringBuffer output = new StringBuffer();

        output.append(TAG_XML_STRING);

        output.append(TAG_NOTE_BEGIN);
        output.append(composeFieldType(note.getType()));
        output.append(composeFieldTitleEx(note.getTitle()));
        output.append(composeFieldContentEx(note.getContent()));
        output.append(composeFieldCreatetime(note.getCreatedate()));
        output.append(composeFieldUpdatetime(note.getUpdatedate()));
        output.append(composeFieldFolderEx(note.getFoldername()));
        output.append(composeFieldLocationEx(note.getLocation()));
        output.append(composeFieldisPrivate(note.getIsprivate()));
        output.append(composeFieldMark(note.getMark()));
        output.append(composeFieldMiniature(note.getMiniaturePath()));
        output.append(composeFieldNoteType(note.getNoteType()));
        output.append(composeFieldAlerTData(note.getAlterData()));
        output.append(composeFieldAlertType(note.getAlterType()));
        output.append(composeFieldTitleKey(note.getTitleSortKey()));

        // mark_select
        output.append("<mark_select>");
        // A null list still produces an empty <mark_select></mark_select> pair, so the container
        // element is always present.
        if (null != note.getMarkSelectData()) {
            int ncount = note.getMarkSelectData().size();
            for (int i = 0; i < ncount; i++) {
                // Each entry becomes start;end;color; in an item, e.g. start 3, end 8, color 255
                // gives <item>3;8;255;</item>.
                output.append(composeFieldMarkselect((MarkSelect.MarkSelectData) note.getMarkSelectData()
                        .get(i)));
            }
        }
        output.append("</mark_select>");
        
        // mutimedia_info
        output.append("<mutimedia_info>");
        if (null != note.getMutimediaInfoData()) {
            int ncount = note.getMutimediaInfoData().size();
            for (int i = 0; i < ncount; i++) {
                // The cast selects the MutimediaData overload, which writes
                // base64(fileUrl);position;type;. A null or empty URL gives an empty first field,
                // e.g. <item>;2;1;</item>.
                output.append(composeFieldMarkselect((MutimediaInfo.MutimediaData) note
                        .getMutimediaInfoData().get(i)));
            }
        }
        output.append("</mutimedia_info>");

        output.append("<encoding>1</encoding>");
        output.append(TAG_NOTE_END);

        return output.toString().replaceAll(CRLF, "");
    }

    /**
     * Differs from formatNote: there is no location and no <encoding> element, and every
     * multimedia entry is written as an extended <item> followed by a <subItem> for the same
     * entry.
     */
    public String formatNoteEx(Note note) {

        StringBuffer output = new StringBuffer();

        output.append(TAG_XML_STRING);

        output.append(TAG_NOTE_BEGIN);
        output.append(composeFieldType(note.getType()));
        output.append(composeFieldTitleEx(note.getTitle()));
        output.append(composeFieldContentEx(note.getContent()));

        output.append(composeFieldCreatetime(note.getCreatedate()));
        output.append(composeFieldUpdatetime(note.getUpdatedate()));
        output.append(composeFieldFolderEx(note.getFoldername()));

        output.append(composeFieldisPrivate(note.getIsprivate()));
        output.append(composeFieldMark(note.getMark()));
        output.append(composeFieldMiniature(note.getMiniaturePath()));
        output.append(composeFieldNoteType(note.getNoteType()));
        output.append(composeFieldAlerTData(note.getAlterData()));
        output.append(composeFieldAlertType(note.getAlterType()));
        output.append(composeFieldTitleKey(note.getTitleSortKey()));

        // mark_select
        output.append("<mark_select>");
        if (null != note.getMarkSelectData()) {
            int ncount = note.getMarkSelectData().size();
            for (int i = 0; i < ncount; i++) {
                output.append(composeFieldMarkselect((MarkSelect.MarkSelectData) note.getMarkSelectData()
                        .get(i)));
            }
        }
        output.append("</mark_select>");

        // mutimedia_info
        output.append("<mutimedia_info>");
        if (null != note.getMutimediaInfoData()) {
            int ncount = note.getMutimediaInfoData().size();
            for (int i = 0; i < ncount; i++) {
                // The extended item and its subItem are written back to back, so a reader can
                // attach the subItem to the item just before it.
                output.append(composeFieldMarkselectEx((MutimediaInfo.MutimediaData) note
                        .getMutimediaInfoData().get(i)));
                output.append(composeFieldMarkselectSubEx((MutimediaInfo.MutimediaData) note
                        .getMutimediaInfoData().get(i)));
            }
        }
        output.append("</mutimedia_info>");
        output.append(TAG_NOTE_END);

        return output.toString().replaceAll(CRLF, "");
    }

    // Format field

    public String composeFieldGroupName(String groupName) {
        // getBytes uses the platform default charset. A null group name throws
        // NullPointerException here.
        return String.format(TAG_GROUP_NAME_BASE64, new String(Base64
                .encode(groupName.getBytes())));
    }

    public String composeFieldFlag(int flag) {
        // Locale.US keeps %d output in ASCII digits whatever the device locale is.
        return String.format(Locale.US, "<issystem>%d</issystem>\r\n", flag);
    }

    public String composeFieldSort(int sort) {
        return String.format(Locale.US, "<sort>%d</sort>\r\n", sort);
    }

    public String composeFieldSecurity(String security) {
        // Inserted as is; String.format renders a null security value as the text "null".
        return String.format("<security_flag>%s</security_flag>\r\n", security);
    }

    public String composeFieldTitle(String title) {
        return String.format(TAG_TITLE, TAG_CDATA_BEGIN + title
                + TAG_CDATA_END);
    }

    public String composeFieldType(int type) {
        return String.format(Locale.US, "<type>%d</type>\r\n", type);
    }

    public String composeFieldTitleEx(String title) {
        // Unlike composeFieldContentEx there is no empty check, so a null title throws
        // NullPointerException at getBytes.
        return String.format(TAG_TITLE_BASE64, new String(Base64
                .encode(title.getBytes())));
    }

    public String composeFieldContent(String content) {
        return String.format(TAG_CONTENT, TAG_CDATA_BEGIN + content
                + TAG_CDATA_END);
    }

    public String composeFieldContentEx(String content) {
        // Null or empty content produces an empty base64 element instead of calling getBytes, so
        // null content does not throw.
        if (TextUtils.isEmpty(content)) {
            return String.format(TAG_CONTENT_BASE64, "");
        } else {
            return String.format(TAG_CONTENT_BASE64, new String(Base64
                    .encode(content.getBytes())));
        }
    }

    public String composeFieldCreatetime(long createtime) {
        // String.valueOf adds no locale grouping, e.g. 1500 is written as 1500.
        return String.format("<create-date>%s</create-date>\r\n",
                String.valueOf(createtime));
    }

    public String composeFieldUpdatetime(long updatetime) {
        return String.format("<update-date>%s</update-date>\r\n",
                String.valueOf(updatetime));
    }

    public String composeFieldFolder(String floder) {
        return String.format(TAG_FOLDER, TAG_CDATA_BEGIN + floder
                + TAG_CDATA_END);
    }

    public String composeFieldFolderEx(String floder) {
        return String.format(TAG_FOLDER_BASE64, new String(Base64
                .encode(floder.getBytes())));
    }

    public String composeFieldLocationEx(String location) {
        return String.format(TAG_LOCATION_BASE64, new String(Base64
                .encode(location.getBytes())));
    }

    public String composeFieldisPrivate(int isprivate) {
        return String.format(Locale.US, "<isPrivate>%d</isPrivate>\r\n", isprivate);
    }

    public String composeFieldMark(String mark) {
        // A null mark is written as the literal text "null". Otherwise htmlEncode escapes the
        // characters that XML treats as markup.
        return String.format("<mark>%s</mark>\r\n", mark == null ? null : TextUtils.htmlEncode(mark));
    }

    public String composeFieldMiniature(String miniature) {
        // Written with no escaping and no encoding.
        return String.format("<miniature_url>%s</miniature_url>\r\n", miniature);
    }

    public String composeFieldNoteType(int notetype) {
        return String.format(Locale.US, "<note_type>%d</note_type>\r\n", notetype);
    }

    public String composeFieldAlerTData(long alterdata) {
        return String.format("<alert_date>%s</alert_date>\r\n",
                String.valueOf(alterdata));
    }

    public String composeFieldAlertType(int alertType) {
        return String.format(Locale.US, "<alert_type>%d</alert_type>\r\n", alertType);
    }

    public String composeFieldTitleKey(String sortKey) {
        // Same null and escaping rule as composeFieldMark.
        return String.format("<title_sortKey>%s</title_sortKey>\r\n", sortKey == null ? null : TextUtils.htmlEncode(sortKey));
    }

    public String composeFieldMarkselect(MarkSelect.MarkSelectData markselect) {
        return String.format(Locale.US, "<item>%d;%d;%d;</item>\r\n", markselect.start,
                markselect.end, markselect.color);
    }
    
    public String composeFieldMarkselect(MutimediaInfo.MutimediaData mutimedia) {
        return String.format(Locale.US, "<item>%s;%d;%d;</item>\r\n",
                encodeMarkData(mutimedia.fileUrl), mutimedia.position, mutimedia.type);
    }
    
    public String composeFieldMarkselectEx(MutimediaInfo.MutimediaData mutimedia) {
        // fileUrl and thumbUrl go through encodeMarkData, but filePath and thumbPath are inserted
        // raw. Those two paths therefore must not contain ';' if fields are to stay aligned when
        // split on ';'.
        return String.format(Locale.US, "<item>%s;%d;%d;%s;%s;%s;</item>\r\n",encodeMarkData(mutimedia.fileUrl), mutimedia.position,
                mutimedia.type,mutimedia.filePath,encodeMarkData(mutimedia.thumbUrl),
                mutimedia.thumbPath);
    }
    
    public String composeFieldMarkselectSubEx(MutimediaInfo.MutimediaData mutimedia) {
        // Seven fields, the last with no trailing semicolon. Every string goes through
        // encodeMarkData, so null or empty strings become empty fields, while width and height are
        // written with %d.
        return String.format(Locale.US, "<subItem>%s;%s;%s;%d;%d;%s;%s</subItem>\r\n",
                encodeMarkData(mutimedia.filePath),encodeMarkData(mutimedia.thumbUrl),encodeMarkData(mutimedia.thumbPath),
                mutimedia.thumbWidth,mutimedia.thumbHeight, encodeMarkData(mutimedia.thumbMUrl), encodeMarkData(mutimedia.thumbSUrl));
    }
    
    /**
     * Returns "" for null or empty input, which avoids getBytes on null. Otherwise it returns the
     * Base64 of the default-charset bytes.
     */
    public String encodeMarkData(String fileUrl) {
        String temp ="";
        if (!TextUtils.isEmpty(fileUrl)) {
            temp = new String(Base64.encode(fileUrl.getBytes()));
        }
        return temp;
        
    }

}
