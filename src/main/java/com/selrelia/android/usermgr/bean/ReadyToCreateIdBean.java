/*
 * Carries a batch of account items through a create-ID exchange as encoded XML. Both getMessage
 * overloads write one Item per entry in items inside a data element. A request lists each Account
 * and Type after the header, while a response adds each item's UserID and puts RtnCode ahead of
 * data. The text is wrapped in Message and Body tags and encoded by inherited methods, and parse
 * turns a reply back into this bean through a ReadToCreateIdHandler.
 */
package com.selrelia.android.usermgr.bean;

import com.selrelia.android.usermgr.exception.UserMgrException;
import com.selrelia.android.usermgr.protocol.Element;
import com.selrelia.android.usermgr.protocol.Message;
import com.selrelia.android.usermgr.protocol.MessageEx;
import com.selrelia.android.usermgr.protocol.ReadToCreateIdHandler;

import java.io.Serializable;
import java.util.ArrayList;

public class ReadyToCreateIdBean extends Message implements MessageEx,
		Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * List order is kept in the output, and an empty list still yields an empty data element;
	 * entries must be non-null because each one's fields are read.
	 */
	public ArrayList<CreateIdItem> items;

	/**
	 * Allocates the list here so callers can add items right away and serialization never reads a
	 * null list.
	 */
	public ReadyToCreateIdBean() {
		items = new ArrayList<CreateIdItem>();
	}

	/**
	 * Returns null after printing the stack trace if a field fails to serialize.
	 */
	@Override
	public String getMessage(int iFlag) {

		Element element = new Element();
		String tempStr = "";
		String subBodyStr = "";

		// 0 = request, 1 = response
		if (0 == iFlag) {			
			tempStr = getHeaderStr(iFlag);
		}
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("<data>");

			if (0 == iFlag) {

				// Example: with two items, a request body holds the top-level element, which has
				// no fields in a request, then data with two Item blocks, each followed by a
				// newline.
				for (int i = 0; i < items.size(); i++) {
					CreateIdItem temp = items.get(i);
					Element childElement = new Element();
					childElement.addField("Account", temp.mAccount);
					childElement.addField("Type", temp.mType);
					sb
							.append("<Item>" + childElement.writeToString()
									+ "</Item>\n");
				}
			} else if (1 == iFlag) {
				// RtnCode lives in the top-level element, so in a response it is written before
				// data rather than inside it.
				element.addField("RtnCode", mRtnCode);
				for (int i = 0; i < items.size(); i++) {
					CreateIdItem temp = items.get(i);
					Element childElement = new Element();
					childElement.addField("Account", temp.mAccount);
					childElement.addField("Type", temp.mType);
					childElement.addField("UserID", temp.mUserId);
					sb
							.append("<Item>" + childElement.writeToString()
									+ "</Item>\n");
				}
			}
			// A flag other than 0 or 1 writes no items, leaving only the data tags.
			sb.append("</data>" + "\n");
			subBodyStr = "<Body>\n" + element.writeToString() + sb.toString()
					+ "</Body>\n";
		} catch (UserMgrException ex) {
			ex.printStackTrace();
			return null;
		}

		String bodyStr = "<Message>\n"
				+ tempStr
				+ subBodyStr
				+ "</Message>\n";

		// Always gzip, the same as getMessage(iFlag, 1).
		return enCodeGzip(bodyStr);
	}

	/**
	 * Builds the same XML as getMessage(int); only the final encoding step depends on encodeMode.
	 */
	public String getMessage(int iFlag, int encodeMode) {

		Element element = new Element();
		String tempStr = "";
		String subBodyStr = "";

		if (0 == iFlag) {			
			tempStr = getHeaderStr(iFlag);
		}
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("<data>");

			if (0 == iFlag) {

				for (int i = 0; i < items.size(); i++) {
					CreateIdItem temp = items.get(i);
					Element childElement = new Element();
					childElement.addField("Account", temp.mAccount);
					childElement.addField("Type", temp.mType);
					sb
							.append("<Item>" + childElement.writeToString()
									+ "</Item>\n");
				}
			} else if (1 == iFlag) {
				element.addField("RtnCode", mRtnCode);
				for (int i = 0; i < items.size(); i++) {
					CreateIdItem temp = items.get(i);
					Element childElement = new Element();
					childElement.addField("Account", temp.mAccount);
					childElement.addField("Type", temp.mType);
					childElement.addField("UserID", temp.mUserId);
					sb
							.append("<Item>" + childElement.writeToString()
									+ "</Item>\n");
				}
			}
			sb.append("</data>" + "\n");
			subBodyStr = "<Body>\n" + element.writeToString() + sb.toString()
					+ "</Body>\n";
		} catch (UserMgrException ex) {
			ex.printStackTrace();
			return null;
		}

		String bodyStr = "<Message>\n"
				+ tempStr
				+ subBodyStr
				+ "</Message>\n";

		String result = null;
		// encodeMode 0 uses enCode, anything else gzip
		if (encodeMode == 0) {
			result = enCode(bodyStr);
		} else {
			result = enCodeGzip(bodyStr);
		}
		return result;
	}

	/**
	 * The cast throws ClassCastException if the parse result is another type; null passes through.
	 */
	@Override
	public ReadyToCreateIdBean parse(String sXml) {
		return (ReadyToCreateIdBean) getParseResult(sXml,
				new ReadToCreateIdHandler());
	}

	/**
	 * encodeMode should match the one the sender passed to getMessage.
	 */
	@Override
	public ReadyToCreateIdBean parse(String sXml, int encodeMode) {
		return (ReadyToCreateIdBean) getParseResult(sXml, encodeMode,
				new ReadToCreateIdHandler());
	}

}
