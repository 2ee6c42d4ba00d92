/*
 * SAX handler that pulls the text of chosen elements out of an XML string into ContentValues.
 * formart builds a fresh handler with a list of label names and parses the string with external
 * entities turned off where the parser allows it. startElement checks the element name against the
 * labels and clears the text buffer, characters gathers text, and endElement stores the text under
 * the matched label, decoding it from Base64 when the element had encoding="base64".
 */
package com.gallavio.sync.source.media.pictrue;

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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser extends DefaultHandler {
	public List<String> mlables = null;
	/**
	 * Accumulates across parses with the same instance; a repeated label keeps only the last value
	 * put.
	 */
	public ContentValues resultValues = new ContentValues();
	String tempString = "";
	/**
	 * Index in mlables of the label matched by the last start tag, or -1 if none; it is cleared
	 * only by the next end tag.
	 */
	private int mIndex = -1;
	private StringBuilder mStringBuilder;
	private int mBuffSize = 0;
	private boolean base64Encoded = false;
	public ContentValues getContentValues() {
		return resultValues;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (length == 0) {
			Log.e("characters", " property is null");
			return;
		} else {
			// All three branches append the same characters.
			if (mBuffSize == 0) {
				mStringBuilder.append(ch, start, length);
			} else if (length < mBuffSize) {
				mStringBuilder.append(ch, start, length);
			} else {
				mStringBuilder.append(new String(ch, start, length));
			}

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
		// The buffer holds only text seen since the most recent start tag, so for an element that
		// contains child elements this is the text after the last child start.
		String  mParamValue = new String(mStringBuilder);

		if (-1 != mIndex) {
			if(!TextUtils.isEmpty(mParamValue) && base64Encoded){
				mParamValue = new String(Base64.decode(mParamValue));
			} 
			// The key is the label as written in the list, not the element name. Example: label
			// "name" and element <Name>a.jpg</Name> store name=a.jpg.
			resultValues.put(mlables.get(mIndex), mParamValue);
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
		// Requires mlables to be set; the no-arg constructor leaves it null.
		final int mCount = mlables.size();
		for (int i = 0; i < mCount; i++) {
			tempString = mlables.get(i);
			// If several labels match, the last one wins. base64Encoded is only ever set here and is
			// cleared in endElement.
			if ((TextUtils.isEmpty(localName) ? qName : localName).trim().equalsIgnoreCase(tempString)) {
				mIndex = i;
				String encoding = attributes.getValue("encoding");
				if(encoding != null && encoding.equalsIgnoreCase("base64")){
					base64Encoded = true;
				}
			}
			tempString = null;
		}
	}

	public XmlParser() {

	}

	public XmlParser(List<String> lables) {
		mlables = lables;
	}

	/**
	 * The size only grows across calls.
	 */
	public void setNewBuffSize(int mSize) {
		if (mSize > mBuffSize) {
			mBuffSize = mSize;
		}
	}

	/**
	 * Uses a new handler, so the state of this instance is not used. Empty or null input gives
	 * null; a parser setup or SAX error gives null; an IOException still returns whatever was
	 * collected.
	 */
	public ContentValues formart(String xmlStr, List<String> lables) {
		ContentValues cv = null;
		if (xmlStr == null || xmlStr.length() == 0) {
			return null;
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser mSaxParser;
		try {
			mSaxParser = factory.newSAXParser();
			XMLReader xmlReader = mSaxParser.getXMLReader();
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// The parser does not support switching these features
			}
			XmlParser xmlParser = new XmlParser(lables);
			xmlParser.setNewBuffSize(xmlStr.length());
			xmlReader.setContentHandler(xmlParser);
			InputSource source = new InputSource(new StringReader(xmlStr));
			try {
				xmlReader.parse(source);
			} catch (IOException e) {
				e.printStackTrace();
			}
			cv = xmlParser.getContentValues();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return cv;
	}
}
