/*
 * Parses the web-to-wap password change response into a flat WebModifyPWBean. Each closing tag
 * first goes to the superclass. The header, return code, user ID, password and two code fields are
 * then copied from the cleaned sb text into the bean. getParseResult returns the bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.WebModifyPWBean;

import org.xml.sax.SAXException;

/**
 * Web转wap改密响应
 */
public class WebModifyPWHandler extends ParseHandlerEx {

	private WebModifyPWBean mBean;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		mBean = new WebModifyPWBean();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// There is no header flag here, so header children are also checked against the field
		// names below after the superclass handles them.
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
		} else if (qName.equals("Password")) {
			mBean.mPassword = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("InspectCode")) {
			mBean.mInspectCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("RandomCode")) {
			mBean.mRandomCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}

	@Override
	protected WebModifyPWBean getParseResult() {
		return mBean;
	}
}
