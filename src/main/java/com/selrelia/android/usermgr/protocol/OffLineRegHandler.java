/*
 * Reads an offline registration message into an OffLineRegBean created in startDocument.
 * endElement calls the parent first, then, for Header, RtnCode, UserID, SmsContent, BusinessID and
 * PhoneNum, copies the text gathered in sb, cleaned by deleteSpecialChar, into the matching bean
 * field and clears sb. Other tags leave sb as it is; getParseResult returns the bean.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.OffLineRegBean;

import org.xml.sax.SAXException;

public class OffLineRegHandler extends ParseHandlerEx {
	private OffLineRegBean mBean;

	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new OffLineRegBean();
	}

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
		} else if (qName.equals("SmsContent")) {
			// The SMS text goes through deleteSpecialChar like the other fields, so any characters
			// that method strips are dropped from the message too.
			mBean.mSmsContent = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("BusinessID")) {
			mBean.mBusinessId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		} else if (qName.equals("PhoneNum")) {
			mBean.mPhonenum = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}
	}

	@Override
	protected OffLineRegBean getParseResult() {
		return mBean;
	}
}
