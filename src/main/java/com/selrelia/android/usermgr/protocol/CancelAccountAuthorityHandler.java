/*
 * Reads the reply to cancelling an account authority into a CancelAccountAuthorityBean holding
 * header, return code, user ID and the OrderUserID value. A new bean is created per document in
 * startDocument and returned by getParseResult.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.CancelAccountAuthorityBean;

import org.xml.sax.SAXException;

public class CancelAccountAuthorityHandler extends ParseHandlerEx {
	private CancelAccountAuthorityBean mBean;
	
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new CancelAccountAuthorityBean(); 
	}
	
	/**
	 * After the base class handles the tag, the buffered text of each matching tag is cleaned,
	 * stored and then cleared from sb.
	 */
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
		} else if (qName.equals("OrderUserID")) {
			mBean.mOrderUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}
	
	protected CancelAccountAuthorityBean getParseResult() {
		return mBean;
	}
}
