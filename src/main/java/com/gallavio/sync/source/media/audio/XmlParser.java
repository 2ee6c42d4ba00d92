/*
 * Parses an XML string into a ContentValues map, keeping the text of elements whose names match a
 * caller-supplied label list. formart builds a SAX reader and a fresh handler bound to that list,
 * and parses the string. The handler then runs startElement, characters and endElement:
 * startElement chooses a label index and reads the base64 flag, characters collects the text, and
 * endElement stores it under the label and resets. When an element name appears more than once,
 * the later value overwrites the earlier one.
 */
package com.gallavio.sync.source.media.audio;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.zalrelor.android.common.utils.Base64;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser extends DefaultHandler {

	/**
	 * startElement reads this list on every element. The no-arg constructor leaves it null, so
	 * such an instance can only be used to call formart.
	 */
	public List<String> mlables = null;
	public ContentValues resultValues = new ContentValues();
	private StringBuilder mStringBuilder;
	String tempString = "";
	/**
	 * -1 means no labelled element is open; endElement stores a value only when it is not -1.
	 */
	private int mIndex = -1;
	private int mBuffSize = 0;
	private boolean base64Encoded = false;

	public XmlParser() {
	}

	public XmlParser(List<String> lables) {
		mlables = lables;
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
			// SAX may split one text node across several calls, so the pieces are appended rather
			// than replacing each other.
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
		// The builder is cleared at each start tag, so a labelled element with child elements
		// keeps only the text read after its last child tag.
		String str = mStringBuilder.toString();
		if (-1 != mIndex) {
			if (!TextUtils.isEmpty(str) && base64Encoded) {
				// Base64 output is turned into a String with the platform default charset.
				resultValues.put(mlables.get(mIndex), new String(Base64.decode(str)));
			}else
				resultValues.put(mlables.get(mIndex), str);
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
		mStringBuilder.setLength(0);
		int col = mlables.size();
		for (int i = 0; i < col; i++) {
			tempString = mlables.get(i);
			// localName is empty when the parser is not namespace-aware, so qName is used instead.
			// The loop does not stop at a match, so with labels ["title","Title"] the element
			// <title> maps to index 1.
			if ((TextUtils.isEmpty(localName) ? qName : localName).trim().equalsIgnoreCase(tempString)) {
				mIndex = i;
				String temp = attributes.getValue("encoding");
				if(temp!=null && temp.equalsIgnoreCase("base64")){
					base64Encoded = true;
				}
			}
			tempString = null;
		}
	}

	/**
	 * The size only grows: a smaller value is ignored.
	 */
	public void setNewBuffSize(int newBuff) {
		if (newBuff > mBuffSize) {
			mBuffSize = newBuff;
		}
	}

	/**
	 * Returns null for null or empty input, or when a configuration or parse error occurs. The
	 * props list decides which elements are kept.
	 */
	public ContentValues formart(String entireItem,
			List<String> props) {
		ContentValues cvs = null;
		if (null == entireItem || entireItem.length() == 0)
			return cvs;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Never load external entities referenced by the document
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			XmlParser handler = new XmlParser(props);
			handler.setNewBuffSize(entireItem.length());
			xr.setContentHandler(handler);
			InputSource inputSource = new InputSource(new StringReader(
					entireItem));
			try {
				xr.parse(inputSource);
			} catch (IOException e) {
				e.printStackTrace();
			}
			cvs = handler.getContentValues();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return cvs;
	}
}
