/*
 * Turns an XML reply into a list of SetItem records with a SAX parser. ParseHandler keeps a stack
 * of open element names and copies text inside the deviceid, devicetype, fileid, md5, date and
 * fileurl elements into the current item. Names are matched without regard to case. Each closing
 * br element appends that item to the list and starts a new one. The byte-array constructor
 * prepares the list and first item that praseXML2ListBeans fills and returns.
 */
package com.zalrelor.android.phonesetting.model;

import com.zalrelor.android.phonesetting.bean.SetItem;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SetItemParser {

	private static final String DEVICEID = "deviceid";
	private static final String DEVICETYPE = "devicetype";
	private static final String FILEID = "fileid";
	private static final String MD5 = "md5";
	private static final String DATE = "date";
	private static final String FILEURL = "fileurl";

	private String xmlType = null;
	private byte[] content = null;
	private SetItem items = null;
	private List<SetItem> list = null;

	public SetItemParser(List<SetItem> list, String xmlType) {
		this.xmlType = xmlType;
		this.list = list;
	}

	/**
	 * Use this constructor before praseXML2ListBeans; it sets up the content, the first item and
	 * an empty list.
	 */
	public SetItemParser(byte[] XMLcontent) {
		this.content = XMLcontent;
		items = new SetItem();
		list = new ArrayList<SetItem>();
	}

	private String getValue(String field) {
		if (field == null) {
			return "";
		}
		return field;
	}

	/**
	 * Any parse error is swallowed, and the list is returned with the records finished up to that
	 * point. Fields read after the last br are never added.
	 */
	public List<SetItem> praseXML2ListBeans() {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// keep external entities out of the server response
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			SAXParser sp = spf.newSAXParser();
			ParseHandler sxhandler = new ParseHandler();
			ByteArrayInputStream stream = new ByteArrayInputStream(content);
			sp.parse(stream, sxhandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public class ParseHandler extends DefaultHandler {
		/**
		 * Tags are pushed on start and popped on end, so peek gives the element being read.
		 */
		Stack tags = new Stack();
		/** the text of the element being read. */
		private final StringBuilder buffer = new StringBuilder();

		public void startElement(String lname, String rname, String qname,
				Attributes attrs) {
			tags.push(qname);
			// Text is collected per element, so a parent's text does not carry into a child's
			// value.
			buffer.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			tags.pop();
			// A record is closed when a "br" element ends, empty or not. The item is added, and a
			// fresh one collects the following fields.
			if (qName.equalsIgnoreCase("br")) {
				list.add(items);
				items = new SetItem();
			}
			buffer.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// SAX may deliver one element's text in several chunks, so each chunk is added to the
			// buffer and the setter is called again with the longer text. The last call holds the
			// full value.
			buffer.append(ch, start, length);
			String text = buffer.toString();
			// Only the innermost open element decides which field receives the text.
			String value = (String) tags.peek();
			if (value.equalsIgnoreCase(DEVICEID)) {
				items.setDeviceID(text);
			}
			if (value.equalsIgnoreCase(DEVICETYPE)) {
				items.setDeviceType(text);
			}
			if (value.equalsIgnoreCase(FILEID)) {
				items.setFileid(text);
			}
			if (value.equalsIgnoreCase(MD5)) {
				items.setVerificationcode(text);
			}
			if (value.equalsIgnoreCase(DATE)) {
				items.setDate(text);
			}
			if (value.equalsIgnoreCase(FILEURL)) {
				items.setFileurl(text);
			}
		}
	}
}
