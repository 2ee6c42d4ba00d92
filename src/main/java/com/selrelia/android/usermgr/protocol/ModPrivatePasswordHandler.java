/*
 * Reads a private-password change message into a ModifyPrivatePasswordBean, made fresh in
 * startDocument. On each closing Header, RtnCode, UserID or PrivatePassword tag, endElement stores
 * the text gathered in sb and clears it.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.ModifyPrivatePasswordBean;

import org.xml.sax.SAXException;

public class ModPrivatePasswordHandler extends ParseHandlerEx {
	private ModifyPrivatePasswordBean mBean;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new ModifyPrivatePasswordBean();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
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
			// Only this field is cleaned with StringUtils.deleteEnterChar rather than
			// deleteSpecialChar, so its text goes through a different filter from the other
			// fields.
			mBean.mPrivatePassword = StringUtils.deleteEnterChar(sb.toString());
			sb.setLength(0);
		}
	}

	@Override
	protected ModifyPrivatePasswordBean getParseResult() {
		return mBean;
	}

}
