/*
 * Builds single-line XML strings for notes and note groups. formatNote and formatNoteEx each
 * append an XML declaration and a root element, then one child per field, each made by a
 * composeField helper. Free-text fields such as title, content, folder, location and group name
 * are Base64 encoded from getBytes() in the platform default charset; numbers are formatted with
 * Locale.US. Each format method ends by deleting every CRLF pair, so the CRLF inside the templates
 * never reaches the output. The class holds only static constants.
 */
package com.gallavio.sync.source.pim.note;

import android.text.TextUtils;

import com.zalrelor.android.common.utils.Base64;

import java.util.Locale;

public class NoteXmlFormatter {
	/**
	 * Values written raw, such as mark or miniature path, also lose any CRLF pair they contain,
	 * because of the final replaceAll; Base64-encoded values keep theirs in encoded form.
	 */
	private static final String CRLF = "\r\n";
	
	private static final String TAG_XML_STRING = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	private static final String TAG_NOTE_BEGIN = CRLF + "<note>" + CRLF;
	private static final String TAG_NOTE_END = "</note>";

	private static final String TAG_TITLE = "<title>%s</title>" + CRLF;
	private static final String TAG_CDATA_BEGIN = "<![CDATA[";
	private static final String TAG_CDATA_END = "]]>";
	
	private static final String TAG_TITLE_BASE64 = "<title encoding=\"base64\">%s</title>" + CRLF;
	private static final String TAG_CONTENT_BASE64 = "<content encoding=\"base64\">%s</content>" + CRLF;
	
	private static final String TAG_CONTENT = "<content>%s</content>" + CRLF;
	private static final String TAG_FOLDER = "<folder>%s</folder>" + CRLF;
	
	private static final String TAG_FOLDER_BASE64 = "<folder encoding=\"base64\">%s</folder>" + CRLF;
	private static final String TAG_LOCATION_BASE64 = "<location encoding=\"base64\">%s</location>" + CRLF;
	private static final String TAG_GROUP_NAME_BASE64 = "<name encoding=\"base64\">%s</name>" + CRLF;
	
	/**
	 * The group name goes through getBytes, so a null name throws NullPointerException; the
	 * security flag is written unescaped through %s.
	 */
	public String formatNoteGroup(NoteGroup group) {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(TAG_XML_STRING);
		sbuf.append(CRLF + "<group>" + CRLF);
		
		sbuf.append(composeFieldGroupName(group.getGroupName()));
		sbuf.append(composeFieldFlag(group.getIsSystem()));
		sbuf.append(composeFieldSort(group.getSort()));
		sbuf.append(composeFieldSecurity(group.getIsSecurity()));
		
		sbuf.append("<group_encoding>1</group_encoding>");
		
		// Strip all line breaks
		sbuf.append("</group>");
		// The regex matches only the two-character sequence CR then LF: "a\r\nb" becomes "ab",
		// while a lone "\n" or "\r" is kept.
		return sbuf.toString().replaceAll("\\r\\n","");
	}
	
	/**
	 * convert from NoteObject to xml string
	 * 
	 * @param note
	 * @return
	 */
	public String formatNote(Note note) {
		// Fields are appended in a fixed order. Title, folder and location must be non-null,
		// because their helpers call getBytes directly, while content may be null or empty.
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(TAG_XML_STRING);
		sbuf.append(TAG_NOTE_BEGIN);

		sbuf.append(composeFieldType(note.getType()));
		sbuf.append(composeFieldTitleEx(note.getTitle()));
		sbuf.append(composeFieldContentEx(note.getContent()));
		
		sbuf.append(composeFieldCreatetime(note.getCreatedate()));
		sbuf.append(composeFieldUpdatetime(note.getUpdatedate()));
		
		sbuf.append(composeFieldFolderEx(note.getFoldername()));
		// Only formatNote writes location; formatNoteEx leaves it out.
		sbuf.append(composeFieldLocationEx(note.getLocation()));
		
		sbuf.append(composeFieldisPrivate(note.getIsprivate()));
		
		sbuf.append(composeFieldMark(note.getMark()));
		sbuf.append(composeFieldMiniature(note.getMiniaturePath()));
		sbuf.append(composeFieldNoteType(note.getNoteType()));
		sbuf.append(composeFieldAlerTData(note.getAlterData()));
		sbuf.append(composeFieldAlertType(note.getAlterType()));
		sbuf.append(composeFieldTitleKey(note.getTitleSortKey()));
		
		// The wrapper element is always written, so a null list gives
		// "<mark_select></mark_select>" rather than a missing element.
		sbuf.append("<mark_select>");
		if (null != note.getMarkSelectData()) {
			for (int i = 0, size = note.getMarkSelectData().size(); i < size; i++) {
				sbuf.append(composeFieldMarkselect(note.getMarkSelectData().get(i)));
			}
		}
		sbuf.append("</mark_select>");
		
		sbuf.append("<mutimedia_info>");
		if (null != note.getMutimediaInfoData()) {
			for (int i = 0, size = note.getMutimediaInfoData().size(); i < size; i++) {
				// The element type selects the MutimediaData overload, which writes
				// "fileUrl;position;type;" with fileUrl encoded.
				sbuf.append(composeFieldMarkselect(note.getMutimediaInfoData().get(i)));
			}
		}
		sbuf.append("</mutimedia_info>");
		// This encoding marker appears only in formatNote; formatNoteEx does not write it.
		sbuf.append("<encoding>1</encoding>");
		
		sbuf.append(TAG_NOTE_END);
		return sbuf.toString().replaceAll("\\r\\n","");
	}
	
	/**
	 * convert from NoteObject to xml string
	 * 
	 * @param note
	 * @return
	 */
	public String formatNoteEx(Note note) {
		// Same as formatNote, except that location and the encoding marker are left out and each
		// multimedia entry is written as two elements.
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(TAG_XML_STRING);
		sbuf.append(TAG_NOTE_BEGIN);

		sbuf.append(composeFieldType(note.getType()));
		sbuf.append(composeFieldTitleEx(note.getTitle()));
		sbuf.append(composeFieldContentEx(note.getContent()));
		
		sbuf.append(composeFieldCreatetime(note.getCreatedate()));
		sbuf.append(composeFieldUpdatetime(note.getUpdatedate()));
		
		sbuf.append(composeFieldFolderEx(note.getFoldername()));
		
		sbuf.append(composeFieldisPrivate(note.getIsprivate()));
		
		sbuf.append(composeFieldMark(note.getMark()));
		sbuf.append(composeFieldMiniature(note.getMiniaturePath()));
		sbuf.append(composeFieldNoteType(note.getNoteType()));
		sbuf.append(composeFieldAlerTData(note.getAlterData()));
		sbuf.append(composeFieldAlertType(note.getAlterType()));
		sbuf.append(composeFieldTitleKey(note.getTitleSortKey()));
		
		sbuf.append("<mark_select>");
		if (null != note.getMarkSelectData()) {
			for (int i = 0, size = note.getMarkSelectData().size(); i < size; i++) {
				sbuf.append(composeFieldMarkselect(note.getMarkSelectData().get(i)));
			}
		}
		sbuf.append("</mark_select>");
		
		sbuf.append("<mutimedia_info>");
		if (null != note.getMutimediaInfoData()) {
			for (int i = 0, size = note.getMutimediaInfoData().size(); i < size; i++) {
				// For n entries this gives 2n elements, with item and subItem pairs kept in list
				// order, so a reader can pair them by position.
				sbuf.append(composeFieldMarkselectEx(note.getMutimediaInfoData().get(i)));
				sbuf.append(composeFieldMarkselectSubEx(note.getMutimediaInfoData().get(i)));
			}
		}
		
		sbuf.append("</mutimedia_info>");
		
		sbuf.append(TAG_NOTE_END);
		return sbuf.toString().replaceAll("\\r\\n","");
	}
	
	public String composeFieldGroupName(String groupName) {
		String xml = String.format(TAG_GROUP_NAME_BASE64, new String(Base64
				.encode(groupName.getBytes())));
		return xml;
	}
	
	public String composeFieldFlag(int isSystem) {
		// With Locale.US, %d always prints ASCII digits whatever the device locale; the date
		// helpers use %s with Long.toString, which does not depend on locale either.
		String xml = String.format(Locale.US, "<issystem>%d</issystem>" + CRLF, isSystem);
		return xml;
	}
	
	public String composeFieldSort(int sort) {
		String xml = String.format(Locale.US, "<sort>%d</sort>" + CRLF, sort);
		return xml;
	}
	
	public String composeFieldSecurity(String isFlag) {
		String xml = String.format("<security_flag>%s</security_flag>" + CRLF, isFlag);
		return xml;
	}
	
	/**
	 * The data goes into CDATA with no escaping or encoding, unlike composeFieldTitleEx.
	 */
	public String composeFieldTitle(String data) {
		String xml = String.format(TAG_TITLE, TAG_CDATA_BEGIN + data + TAG_CDATA_END);
		return xml;
	}
	
	public String composeFieldType(int type) {
		String xml = String.format(Locale.US, "<type>%d</type>" + CRLF, type);
		return xml;
	}
	
	public String composeFieldTitleEx(String data) {
		// getBytes on a null title throws NullPointerException; this helper has no empty check,
		// unlike composeFieldContentEx.
		String xml = String.format(TAG_TITLE_BASE64, new String(Base64
				.encode(data.getBytes())));
		return xml;
	}
	
	public String composeFieldContent(String ontent) {
		String xml = String.format(TAG_CONTENT, TAG_CDATA_BEGIN + ontent + TAG_CDATA_END);
		return xml;
	}
	
	public String composeFieldContentEx(String ontent) {
		
		// Null or "" gives an empty Base64 element, "<content encoding=\"base64\"></content>",
		// instead of throwing.
		if (TextUtils.isEmpty(ontent)) {
			return String.format(TAG_CONTENT_BASE64, "");
		}
		String xml = String.format(TAG_CONTENT_BASE64, new String(Base64
				.encode(ontent.getBytes())));
		return xml;
	}
	
	public String composeFieldCreatetime(long cre_time) {
		String xml = String.format("<create-date>%s</create-date>" + CRLF, Long
				.toString(cre_time));
		return xml;
	}
	
	public String composeFieldUpdatetime(long update_time) {
		String xml = String.format("<update-date>%s</update-date>" + CRLF, Long
				.toString(update_time));
		return xml;
	}
	
	public String composeFieldFolder(String folderName) {
		String xml = String.format(TAG_FOLDER, TAG_CDATA_BEGIN + folderName + TAG_CDATA_END);
		return xml;
	}
	
	public String composeFieldFolderEx(String folderName) {
		String xml = String.format(TAG_FOLDER_BASE64, new String(Base64
				.encode(folderName.getBytes())));
		return xml;
	}
	
	public String composeFieldLocationEx(String location) {
		String xml = String.format(TAG_LOCATION_BASE64, new String(Base64
				.encode(location.getBytes())));
		return xml;
	}
	
	public String composeFieldisPrivate(int isPrivate) {
		String xml = String.format(Locale.US, "<isPrivate>%d</isPrivate>" + CRLF, isPrivate);
		return xml;
	}

	public String composeFieldMark(String mark) {
		String xml = String.format("<mark>%s</mark>" + CRLF, mark);
		return xml;
	}

	public String composeFieldMiniature(String path) {
		String xml = String.format("<miniature_url>%s</miniature_url>" + CRLF, path);
		return xml;
	}

	public String composeFieldNoteType(int noteType) {
		String xml = String.format(Locale.US, "<note_type>%d</note_type>" + CRLF, noteType);
		return xml;
	}

	public String composeFieldAlerTData(long alerData) {
		String xml = String.format("<alert_date>%s</alert_date>" + CRLF, Long
				.toString(alerData));
		return xml;
	}

	public String composeFieldAlertType(int type) {
		String xml = String.format(Locale.US, "<alert_type>%d</alert_type>" + CRLF, type);
		return xml;
	}

	public String composeFieldTitleKey(String key) {
		String xml = String.format("<title_sortKey>%s</title_sortKey>" + CRLF,
				key == null ? null : TextUtils.htmlEncode(key));
		return xml;
	}
	
	public String composeFieldMarkselect(MarkSelect.MarkSelectData data) {
		// Writes start, end and color, each followed by a semicolon: start 3, end 7 and color 2
		// give "<item>3;7;2;</item>".
		String xml = String.format(Locale.US, "<item>%d;%d;%d;</item>" + CRLF, data.start, data.end, data.color);
		return xml;
	}
	
	public String composeFieldMarkselect(MutimediaInfo.MutimediaData data) {
		// The MutimediaData overload is chosen by the element's static type. Only fileUrl is
		// encoded, so a null fileUrl with position 1 and type 2 gives "<item>;1;2;</item>".
		String xml = String.format(Locale.US, "<item>%s;%d;%d;</item>" + CRLF, encodeMarkData(data.fileUrl), data.position, data.type);
		return xml;
	}
	
	public String composeFieldMarkselectEx(MutimediaInfo.MutimediaData data) {
		// Six fields end in a semicolon. fileUrl and thumbUrl are encoded, but filePath and
		// thumbPath are written raw, so a null path prints "null".
		String xml = String.format(Locale.US, "<item>%s;%d;%d;%s;%s;%s;</item>" + CRLF, 
				encodeMarkData(data.fileUrl), data.position, data.type, 
				data.filePath, encodeMarkData(data.thumbUrl), data.thumbPath);
		return xml;
	}
	
	public String composeFieldMarkselectSubEx(MutimediaInfo.MutimediaData data) {
		// Seven fields, with no trailing semicolon, unlike item. The five string fields are
		// encoded, and the thumbnail width and height are written as plain integers.
		String xml = String.format(Locale.US, "<subItem>%s;%s;%s;%d;%d;%s;%s</subItem>" + CRLF,
				encodeMarkData(data.filePath), encodeMarkData(data.thumbUrl), encodeMarkData(data.thumbPath),
				data.thumbWidth, data.thumbHeight, encodeMarkData(data.thumbMUrl), encodeMarkData(data.thumbSUrl));
		return xml;
	}
	
	public String encodeMarkData(String data) {
		// Null or empty input gives "", never "null", so the separators in item and subItem keep
		// every field in its place.
		return !TextUtils.isEmpty(data) ? new String(Base64.encode(data.getBytes())) : "";
	}
}
