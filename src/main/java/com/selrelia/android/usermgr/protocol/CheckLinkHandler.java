/*
 * Reads a link-check reply into a CheckLinkBean with header, return code, user ID and link code,
 * filled tag by tag as elements close and returned by getParseResult after parsing.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.CheckLinkBean;

import org.xml.sax.SAXException;

public class CheckLinkHandler extends ParseHandlerEx {
	private CheckLinkBean mBean;
	
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new CheckLinkBean(); 
	}
	
	/**
	 * Clearing sb after each stored value keeps one element's text out of the next; tags not
	 * matched here leave the buffer untouched.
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
		} else if (qName.equals("LinkCode")) {
			mBean.mLinkCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} 
	}
	
	protected CheckLinkBean getParseResult() {
		return mBean;
	}
}
