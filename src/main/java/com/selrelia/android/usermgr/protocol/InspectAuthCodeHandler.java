/*
 * Reads an auth-code reply into an InspectAuthCodeBean. After the parent's endElement, Header
 * copies mHeader, and RtnCode, UserID, Password and AuthCode copy the cleaned sb text, each then
 * resetting sb. Tags not listed leave sb as the parent left it.
 */
package com.selrelia.android.usermgr.protocol;

import com.selrelia.android.usermgr.bean.InspectAuthCodeBean;

import org.xml.sax.SAXException;

public class InspectAuthCodeHandler extends ParseHandlerEx {

	private InspectAuthCodeBean mBean;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mBean = new InspectAuthCodeBean();
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Header")) {
			mBean.setHeader(mHeader);
			sb.setLength(0);
		}  else if (qName.equals("RtnCode")) {
			mBean.setRtnCode(StringUtils.deleteSpecialChar(sb.toString()));
			sb.setLength(0);
		}  else if (qName.equals("UserID")) {
			mBean.mUserId = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}  else if (qName.equals("Password")) {
			// The Password text is kept in the bean as a plain string, changed only by
			// deleteSpecialChar.
			mBean.mPassword = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}  else if (qName.equals("AuthCode")) {
			mBean.mAuthCode = StringUtils.deleteSpecialChar(sb.toString());
			sb.setLength(0);
		}

	}

	@Override
	protected InspectAuthCodeBean getParseResult() {
		return mBean;
	}

}
