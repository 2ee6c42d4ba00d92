/*
 * Turns an order record reply into a GetOrderRecordBean. Each Function start opens a Function
 * object, the tags from BusinessID to DateEnd fill it, and closing Function appends it to
 * mFunctions. Header, RtnCode and UserID go to the bean, and every branch stores the cleaned text
 * of the closed element and then empties sb.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.Function;
import com.selrelia.android.usermgr.bean.GetOrderRecordBean;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetOrderRecordHandler extends ParseHandlerEx {

	private GetOrderRecordBean	mBean;
	
	private Function mFunction;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new GetOrderRecordBean();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		// Start tags are not passed to the superclass; only Function is acted on.
		if ("Function".equalsIgnoreCase(qName)) {
			mFunction = new Function();
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("Function")) {
			mBean.mFunctions.add(mFunction);
			// With mFunction nulled, the field tags below need another Function start before they
			// are used.
			mFunction = null;
			sb.setLength(0);
		} else if (qName.equals("BusinessID")) {
			// BusinessID and BIconUrl are stored on each Function as child tags, whereas the
			// device power reply reads them from Business attributes.
			mFunction.mBusinessID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BIconUrl")) {
			mFunction.mIconUrl = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("FunctionID")) {
			mFunction.mFunctionID = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("FName")) {
			mFunction.mName = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("FDescription")) {
			mFunction.mDescription = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("DateBegin")) {
			// Dates are kept as cleaned strings; no date parsing happens here.
			mFunction.mDateBegin = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("DateEnd")) {
			mFunction.mDateEnd = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}

	/**
	 * Returns the bean from the most recent startDocument, or null if no document has been parsed
	 * yet.
	 */
	@Override
	protected GetOrderRecordBean getParseResult() {
		return mBean;
	}
}
