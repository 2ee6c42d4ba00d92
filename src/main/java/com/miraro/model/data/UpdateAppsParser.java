/*
 * Decodes a batch update reply and parses it with SAX into a list of UpdateItem objects, one per
 * item element, plus the session id. Each item's alias, isnew and force values come from the item
 * tag's attributes. Its versions, description, URL, size, MD5, time and check result come from
 * child elements. Parsing runs in the String constructor or in setValue.
 */
package com.miraro.model.data;

import android.text.TextUtils;

import com.miraro.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateAppsParser {

	/**
	 * Never cleared, so each setValue call appends the newly parsed items to those from earlier
	 * calls. The getter hands out this same list.
	 */
	private List<UpdateItem> mUpdateItemList = new ArrayList<UpdateItem>();
	private String mValue;
	private String mSessionId;
	private String mLanguage;
	
	public UpdateAppsParser(){
		
	}
	
	public UpdateAppsParser(String vaule) {
		mValue = StringUtils.deCode(vaule);
		parse();
	}

	public void setValue(String vaule) {
		mValue = StringUtils.deCode(vaule);
		parse();
	}

	public List<UpdateItem> getUpdateItemList() {
		return mUpdateItemList;
	}
	
	public String getSessionId() {
		return mSessionId;
	}
	
	public String getLanguage() {
		return mLanguage;
	}
	
	private void parse() {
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
				// Malformed XML and read errors are swallowed, and items completed before the
				// error stay in the list.
				mSaxParser.parse(bis, new UpdateApppsHandler());
			} catch (SAXException e) {
			} catch (IOException e) {
			} finally {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	private class UpdateApppsHandler extends DefaultHandler {

		protected StringBuffer sb;
		/**
		 * Set when an item tag opens and reset to null once it is added to the list. Per-item
		 * fields are therefore expected inside an item element.
		 */
		private UpdateItem updateItem;

		@Override
		public void startDocument() throws SAXException {
			sb = new StringBuffer();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("item".equalsIgnoreCase(qName)) {
				updateItem = new UpdateItem();
				updateItem.setmAppAlias(attributes.getValue("appAlias"));
				updateItem.setmIsnew(attributes.getValue("isnew"));
				updateItem.setmForce(attributes.getValue("force"));
			}
			// Resetting here keeps only the text after the latest start tag, so each leaf's end
			// tag sees just its own content.
			sb.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			sb.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (qName.equals("CHECKE_UPDATE_RESULT")) {
				updateItem.setmCheckUpdateResult(StringUtils
						.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("SESSIONID")) {
				// SESSIONID applies to the whole document rather than to one item, and a later
				// occurrence overwrites an earlier one.
				mSessionId = StringUtils.deleteSpecialChar(sb.toString());
				sb.setLength(0);
			} else if (qName.equals("SRCVERSION")) {
				updateItem.setmSrcVersion(StringUtils.deleteSpecialChar(sb
						.toString()));
				sb.setLength(0);
			} else if (qName.equals("DSTVERSION")) {
				updateItem.setmDstVersion(StringUtils.deleteSpecialChar(sb
						.toString()));
				sb.setLength(0);
			} else if (qName.equals("DESCRIPTION")) {
				// Unlike the other fields, the description is stored as read, without
				// StringUtils.deleteSpecialChar.
				updateItem.setmDescription(sb.toString());
				sb.setLength(0);
			} else if (qName.equals("DOWNLOADURL")) {
				updateItem.setmDownloadUrl(StringUtils.deleteSpecialChar(sb
						.toString()));
				sb.setLength(0);
			} else if (qName.equals("SIZE")) {
				updateItem.setmSize(StringUtils.deleteSpecialChar(sb
						.toString()));
				sb.setLength(0);
			} else if (qName.equals("MD5")) {
				updateItem.setmMD5(StringUtils.deleteSpecialChar(sb.toString()));
				sb.setLength(0);
			} else if (qName.equals("UPDATE_TIME")) {
				updateItem.setmUpdateTime(StringUtils.deleteSpecialChar(sb
						.toString()));
				sb.setLength(0);
			} else if (qName.equals("item")) {
				// Adds the finished item and drops the reference, so the next item starts from a
				// fresh UpdateItem.
				mUpdateItemList.add(updateItem);
				updateItem = null;
				sb.setLength(0);
			} 
		}
	}
}
