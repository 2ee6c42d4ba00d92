/*
 * Decodes a server reply with StringUtils.deCode and reads it as XML with SAX. The result is one
 * UpdateItem plus the check result, session id and language. The String constructor and setValue
 * both decode and parse at once, so the getters report the latest input. The inner handler gathers
 * character data in a buffer and copies it to the matching field on each end tag.
 */
package com.miraro.model.data;

import android.text.TextUtils;

import com.miraro.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateAppParser {

	/**
	 * Created only when an APP_UPDATE element starts, so it stays null for replies without one. It
	 * is cleared with the other results when parsing fails with a SAXException.
	 */
	private UpdateItem mUpdateItem;
	private String mValue;
	private String mSessionId;
	private String mCheckUpdateResult;
	private String mLanguage;
	
	public UpdateAppParser(){
		
	}
	
	public UpdateAppParser(String vaule) {
		mValue = StringUtils.deCode(vaule);
		parse();
	}

	/**
	 * Decodes and parses again without clearing first, so fields absent from the new reply keep
	 * their values from an earlier call.
	 */
	public void setValue(String vaule) {
		mValue = StringUtils.deCode(vaule);
		parse();
	}

	public UpdateItem getmUpdateItem() {
		return mUpdateItem;
	}
	
	public String getSessionId() {
		return mSessionId;
	}
	
	public String getCheckUpdateResult() {
		return mCheckUpdateResult;
	}
	
	public String getLanguage() {
		return mLanguage;
	}

	private void parse() {
		// Null or empty input skips parsing and leaves all results untouched.
		if (!TextUtils.isEmpty(mValue)) {

			SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
			SAXParser mSaxParser = null;

			byte[] stringBytes = mValue.getBytes();
			ByteArrayInputStream bis = new ByteArrayInputStream(stringBytes);

			try {
				mSaxParser = mSaxParserFactory.newSAXParser();
			} catch( ParserConfigurationException | SAXException e ) {

			}

			try {
				mSaxParser.parse(bis, new UpdateItemHandler());
			} catch (SAXException e) {
				// A malformed reply clears all four results, so callers do not see a half-filled
				// item. An IOException instead leaves whatever was read so far.
				mUpdateItem = null;
				mCheckUpdateResult = null;
				mSessionId = null;
				mLanguage = null;
			} catch (IOException e) {
			} finally {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	private class UpdateItemHandler extends DefaultHandler {

		protected StringBuffer sb;

		@Override
		public void startDocument() throws SAXException {

			sb = new StringBuffer();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			if ("APP_UPDATE".equalsIgnoreCase(qName)) {
				mUpdateItem = new UpdateItem();
			}
			// Clearing at every start tag means the buffer holds only the text after the latest
			// start tag. For example, <SESSIONID>abc</SESSIONID> yields "abc" at its end tag.
			sb.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			sb.append(ch, start, length);
		}
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			if (qName.equals("CHECKE_UPDATE_RESULT")) {	
				mCheckUpdateResult = StringUtils.deleteSpecialChar(sb.toString());
				sb.setLength(0);
			}else if (qName.equals("language")) {
				mLanguage = StringUtils.deleteSpecialChar(sb.toString());
				sb.setLength(0);
			} else if (qName.equals("SESSIONID")) {
				mSessionId = StringUtils.deleteSpecialChar(sb.toString());
				sb.setLength(0);
			} else if (qName.equals("SRCVERSION")) {
				// The item fields from here on expect an APP_UPDATE element to have opened
				// earlier, since that is the only place mUpdateItem is created.
				mUpdateItem.setmSrcVersion(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("DSTVERSION")) {
				mUpdateItem.setmDstVersion(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("DESCRIPTION")) {
				mUpdateItem.setmDescription(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("DOWNLOADURL")) {
				mUpdateItem.setmDownloadUrl(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("SIZE")) {
				mUpdateItem.setmSize(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("MD5")) {
				mUpdateItem.setmMD5(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("UPDATE_TIME")) {
				mUpdateItem.setmUpdateTime(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("downType")) {
				// Only the exact text "1" after cleanup gives true; "0", empty text or any other
				// value gives false.
				mUpdateItem.setDownType("1".equals(StringUtils.deleteSpecialChar(sb.toString())));
				sb.setLength(0);
			} else if (qName.equals("wifiType")) {
				mUpdateItem.setWifiType("1".equals(StringUtils.deleteSpecialChar(sb.toString())));
				sb.setLength(0);
			}
		}
	}
}
