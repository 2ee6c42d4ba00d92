/*
 * Parses a reply carrying a user's PrivatePassword value into a CheckPrivatePWEmptyBean. Header,
 * return code, user ID and PrivatePassword are copied from their closing tags into a bean created
 * at startDocument.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.CheckPrivatePWEmptyBean;

import org.xml.sax.SAXException;

public class CheckPrivatePWEmptyHandler extends ParseHandlerEx { 
	private CheckPrivatePWEmptyBean mBean;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new CheckPrivatePWEmptyBean(); 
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
		} else if (qName.equals("PrivatePassword")) {
			// PrivatePassword is cleaned with deleteEnterChar rather than deleteSpecialChar, the
			// same way BindSNSAccountHandler treats this tag.
			mBean.mPrivatePassword = StringUtils.deleteEnterChar(sb.toString());
			sb.setLength(0);
		}
	}
	
	protected CheckPrivatePWEmptyBean getParseResult() {
		return mBean;
	}
}
