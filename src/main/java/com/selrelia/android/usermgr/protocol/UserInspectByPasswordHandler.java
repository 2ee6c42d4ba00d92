/*
 * SAX handler that fills a UserInspectByPasswordBean from a password-check response. startDocument
 * creates the bean, endElement stores each known tag's cleaned text and clears sb, and
 * getParseResult returns the bean. endElement needs startDocument to have run first.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.UserInspectByPasswordBean;

import org.xml.sax.SAXException;

public class UserInspectByPasswordHandler extends ParseHandlerEx {

	private UserInspectByPasswordBean mBean;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new UserInspectByPasswordBean();
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		if (name.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		} else if (name.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		} else if (name.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("Password")) {
			// The Password tag fills mPasswords as one cleaned string.
			mBean.mPasswords = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (name.equals("Type")) {
			mBean.mType = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}

	protected UserInspectByPasswordBean getParseResult() {
		return mBean;
	}
}
