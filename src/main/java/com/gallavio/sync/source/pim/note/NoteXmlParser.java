/*
 * Parses a note's XML into a ContentValues keyed by a caller-supplied list of labels, and collects
 * highlight ranges and multimedia entries along the way. formart builds a namespace-aware SAX
 * reader, creates a fresh NoteXmlParser with the labels, feeds it the string, and returns that
 * handler's values. During the parse, startElement clears the text buffer, picks the section mode
 * and finds the label index. characters accumulates text, and endElement decodes it according to
 * the element that closes. The mark and multimedia lists stay on the inner handler, which is
 * reachable through xmlParser.
 */
package com.gallavio.sync.source.pim.note;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.zalrelor.android.common.utils.Base64;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class NoteXmlParser extends DefaultHandler{
	public NoteXmlParser() {
	}
	
	public NoteXmlParser(List<String> labels) {
		// The label list must be non-null before parsing, because startElement iterates it on
		// every start tag.
		this.mlables = labels;
	}

	/**
	 * Set by formart to the handler that actually ran, so callers read the parsed lists from here
	 * rather than from this instance.
	 */
	public NoteXmlParser xmlParser;
	public List<String> mlables = null;
	public ContentValues resultValues = new ContentValues();

	String tempString = "";

	/**
	 * Index into mlables of the labelled element currently open, or -1 when no labelled element is
	 * open.
	 */
	private int mIndex = -1;
	
	/**
	 * Only ever grows; see setNewBuffSize.
	 */
	private int mBuffSize = 0;
	
	private boolean base64Encoded = false;
	/**
	 * Set by the most recent section tag: true after mark_select and false after mutimedia_info.
	 * It decides how each item is read.
	 */
	private boolean markSelcetFlag = false;

	/**
	 * Created in startDocument, emptied at every start tag and dropped in endDocument, so the
	 * callbacks must run inside one document.
	 */
	private StringBuilder mStringBuilder;
	
	private MarkSelect.MarkSelectData mark;
	private MutimediaInfo.MutimediaData mutimedia;

	/**
	 * Stays null until the matching section tag opens. Each new section tag replaces the list.
	 */
	public ArrayList<MarkSelect.MarkSelectData> markselectList = null;
	public ArrayList<MutimediaInfo.MutimediaData> mutimediaInfoList = null;

	public void setMarkselectList(ArrayList<MarkSelect.MarkSelectData> markselectmap) {
		markselectList = markselectmap;
	}

	public ArrayList<MarkSelect.MarkSelectData> getMarkselectList() {
		return markselectList;
	}

	public void setMutimediaList(ArrayList<MutimediaInfo.MutimediaData> mutimediaInfolist) {
		mutimediaInfoList = mutimediaInfolist;
	}

	public ArrayList<MutimediaInfo.MutimediaData> getMutimediaList() {
		return mutimediaInfoList;
	}

	public ContentValues getContentValues() {
		return resultValues;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		super.characters(ch, start, length);

		if (length == 0) {
			Log.e("characters", " property is null");
		} else {
			// SAX may deliver one text node in several chunks, so the chunks are appended rather
			// than assigned.
			mStringBuilder.append(ch, start, length);
		}

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		mIndex = -1;
		mStringBuilder = null;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		String value = new String(mStringBuilder);

		// when the element is "item";
		if ("item".equals(localName)) {
			if (markSelcetFlag) {
				mark = new MarkSelect.MarkSelectData();
				// A mark item reads "start;end;color". For example, "3;10;255" gives start 3, end
				// 10 and color 255.
				String[] subString = value.split(";");
				mark.start = Integer.parseInt(subString[0]);
				mark.end = Integer.parseInt(subString[1]);
				mark.color = Integer.parseInt(subString[2]);
				markselectList.add(mark);
				this.setMarkselectList(markselectList);
			} else {
				mutimedia = new MutimediaInfo.MutimediaData();
				// A multimedia item reads as Base64 fileUrl, position, type, and optionally
				// filePath, Base64 thumbUrl and thumbPath. An empty first field gives fileUrl "".
				String[] subString = value.split(";");
				if (TextUtils.isEmpty(subString[0])) {
					mutimedia.fileUrl = "";
				} else {
					mutimedia.fileUrl = new String(Base64.decode(subString[0]));
				}
				mutimedia.position = Integer.parseInt(subString[1]);
				mutimedia.type = Integer.parseInt(subString[2]);
				if (subString.length > 3) {
					// The limit of 6 keeps trailing empty fields and leaves any further semicolons
					// inside thumbPath. For example, "u;1;2;p;;t" gives an empty thumbUrl and
					// thumbPath "t".
					String[] str = value.split(";",6);
					mutimedia.filePath = str[3];
					if (str.length < 5 || TextUtils.isEmpty(str[4])) {
						mutimedia.thumbUrl = "";
					} else {
						mutimedia.thumbUrl = new String(Base64
								.decode(str[4]));
					}
					if (str.length > 5) {
						mutimedia.thumbPath = str[5];
					}
				}
				mutimediaInfoList.add(mutimedia);
				this.setMutimediaList(mutimediaInfoList);
			}

		} else if ("subItem".equals(localName)) {
			// when the element is "subItem";
			if (!markSelcetFlag && mutimedia != null) {
				String[] str = value.split(";");
				if (str.length > 4) {
					if (TextUtils.isEmpty(str[0])) {
						mutimedia.filePath = "";
					} else {
						mutimedia.filePath = new String(Base64
								.decode(str[0]));
					}
					if (TextUtils.isEmpty(str[1])) {
						mutimedia.thumbUrl = "";
					} else {
						mutimedia.thumbUrl = new String(Base64
								.decode(str[1]));
					}
					if (TextUtils.isEmpty(str[2])) {
						mutimedia.thumbPath = "";
					} else {
						mutimedia.thumbPath = new String(Base64
								.decode(str[2]));
					}
					// An empty width or height field becomes 0.
					mutimedia.thumbWidth = TextUtils.isEmpty(str[3]) ? 0 : Integer
							.parseInt(str[3]);
					mutimedia.thumbHeight = TextUtils.isEmpty(str[4]) ? 0 : Integer
							.parseInt(str[4]);
				}
				if (str.length > 6) {
					if (TextUtils.isEmpty(str[5])) {
						mutimedia.thumbMUrl = "";
					} else {
						mutimedia.thumbMUrl = new String(Base64
								.decode(str[5]));
					}
					if (TextUtils.isEmpty(str[6])) {
						mutimedia.thumbSUrl = "";
					} else {
						mutimedia.thumbSUrl = new String(Base64
								.decode(str[6]));
					}
				
				}
			}
		} else if (-1 != mIndex) {
			// A labelled element is Base64-decoded only when its start tag carried
			// encoding="base64". It is stored under the label text from the list, not under the
			// tag's own spelling.
			if (!TextUtils.isEmpty(value) && base64Encoded) {
				value = new String(Base64
						.decode(value));
			}
			resultValues.put(mlables.get(mIndex), value);
			// Resetting both fields here keeps text from unlabelled elements out of resultValues.
			mIndex = -1;
			base64Encoded = false;
		}

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		mStringBuilder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Clearing the buffer here means each end tag sees only the text written since the last
		// start tag.
		mStringBuilder.setLength(0);

		if ("mark_select".equals(localName)) {
			markSelcetFlag = true;
			markselectList = new ArrayList<MarkSelect.MarkSelectData>();
			mIndex = -1;
		} else if ("mutimedia_info".equals(localName)) {
			markSelcetFlag = false;
			mutimediaInfoList = new ArrayList<MutimediaInfo.MutimediaData>();
			mIndex = -1;
		}

		// Names are trimmed and compared ignoring case. If a name appears twice in the list, the
		// last index wins. base64Encoded stays set until a labelled element ends.
		for (int i = 0, size = mlables.size(); i < size; i++) {
			tempString = mlables.get(i);
			if (localName.trim().equalsIgnoreCase(tempString)) {
				mIndex = i;
				String encoding = attributes.getValue("encoding");
				if (encoding != null && encoding.equalsIgnoreCase("base64")) {
					base64Encoded = true;
				}
			}
			tempString = null;
		}
	}

	public void setNewBuffSize(int buffSize) {
		// Keeps the largest size passed. For example, 40 followed by 25 leaves 40.
		if (buffSize > mBuffSize) {
			mBuffSize = buffSize;
		}
	}

	public ContentValues formart(String value, List<String> labelsList) {
		// Null or empty input returns null without creating a parser.
		if (null == value || value.length() == 0) {
			return null;
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true); // the handler matches localName
		SAXParser parser;
		try {
			parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// do not resolve external entities of the parsed document
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// A failure to set either feature is printed and parsing still goes ahead.
				e.printStackTrace();
			}

			// A new handler on each call means no parse state carries over from earlier calls.
			xmlParser = new NoteXmlParser(labelsList);
			xmlParser.setNewBuffSize(value.length());
			reader.setContentHandler(xmlParser);
			InputSource inputSource = new InputSource(new StringReader(value));
			try {
				reader.parse(inputSource);
			} catch (IOException e) {
				// An IOException is printed and the values gathered so far are still returned. A
				// SAXException from parsing falls through to the outer catch, and the method
				// returns null.
				e.printStackTrace();
			}
			return xmlParser.getContentValues();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return null;
	}

}
