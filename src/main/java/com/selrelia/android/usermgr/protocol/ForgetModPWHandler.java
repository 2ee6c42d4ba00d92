/*
 * Parses the reply to a forgotten-password change into a ForgetModPWBean. A new bean is created
 * per document, then header, return code, user ID, new password and link code are copied from
 * their closing tags and returned through getParseResult.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.ForgetModPWBean;

import org.xml.sax.SAXException;

public class ForgetModPWHandler extends ParseHandlerEx {
	private ForgetModPWBean mBean;
	
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new ForgetModPWBean(); 
	}
	
	/**
	 * The Header branch attaches mHeader without touching sb; every other matched tag stores its
	 * cleaned text and then clears sb.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
		} else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("NewPassword")) {
			mBean.mNewPassword= StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("LinkCode")) {
			mBean.mLinkCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} 
	}
	
	protected ForgetModPWBean getParseResult() {
		return mBean;
	}
}
